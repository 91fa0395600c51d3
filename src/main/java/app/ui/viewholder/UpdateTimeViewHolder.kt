/*
 * Shows when fuel prices were last updated. Each time a MainGasPriceTimeItem is bound, it reads
 * the stored timestamp from PreferenceStore. Other item types leave the text unchanged.
 */
package app.ui.viewholder

import android.view.ViewGroup
import android.widget.TextView
import app.data.MaintenanceData
import app.data.VehicleData
import app.util2.DateUtils
import app.util2.PreferenceStore
import com.DalmeVia.ScooterHelper.R
import com.DalmeVia.ScooterHelper.model.MainItem

internal class UpdateTimeViewHolder(parent: ViewGroup) :
    ItemViewHolder(parent, R.layout.item_main_gas_price_update_time) {

    private val updateTimeText: TextView = itemView.findViewById(R.id.txt_update_time)

    override fun bindItem(
        position: Int,
        data: MainItem,
        vehicleData: VehicleData?,
        maintenanceData: List<MaintenanceData>?
    ) {
        if (data is MainItem.MainGasPriceTimeItem) {
            val date: Long = PreferenceStore.instance.gasPriceUpdateDate
            // A stored value of zero or below shows the fixed message resource instead of a date.
            // Positive values are formatted with DateUtils.pattern.
            updateTimeText.setText(if (date <= 0L) itemView.context.getString(R.string.main_fragment_fuel_price_date_msg) else DateUtils.formatTimestamp(
                date,
                DateUtils.pattern
            ))
        }
    }
}
