/*
 * Fills a main-screen info card with an icon, title, message and unit, but only for MainInfoItem
 * data; other items leave the views as they were. The card with id 1002 ignores the item's own
 * icon, title and unit and derives them from the vehicle category instead.
 */
package app.ui.viewholder

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.data.MaintenanceData
import app.data.VehicleData
import com.DalmeVia.ScooterHelper.R
import com.DalmeVia.ScooterHelper.model.MainItem

internal class InfoViewHolder(parent: ViewGroup) :
    ItemViewHolder(parent, R.layout.item_main_info) {

    private val context: Context = itemView.context
    private val icon: ImageView = itemView.findViewById(R.id.img_icon)
    private val title: TextView = itemView.findViewById(R.id.txt_title)
    private val message: TextView = itemView.findViewById(R.id.txt_message)
    private val unit: TextView = itemView.findViewById(R.id.txt_unit)

    override fun bindItem(
        position: Int,
        data: MainItem,
        vehicleData: VehicleData?,
        maintenanceData: List<MaintenanceData>?
    ) {
        if (data is MainItem.MainInfoItem) {
            // For id 1002, a vehicle whose category is "battery" gets the battery icon and energy
            // consumption labels. A null vehicle or any other category gets the fuel consumption
            // labels.
            val (first, second, third) = if (data.id == 1002) {
                if (vehicleData?.category == "battery") {
                    Triple(
                        R.drawable.ic_battery,
                        context.getString(R.string.energy_consumption),
                        context.getString(R.string.kmpah)
                    )
                } else {
                    Triple(
                        R.drawable.ic_cat_gas_station,
                        context.getString(R.string.fuel_consumption),
                        context.getString(R.string.kmpl)
                    )
                }
            } else {
                Triple(data.icon, data.title, data.unit)
            }
            // A null icon keeps whatever image the recycled view showed before, while title,
            // message and unit are overwritten on every bind.
            if (first != null) {
                icon.setImageResource(first)
            }
            title.text = second
            message.text = data.message
            unit.text = third
        }
    }
}
