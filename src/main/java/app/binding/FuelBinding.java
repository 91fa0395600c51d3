/*
 * Wraps the fragment_fuel layout so callers reach its floating action button and its two included
 * sub-layouts through typed fields instead of repeated id lookups. inflate builds the view tree
 * and hands it to bind, and bind can also be called on a tree that already exists. bind resolves
 * the required children in a fixed order, wraps each included layout in its own binding, and
 * throws a NullPointerException naming the first id it cannot find.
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

public final class FuelBinding implements ViewBinding {
  /**
   * Declared as ConstraintLayout, so bind casts the root to that type and getRoot can return it
   * without a further cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton fab;

  /**
   * Holds a binding for the layout included under no_data_container, not the raw container view.
   */
  @NonNull
  public final NoDataBinding noDataContainer;

  @NonNull
  public final RecyclerViewContainerBinding recyclerViewContainer;

  private FuelBinding(@NonNull ConstraintLayout rootView, @NonNull FloatingActionButton fab,
      @NonNull NoDataBinding noDataContainer,
      @NonNull RecyclerViewContainerBinding recyclerViewContainer) {
    this.rootView = rootView;
    this.fab = fab;
    this.noDataContainer = noDataContainer;
    this.recyclerViewContainer = recyclerViewContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FuelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing parent lets the inflater give the root layout params that suit the parent, while
    // attaching waits for the explicit addView below; parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_fuel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FuelBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.no_data_container;
      View noDataContainer = ViewBindings.findChildViewById(rootView, id);
      if (noDataContainer == null) {
        break missingId;
      }
      // The included layout is bound only after its container is found, so a missing container is
      // reported under its own id.
      NoDataBinding binding_noDataContainer = NoDataBinding.bind(noDataContainer);

      id = R.id.recycler_view_container;
      View recyclerViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewContainer == null) {
        break missingId;
      }
      RecyclerViewContainerBinding binding_recyclerViewContainer = RecyclerViewContainerBinding.bind(recyclerViewContainer);

      return new FuelBinding((ConstraintLayout) rootView, fab, binding_noDataContainer,
          binding_recyclerViewContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
