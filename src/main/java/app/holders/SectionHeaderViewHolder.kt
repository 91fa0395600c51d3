/*
 * Header holder for a SectioningAdapter section, caching the single text view that shows the
 * section's title.
 */
package app.holders

import android.view.View
import android.widget.TextView

import com.DalmeVia.ScooterHelper.R

import org.zakariya.stickyheaders.SectioningAdapter

class SectionHeaderViewHolder(view: View) : SectioningAdapter.HeaderViewHolder(view) {
    val headerText: TextView = view.findViewById(R.id.txt_header)
}
