/*
 * Binds fragment_maintenance: a ConstraintLayout holding a floating action button, an included
 * no-data layout and an included recycler-view container. It looks up the same ids as the fuel
 * binding, no_data_container and recycler_view_container, but exposes them as includeNoData and
 * includeRecyclerView. inflate builds the tree and calls bind, which resolves fab and then the two
 * includes, wrapping each include in its own binding, and throws a NullPointerException naming the
 * first id that is missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.DalmeVia.ScooterHelper.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class MaintenanceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton fab;

  /**
   * Found under the id no_data_container, not under an id matching this field's name.
   */
  @NonNull
  public final NoDataBinding includeNoData;

  /**
   * Found under recycler_view_container and held as a RecyclerViewContainerBinding rather than the
   * container view.
   */
  @NonNull
  public final RecyclerViewContainerBinding includeRecyclerView;

  private MaintenanceBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton fab, @NonNull NoDataBinding includeNoData,
      @NonNull RecyclerViewContainerBinding includeRecyclerView) {
    this.rootView = rootView;
    this.fab = fab;
    this.includeNoData = includeNoData;
    this.includeRecyclerView = includeRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MaintenanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated without attaching so the parent only provides layout params; addView
    // below attaches it and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_maintenance, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MaintenanceBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.no_data_container;
      View includeNoData = ViewBindings.findChildViewById(rootView, id);
      if (includeNoData == null) {
        break missingId;
      }
      // NoDataBinding.bind runs on the include only after it was found, so a missing include is
      // reported by id before any inner view is examined.
      NoDataBinding binding_includeNoData = NoDataBinding.bind(includeNoData);

      id = R.id.recycler_view_container;
      View includeRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (includeRecyclerView == null) {
        break missingId;
      }
      RecyclerViewContainerBinding binding_includeRecyclerView = RecyclerViewContainerBinding.bind(includeRecyclerView);

      // The cast requires the root of fragment_maintenance to be a ConstraintLayout.
      return new MaintenanceBinding((ConstraintLayout) rootView, fab, binding_includeNoData,
          binding_includeRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the resource name of the failing id, for example package:id/fab when the
    // button is missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
