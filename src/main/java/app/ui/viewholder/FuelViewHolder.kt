/*
 * Holds one fuel record row for a sticky-header sectioned list. The constructor inflates item_fuel
 * into the parent without attaching it. Each property resolves its child view once, so the binding
 * adapter can set the icons, amounts, units, distance, date and cost without repeated lookups.
 */
package app.ui.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.DalmeVia.ScooterHelper.R
import org.zakariya.stickyheaders.SectioningAdapter

/**
 * Extends the sticky-headers library's ItemViewHolder rather than a plain RecyclerView holder, so
 * a SectioningAdapter treats it as an item row inside a section.
 */
class FuelViewHolder(parent: ViewGroup) : SectioningAdapter.ItemViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.item_fuel, parent, false)
) {
    val gasStationIcon: ImageView = itemView.findViewById(R.id.iv_gas_station)
    val gasType: TextView = itemView.findViewById(R.id.txt_gas_type)
    val literIcon: ImageView = itemView.findViewById(R.id.img_liter)
    val liter: TextView = itemView.findViewById(R.id.txt_liter)
    val literUnit: TextView = itemView.findViewById(R.id.txt_liter_unit)
    val kmplIcon: ImageView = itemView.findViewById(R.id.img_kmpl)
    val kmpl: TextView = itemView.findViewById(R.id.row_kmpl)
    val kmplUnit: TextView = itemView.findViewById(R.id.txt_kmpl_unit)
    val diffKm: TextView = itemView.findViewById(R.id.txt_diff_km)
    val date: TextView = itemView.findViewById(R.id.txt_date)
    val expense: TextView = itemView.findViewById(R.id.txt_expense)
    val km: TextView = itemView.findViewById(R.id.txt_km)
    private val divider: View = itemView.findViewById(R.id.divider)
}
