/*
 * Caches the views of one expense row in a sectioned list with sticky headers: date, category icon
 * and label, cost, a km label and a divider, each found by id once when the holder is created.
 */
package app.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.DalmeVia.ScooterHelper.R

import org.zakariya.stickyheaders.SectioningAdapter

class ExpenseViewHolder(view: View) : SectioningAdapter.ItemViewHolder(view) {

    val date: TextView = view.findViewById(R.id.txt_date)
    val categoryIcon: ImageView = view.findViewById(R.id.iv_category)
    val category: TextView = view.findViewById(R.id.txt_category)
    val cost: TextView = view.findViewById(R.id.txt_dollar)
    val km: TextView = view.findViewById(R.id.txt_km)
    val divider: View = view.findViewById(R.id.divider)
}
