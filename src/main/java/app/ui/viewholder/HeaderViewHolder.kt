/*
 * Sticky section header for the sectioning adapter that inflates the header layout and exposes its
 * one text view for the adapter to fill.
 */
package app.ui.viewholder

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.DalmeVia.ScooterHelper.R

class HeaderViewHolder(parent:ViewGroup) :
    org.zakariya.stickyheaders.SectioningAdapter.HeaderViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.item_sticky_header, parent, false)) {

    var headerText: TextView = itemView.findViewById(R.id.txt_header)
}
