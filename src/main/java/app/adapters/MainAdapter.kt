/*
 * Feeds a RecyclerView a fixed list of eleven home-screen rows: two info rows, one each of
 * inspection, purchase and reminder, two gas-price rows, one price update-time row and three map
 * rows. getItemViewType uses a layout resource id as the view type, and onCreateViewHolder turns
 * that id back into the matching holder. Vehicle and maintenance data are not stored in the
 * adapter but pulled from provider lambdas each time a row binds, so a rebind shows their current
 * values. Taps on any row go to itemClickListener with the row's position and item.
 */
package app.adapters

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.data.MaintenanceData
import app.data.VehicleData
import app.ui.viewholder.GasPriceViewHolder
import app.ui.viewholder.InfoViewHolder
import app.ui.viewholder.InspectionViewHolder
import app.ui.viewholder.ItemViewHolder
import app.ui.viewholder.MapViewHolder
import app.ui.viewholder.PurchaseViewHolder
import app.ui.viewholder.ReminderViewHolder
import app.ui.viewholder.UpdateTimeViewHolder
import app.util2.DateUtils
import app.util2.PreferenceStore
import com.DalmeVia.ScooterHelper.R
import com.DalmeVia.ScooterHelper.ScooterHelperApp
import com.DalmeVia.ScooterHelper.model.CategoryItem
import com.DalmeVia.ScooterHelper.model.MainItem
import com.DalmeVia.ScooterHelper.model.MainItem.MainGasPriceItem
import com.DalmeVia.ScooterHelper.model.MainItem.MainGasPriceTimeItem
import com.DalmeVia.ScooterHelper.model.MainItem.MainInfoItem
import com.DalmeVia.ScooterHelper.model.MainItem.MainInspectionItem
import com.DalmeVia.ScooterHelper.model.MainItem.MainMapItem
import com.DalmeVia.ScooterHelper.model.MainItem.MainPurchaseItem
import com.DalmeVia.ScooterHelper.model.MainItem.MainReminderItem

class MainAdapter(
    private val vehicleData: () -> VehicleData?,
    private val maintenanceData: () -> List<MaintenanceData>,
    val categoryList: () -> List<CategoryItem>,
    val isRegistered: () -> Boolean?
) : RecyclerView.Adapter<ItemViewHolder>() {
    /**
     * Public and mutable, so code holding the adapter can change rows; getItemCount,
     * getItemViewType and onBindViewHolder all read this list, so an edit only shows after a
     * matching RecyclerView notify call.
     */
    val items = mutableListOf<MainItem>()

    /**
     * Receives the bound position and the row item; while it is null, taps do nothing.
     */
    var itemClickListener: ((Int, MainItem) -> Unit)? = null
    var maintenanceListener: ((MaintenanceData) -> Unit)? = null

    private val context: Context = ScooterHelperApp.getAppContext()

    /**
     * Builds the rows once, at construction. Ids 1001 to 1011 are fixed per row. The info and
     * inspection rows start with empty values, and the gas prices and update time are read from
     * stored preferences only here, so later price changes need the rows to be rebuilt.
     */
    init {
        items.clear()
        items.addAll(
            listOf(
                MainInfoItem(
                    1001,
                    R.drawable.ic_cat_bills,
                    context.getString(R.string.main_expense),
                    "",
                    context.getString(R.string.dollar_unit)
                ),
                MainInfoItem(
                    1002,
                    R.drawable.ic_cat_gas_station,
                    context.getString(R.string.fuel_consumption),
                    "",
                    context.getString(R.string.kmpl)
                ),
                MainInspectionItem(1003, "", ""),
                MainPurchaseItem(1004),
                MainReminderItem(1005),
                MainGasPriceItem(
                    1006,
                    context.getString(R.string.gas_station_cpc),
                    prefs.PreferenceStore.getString("fuel_98", "--"),
                    prefs.PreferenceStore.getString("fuel_95", "--"),
                    prefs.PreferenceStore.getString("fuel_92", "--"),
                    prefs.PreferenceStore.getString("fuel_super_diesel", "--")
                ),
                MainGasPriceItem(
                    1007,
                    context.getString(R.string.gas_station_fpcc),
                    prefs.PreferenceStore.getString("fpc_fuel_98", "--"),
                    prefs.PreferenceStore.getString("fpc_fuel_95", "--"),
                    prefs.PreferenceStore.getString("fpc_fuel_92", "--"),
                    prefs.PreferenceStore.getString("fpc_fuel_super_diesel", "--")
                ),
                MainGasPriceTimeItem(
                    1008,
                    DateUtils.formatTimestamp(PreferenceStore.instance.getGasPriceUpdateTime(), DateUtils.dateTimePattern)
                ),
                MainMapItem(1009, R.drawable.ic_outline_fuel, context.getString(R.string.menu_gas_station)),
                MainMapItem(1010, R.drawable.ic_outline_motor, context.getString(R.string.menu_motor_station)),
                MainMapItem(1011, R.drawable.ic_outline_air, context.getString(R.string.menu_inspection_station))
            )
        )
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = items[position]
        // The providers are invoked on every bind rather than cached, so each row sees the vehicle
        // and maintenance data as they are now; vehicleData may return null.
        holder.bindItem(position, item, vehicleData.invoke(), maintenanceData.invoke())
        // Set again on every bind because holders are recycled; the lambda keeps the position and
        // item from this bind.
        holder.itemView.setOnClickListener {
            itemClickListener?.invoke(position, item)
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * This when has no else branch, so it must list every MainItem subtype; adding a subtype needs
     * a layout here and a holder in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is MainInfoItem -> R.layout.item_main_info
            is MainInspectionItem -> R.layout.item_main_inspection
            is MainPurchaseItem -> R.layout.item_main_purchase
            is MainReminderItem -> R.layout.item_main_reminder
            is MainGasPriceItem -> R.layout.view_gas_price_info
            is MainGasPriceTimeItem -> R.layout.item_main_gas_price_update_time
            is MainMapItem -> R.layout.item_main_map
        }
    }

    /**
     * Each layout id from getItemViewType needs a branch here; an id with no branch falls back to
     * UpdateTimeViewHolder instead of failing.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return when (viewType) {
            R.layout.view_gas_price_info -> GasPriceViewHolder(parent)
            R.layout.item_main_gas_price_update_time -> UpdateTimeViewHolder(parent)
            R.layout.item_main_info -> InfoViewHolder(parent)
            R.layout.item_main_inspection -> InspectionViewHolder(parent)
            R.layout.item_main_map -> MapViewHolder(parent)
            R.layout.item_main_purchase -> PurchaseViewHolder(parent)
            R.layout.item_main_reminder -> ReminderViewHolder(parent)
            else -> UpdateTimeViewHolder(parent)
        }
    }
}
