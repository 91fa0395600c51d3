/*
 * Shows a four-row fuel price table for one of two price sources and decides whether the row is
 * visible. bindItem first fills the prices from stored strings when given a gas price item. It
 * then picks visibility from the item id and preference flags.
 */
package app.ui.viewholder

import android.view.ViewGroup
import android.widget.TextView
import app.data.MaintenanceData
import app.data.VehicleData
import app.util2.PreferenceStore
import com.DalmeVia.ScooterHelper.R
import com.DalmeVia.ScooterHelper.model.MainItem

internal class GasPriceViewHolder(parent: ViewGroup) :
    ItemViewHolder(parent, R.layout.view_gas_price_info) {

    private val gasPrice: TextView = itemView.findViewById(R.id.txt_gas_price)
    private val fuel98: TextView = itemView.findViewById(R.id.tv_fuel_98)
    private val fuel95: TextView = itemView.findViewById(R.id.tv_fuel_95)
    private val fuel92: TextView = itemView.findViewById(R.id.tv_fuel_92)
    private val fuelSuperDiesel: TextView = itemView.findViewById(R.id.tv_fuel_sd)

    override fun bindItem(
        position: Int,
        data: MainItem,
        vehicleData: VehicleData?,
        maintenanceData: List<MaintenanceData>?
    ) {
        if (data is MainItem.MainGasPriceItem) {
            // Id 1006 reads the unprefixed keys, and any other id reads the fpc_ keys. For
            // example, id 1007 fills the 95 row from fpc_fuel_95.
            val isCpc: Boolean = data.id == 1006
            gasPrice.setText(data.name)
            // A key with no stored value shows "--" instead of leaving the cell blank.
            fuel98.text = prefs.PreferenceStore.getString(if (isCpc) "fuel_98" else "fpc_fuel_98", "--")
            fuel95.text = prefs.PreferenceStore.getString(if (isCpc) "fuel_95" else "fpc_fuel_95", "--")
            fuel92.text = prefs.PreferenceStore.getString(if (isCpc) "fuel_92" else "fpc_fuel_92", "--")
            fuelSuperDiesel.text =
                prefs.PreferenceStore.getString(if (isCpc) "fuel_super_diesel" else "fpc_fuel_super_diesel", "--")
            // Widget items stop here, so the preference flags below never change their visibility.
            if (data.isWidget()) {
                return
            }
        }
        // This is reached by non-widget gas price items and by any other item type. Table3 shows
        // both rows, Table1 shows only 1006 and Table2 shows only 1007. Every other id is hidden.
        when (data.id) {
            1006 -> {
                val preferenceStore = PreferenceStore.instance
                val shouldShow: Boolean =
                    preferenceStore.isRealTimeGasPricesTable3 || preferenceStore.isRealTimeGasPricesTable1
                if (shouldShow) {
                    showItemView()
                } else {
                    hideItemView()
                }
            }

            1007 -> {
                val preferenceStore = PreferenceStore.instance
                val shouldShow: Boolean =
                    preferenceStore.isRealTimeGasPricesTable3 || preferenceStore.isRealTimeGasPricesTable2
                if (shouldShow) {
                    showItemView()
                } else {
                    hideItemView()
                }
            }

            else -> hideItemView()
        }
    }
}
