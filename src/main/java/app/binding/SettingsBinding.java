/*
 * Binds the fragment_settings layout, a ConstraintLayout root whose only required child is an
 * included sub-layout with id recycler_view_container. bind finds that view, wraps it with
 * RecyclerViewContainerBinding.bind and stores the result. When the include is absent, bind throws
 * a NullPointerException carrying the id's resource name.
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

/**
 * View binding for the fragment_settings layout.
 */
public final class SettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerViewContainerBinding recyclerViewContainer;

  private SettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerViewContainerBinding recyclerViewContainer) {
    this.rootView = rootView;
    this.recyclerViewContainer = recyclerViewContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so bind gets the ConstraintLayout root. With attachToParent true,
    // parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the required view when it is missing.
    int id;
    missingId: {
      id = R.id.recycler_view_container;
      View recyclerViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewContainer == null) {
        break missingId;
      }
      // Any exception from the nested bind propagates directly; no SettingsBinding is built in
      // that case.
      RecyclerViewContainerBinding binding_recyclerViewContainer = RecyclerViewContainerBinding.bind(recyclerViewContainer);

      // The cast requires the layout's root to be a ConstraintLayout; any other root type throws
      // ClassCastException.
      return new SettingsBinding((ConstraintLayout) rootView, binding_recyclerViewContainer);
    }
    // Only recycler_view_container can be named here, since it is the sole lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
