/*
 * Binds fragment_list_bottom_sheet, whose CoordinatorLayout root holds a cancel Button and an
 * included recycler-view container layout. inflate creates the tree and defers to bind. bind finds
 * the button, then the include, wraps the include in RecyclerViewContainerBinding, and fails with
 * a NullPointerException naming the first id that is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.DalmeVia.ScooterHelper.R;

public final class ListBottomSheetBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Button cancelButton;

  /**
   * Found under the id recycleViewContainer, spelled exactly as in the layout, and exposed as a
   * binding instead of the bare container view.
   */
  @NonNull
  public final RecyclerViewContainerBinding recycleViewContainer;

  private ListBottomSheetBinding(@NonNull CoordinatorLayout rootView,
      @NonNull Button cancelButton, @NonNull RecyclerViewContainerBinding recycleViewContainer) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.recycleViewContainer = recycleViewContainer;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is attached by hand only when attachToParent is true, which then requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_list_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListBottomSheetBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.recycleViewContainer;
      View recycleViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (recycleViewContainer == null) {
        break missingId;
      }
      // Binding happens only after the container was found, so an absent include is reported by
      // its own id.
      RecyclerViewContainerBinding binding_recycleViewContainer = RecyclerViewContainerBinding.bind(recycleViewContainer);

      // The cast fails with ClassCastException unless the layout root is a CoordinatorLayout.
      return new ListBottomSheetBinding((CoordinatorLayout) rootView, cancelButton,
          binding_recycleViewContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
