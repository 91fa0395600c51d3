/*
 * Sticky-list item row for one maintenance entry. It finds the date, category icon and label, cost
 * and distance views once at creation, so the sectioning adapter can fill them on each bind.
 */
package app.ui.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.DalmeVia.ScooterHelper.R

class MaintenanceViewHolder(parent:ViewGroup) :
    org.zakariya.stickyheaders.SectioningAdapter.ItemViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.item_maintenance, parent, false)
) {
    var dateView: TextView = itemView.findViewById(R.id.txt_date)
    var categoryIcon: ImageView = itemView.findViewById(R.id.iv_category)
    var categoryText: TextView = itemView.findViewById(R.id.txt_category)
    var dollarText: TextView = itemView.findViewById(R.id.txt_dollar)
    var kmText: TextView = itemView.findViewById(R.id.txt_km)

    private var divider: View = itemView.findViewById(R.id.divider)

}
