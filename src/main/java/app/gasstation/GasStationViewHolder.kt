/*
 * Holds the views of one fuel price row, found by id once in the inflated item_widget layout, so
 * GasStationAdapter can fill them on each bind without looking them up again.
 */
package app.gasstation

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.DalmeVia.ScooterHelper.R

class GasStationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val background: View = view.findViewById(R.id.iv_background)
    val gasStation: TextView = view.findViewById(R.id.tv_gas_station)
    val updateTime: TextView = view.findViewById(R.id.tv_update_time)
    val fuel98: TextView = view.findViewById(R.id.tv_fuel_98)
    val fuel95: TextView = view.findViewById(R.id.tv_fuel_95)
    val fuel92: TextView = view.findViewById(R.id.tv_fuel_92)
    val fuelSuperDiesel: TextView = view.findViewById(R.id.tv_fuel_sd)
}
