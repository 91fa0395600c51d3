/*
 * Wraps an inflated item_category view tree so callers get its RelativeLayout root and two typed
 * final fields: the categoryImage ImageView and its FrameLayout container. inflate builds the tree
 * and passes it to bind. bind looks up both children by id beneath the root, then either returns a
 * filled instance or throws naming the id it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.DalmeVia.ScooterHelper.R;

/**
 * View binding for the item_category layout.
 */
public final class ItemCategoryBinding implements ViewBinding {
  /**
   * Reached only through getRoot. bind casts the view it receives to RelativeLayout, so a layout
   * whose root is any other type fails there with ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView categoryImage;

  @NonNull
  public final FrameLayout categoryImageContainer;

  private ItemCategoryBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView categoryImage, @NonNull FrameLayout categoryImageContainer) {
    this.rootView = rootView;
    this.categoryImage = categoryImage;
    this.categoryImageContainer = categoryImageContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false still lets the inflater take layout parameters from
    // parent, and it returns the layout's own root rather than parent. When attachToParent is
    // true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.item_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCategoryBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.categoryImage;
      ImageView categoryImage = ViewBindings.findChildViewById(rootView, id);
      if (categoryImage == null) {
        break missingId;
      }

      id = R.id.categoryImageContainer;
      FrameLayout categoryImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (categoryImageContainer == null) {
        break missingId;
      }

      return new ItemCategoryBinding((RelativeLayout) rootView, categoryImage,
          categoryImageContainer);
    }
    // Runs only after a break, so id still holds the lookup that failed; a missing container gives
    // a name ending in id/categoryImageContainer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
