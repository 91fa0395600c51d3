/*
 * Caches the views of one fuel log row in a sectioned list with sticky headers, each found by id
 * once when the holder is created. Besides the date and expense, it exposes icons for station and
 * fuel type, separate value and unit labels for litres and for kmpl, a distance difference, a km
 * label and a divider.
 */
package app.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.DalmeVia.ScooterHelper.R

import org.zakariya.stickyheaders.SectioningAdapter

class FuelLogViewHolder(view: View) : SectioningAdapter.ItemViewHolder(view) {

    val date: TextView = view.findViewById(R.id.txt_date)
    val gasStationIcon: ImageView = view.findViewById(R.id.iv_gas_station)
    val gasTypeIcon: ImageView = view.findViewById(R.id.iv_gas_type)
    val expense: TextView = view.findViewById(R.id.txt_expense)
    val literIcon: ImageView = view.findViewById(R.id.img_liter)
    val liter: TextView = view.findViewById(R.id.txt_liter)
    val literUnit: TextView = view.findViewById(R.id.txt_liter_unit)
    val kmpl: TextView = view.findViewById(R.id.row_kmpl)
    val kmplUnit: TextView = view.findViewById(R.id.txt_kmpl_unit)
    val diffKm: TextView = view.findViewById(R.id.txt_diff_km)
    val km: TextView = view.findViewById(R.id.txt_km)
    val divider: View = view.findViewById(R.id.divider)

}
