/*
 * Binds fragment_gas_station_map, a RelativeLayout holding two included layouts. Each include is
 * found by id and wrapped in its own binding, so callers reach the inner views through includeMap
 * and includeMapInfo. inflate builds the tree and then calls bind, and a missing include makes
 * bind throw a NullPointerException that names its id.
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

public final class GasStationMapBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * A binding for the layout included under include_map, not the container view itself.
   */
  @NonNull
  public final ClusterMapBinding includeMap;

  @NonNull
  public final StationItemBinding includeMapInfo;

  private GasStationMapBinding(@NonNull RelativeLayout rootView,
      @NonNull ClusterMapBinding includeMap, @NonNull StationItemBinding includeMapInfo) {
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
  public static GasStationMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached with parent supplying layout params; a true attachToParent with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_gas_station_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GasStationMapBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.include_map;
      View includeMap = ViewBindings.findChildViewById(rootView, id);
      if (includeMap == null) {
        break missingId;
      }
      // The map include is bound before include_map_info is looked up, so if
      // ClusterMapBinding.bind throws, the second include is never checked.
      ClusterMapBinding binding_includeMap = ClusterMapBinding.bind(includeMap);

      id = R.id.include_map_info;
      View includeMapInfo = ViewBindings.findChildViewById(rootView, id);
      if (includeMapInfo == null) {
        break missingId;
      }
      StationItemBinding binding_includeMapInfo = StationItemBinding.bind(includeMapInfo);

      // The cast requires the root of fragment_gas_station_map to be a RelativeLayout.
      return new GasStationMapBinding((RelativeLayout) rootView, binding_includeMap,
          binding_includeMapInfo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
