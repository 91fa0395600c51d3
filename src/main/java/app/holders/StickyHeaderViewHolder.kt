/*
 * Sticky header holder for a SectioningAdapter, holding the one text view found by id txt_header.
 */
package app.holders

import android.view.View
import android.widget.TextView

import com.DalmeVia.ScooterHelper.R

import org.zakariya.stickyheaders.SectioningAdapter

class StickyHeaderViewHolder(view: View) : SectioningAdapter.HeaderViewHolder(view) {
    val headerText: TextView = view.findViewById(R.id.txt_header)
}
