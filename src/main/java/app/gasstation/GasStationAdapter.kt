/*
 * Shows a two-row list of fuel prices, one row per station tag, read once from PreferenceStore
 * when the adapter is built and not reloaded afterwards. Each row is a GasType holding the four
 * price strings exactly as stored, without parsing. Binding gives the row whose index equals
 * selectedPosition the selected background and clears it on the other row. A tap goes through
 * onItemClick, which stores the new index and then rebinds every row so the old highlight
 * disappears.
 */
package app.gasstation

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import app.util2.DateUtils

import com.DalmeVia.ScooterHelper.R

import prefs.PreferenceStore

import java.util.ArrayList

class GasStationAdapter(private val context: Context)
    : RecyclerView.Adapter<GasStationViewHolder>() {

    /**
     * Starts at 0, so the first row is highlighted before any tap; the setter does no range check
     * against gasTypes.
     */
    private var selectedPosition = 0
    private val gasTypes: MutableList<GasType> = ArrayList()
    private var updateDate = ""

    /**
     * Storing the position alone changes nothing on screen; notifyDataSetChanged must follow so
     * both the old and new rows are rebound, e.g. tapping row 1 clears row 0's background and
     * gives row 1 the selected one.
     */
    private fun onItemClick(adapter: GasStationAdapter, position: Int, view: View) {
        adapter.setSelectedPosition(position)
        adapter.notifyDataSetChanged()
    }

    init {
        gasTypes.clear()

        val cpc98 = PreferenceStore.getString("fuel_98")
        val cpc95 = PreferenceStore.getString("fuel_95")
        val cpc92 = PreferenceStore.getString("fuel_92")
        val cpcSuperDiesel = PreferenceStore.getString("fuel_super_diesel")
        gasTypes.add(GasType("cpc", cpc98, cpc95, cpc92, cpcSuperDiesel))

        val fpc98 = PreferenceStore.getString("fpc_fuel_98")
        val fpc95 = PreferenceStore.getString("fpc_fuel_95")
        val fpc92 = PreferenceStore.getString("fpc_fuel_92")
        val fpcSuperDiesel = PreferenceStore.getString("fpc_fuel_super_diesel")
        gasTypes.add(GasType("fpc", fpc98, fpc95, fpc92, fpcSuperDiesel))

        // The stored value is parsed with toLong, so it must be a whole number; an empty string
        // skips formatting and leaves updateDate empty.
        val time = PreferenceStore.getString("fuel_update_date")
        if (time.isNotEmpty()) {
            updateDate = DateUtils.formatTimestamp(time.toLong(), DateUtils.chineseDateFormat)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GasStationViewHolder {
        return GasStationViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_widget, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return gasTypes.size
    }

    override fun onBindViewHolder(holder: GasStationViewHolder, position: Int) {
        if (selectedPosition == position) {
            holder.itemView.setBackgroundResource(R.drawable.bg_selected_widget)
        } else {
            holder.itemView.background = null
        }

        val gasType = gasTypes[position]
        // Any tag other than "cpc" gets the green colour and the second station name.
        if (gasType.gasStation == "cpc") {
            holder.background.setBackgroundColor(ContextCompat.getColor(context, R.color.blue))
            holder.gasStation.setText(R.string.gas_station_cpc)
        } else {
            holder.background.setBackgroundColor(ContextCompat.getColor(context, R.color.green))
            holder.gasStation.setText(R.string.gas_station_fpcc)
        }

        holder.fuel98.text = gasType.gasType98
        holder.fuel95.text = gasType.gasType95
        holder.fuel92.text = gasType.gasType92
        holder.fuelSuperDiesel.text = gasType.gasTypeSD

        // With an empty updateDate the label is left untouched and keeps its layout or earlier
        // text.
        if (updateDate.isNotEmpty()) {
            holder.updateTime.text = updateDate
        }

        holder.itemView.setOnClickListener {
            onItemClick(this, position, it)
        }
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    fun getSelectedPosition(): Int {
        return selectedPosition
    }

    private data class GasType(
        val gasStation: String,
        val gasType98: String,
        val gasType95: String,
        val gasType92: String,
        val gasTypeSD: String,
    )
}
