/*
 * Inflates the item_backup row into the parent without attaching it and looks up its title,
 * description and checkable views once, so a sectioned adapter can fill them directly when
 * binding.
 */
package app.ui.viewholder

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.TextView
import com.DalmeVia.ScooterHelper.R
import org.zakariya.stickyheaders.SectioningAdapter

internal class BackupViewHolder(parent: ViewGroup) : SectioningAdapter.ItemViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.item_backup, parent, false)
) {
    val titleText: TextView = itemView.findViewById(R.id.txt_title)
    val descText: TextView = itemView.findViewById(R.id.txt_desc)
    val checkBox: CheckedTextView = itemView.findViewById(R.id.checkbox)
}
