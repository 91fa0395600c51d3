/*
 * Shows two fuel-station price rows, built once at construction from PreferenceStore values, and
 * tracks which row is selected. Each bind hands the item to GasPriceViewHolder, highlights the row
 * whose adapter position equals selectedPosition, and sets a click listener that stores the tapped
 * position and refreshes the whole list so the old highlight clears.
 */
package app.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import prefs.PreferenceStore
import app.ui.viewholder.GasPriceViewHolder
import com.DalmeVia.ScooterHelper.R
import com.DalmeVia.ScooterHelper.model.MainItem

class GasPriceAdapter(context: Context) : RecyclerView.Adapter<GasPriceViewHolder>() {

    private val items = mutableListOf<MainItem.MainGasPriceItem>()

    /**
     * Starts at 0, so the first row is highlighted before any tap; only a row click changes it.
     */
    var selectedPosition: Int = 0
        private set

    /**
     * Prices are read only here, so later PreferenceStore changes appear only in a new adapter; a
     * missing key shows "--".
     */
    init {
        items.clear()
        items.add(MainItem.MainGasPriceItem(
                1006,
                context.getString(R.string.gas_station_cpc),
                PreferenceStore.getString("fuel_98", "--"),
                PreferenceStore.getString("fuel_95", "--"),
                PreferenceStore.getString("fuel_92", "--"),
                PreferenceStore.getString("fuel_super_diesel", "--"),
                true))
        items.add(MainItem.MainGasPriceItem(
                1007,
                context.getString(R.string.gas_station_fpcc),
                PreferenceStore.getString("fpc_fuel_98", "--"),
                PreferenceStore.getString("fpc_fuel_95", "--"),
                PreferenceStore.getString("fpc_fuel_92", "--"),
                PreferenceStore.getString("fpc_fuel_super_diesel", "--"),
                true))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GasPriceViewHolder =
            GasPriceViewHolder(parent)

    override fun onBindViewHolder(holder: GasPriceViewHolder, position: Int) {
        holder.bindItem(position, items[position], null, null)
        holder.itemView.isSelected = (holder.adapterPosition == selectedPosition)
        holder.itemView.setOnClickListener { view -> selectPosition(this, position, view) }
    }

    override fun getItemCount(): Int = items.size

    companion object {
        private fun selectPosition(adapter: GasPriceAdapter, position: Int, view: View) {
            adapter.selectedPosition = position
            adapter.notifyDataSetChanged()
        }
    }
}
