/*
 * Binds a main-screen map shortcut row by setting its icon and title from a MainMapItem. Any other
 * item type leaves the row as it was.
 */
package app.ui.viewholder

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.data.MaintenanceData
import app.data.VehicleData
import com.DalmeVia.ScooterHelper.R
import com.DalmeVia.ScooterHelper.model.MainItem

internal class MapViewHolder(parent: ViewGroup) :
    ItemViewHolder(parent, R.layout.item_main_map) {

    private val icon: ImageView = itemView.findViewById(R.id.iconImage)
    private val title: TextView = itemView.findViewById(R.id.titleText)

    override fun bindItem(
        position: Int,
        data: MainItem,
        vehicleData: VehicleData?,
        maintenanceData: List<MaintenanceData>?
    ) {
        if (data is MainItem.MainMapItem) {
            icon.setImageResource(data.icon)
            title.setText(data.title)
        }
    }
}
