/*
 * Binds the fragment_motor_map layout, whose RelativeLayout root contains two included sub-layouts
 * found by the ids include_map and include_map_info. bind locates each included root and passes it
 * to ClusterMapBinding.bind and StationDetailBinding.bind, so callers reach the inner views
 * through these nested bindings rather than through plain View fields. A NullPointerException
 * naming the first absent id is thrown if either include is not found.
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

/**
 * View binding for the fragment_motor_map layout.
 */
public final class MotorMapBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Holds the nested binding built from the include_map view, not the view itself; its root and
   * children come from ClusterMapBinding.
   */
  @NonNull
  public final ClusterMapBinding includeMap;

  @NonNull
  public final StationDetailBinding includeMapInfo;

  private MotorMapBinding(@NonNull RelativeLayout rootView, @NonNull ClusterMapBinding includeMap,
      @NonNull StationDetailBinding includeMapInfo) {
    this.rootView = rootView;
    this.includeMap = includeMap;
    this.includeMapInfo = includeMapInfo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MotorMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_motor_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MotorMapBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.include_map;
      View includeMap = ViewBindings.findChildViewById(rootView, id);
      if (includeMap == null) {
        break missingId;
      }
      // The nested bind runs before include_map_info is looked up, so anything thrown by that call
      // surfaces first, even if the second include is also missing.
      ClusterMapBinding binding_includeMap = ClusterMapBinding.bind(includeMap);

      id = R.id.include_map_info;
      View includeMapInfo = ViewBindings.findChildViewById(rootView, id);
      if (includeMapInfo == null) {
        break missingId;
      }
      StationDetailBinding binding_includeMapInfo = StationDetailBinding.bind(includeMapInfo);

      return new MotorMapBinding((RelativeLayout) rootView, binding_includeMap,
          binding_includeMapInfo);
    }
    // id is either include_map or include_map_info, depending on which lookup broke out of the
    // block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
