/*
 * Binds the fragment_recycler_view layout, a RelativeLayout root with a FloatingActionButton and
 * two included sub-layouts wrapped by NoDataBinding and RecyclerViewContainerBinding. inflate
 * creates the tree and delegates to bind. bind finds fab, then no_data_container, then
 * recycler_view_container, wrapping each included root in its nested binding as soon as it is
 * found. If any lookup fails, bind throws a NullPointerException naming the first absent id, and
 * no partial binding is returned.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.DalmeVia.ScooterHelper.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * View binding for the fragment_recycler_view layout.
 */
public final class RecyclerViewFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FloatingActionButton fab;

  /**
   * Holds the binding for the no_data_container include; its contents are reached through
   * NoDataBinding's own fields.
   */
  @NonNull
  public final NoDataBinding noDataContainer;

  @NonNull
  public final RecyclerViewContainerBinding recyclerViewContainer;

  private RecyclerViewFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull FloatingActionButton fab, @NonNull NoDataBinding noDataContainer,
      @NonNull RecyclerViewContainerBinding recyclerViewContainer) {
    this.rootView = rootView;
    this.fab = fab;
    this.noDataContainer = noDataContainer;
    this.recyclerViewContainer = recyclerViewContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerViewFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is the layout root for bind. Attaching
    // afterwards requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_recycler_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerViewFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.no_data_container;
      // Kept as a plain View because only its presence is checked here; the typed access comes
      // from NoDataBinding.bind below.
      View noDataContainer = ViewBindings.findChildViewById(rootView, id);
      if (noDataContainer == null) {
        break missingId;
      }
      // The nested bind happens before recycler_view_container is looked up, so an exception from
      // it takes precedence over that lookup.
      NoDataBinding binding_noDataContainer = NoDataBinding.bind(noDataContainer);

      id = R.id.recycler_view_container;
      View recyclerViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewContainer == null) {
        break missingId;
      }
      RecyclerViewContainerBinding binding_recyclerViewContainer = RecyclerViewContainerBinding.bind(recyclerViewContainer);

      // The root cast to RelativeLayout throws ClassCastException if the layout's root is of
      // another type.
      return new RecyclerViewFragmentBinding((RelativeLayout) rootView, fab,
          binding_noDataContainer, binding_recyclerViewContainer);
    }
    // For example, when both includes are missing, the message ends in id/no_data_container
    // because that lookup comes first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
