/*
 * Lists settings rows and divider rows from a fixed list. getItemViewType returns a layout id, and
 * onCreateViewHolder uses it to pick the holder. Only setting rows get bound; divider rows show
 * their layout as it is.
 */
package app.adapters

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.viewholder.DividerViewHolder
import app.ui.viewholder.SettingsViewHolder
import app.ui.viewholder.SimpleViewHolder
import com.DalmeVia.ScooterHelper.R
import com.DalmeVia.ScooterHelper.model.SettingsData

class SettingsAdapter constructor(
        val dataList: List<SettingsData>
) : RecyclerView.Adapter<SimpleViewHolder>() {

    var onItemClickListener: ((Int) -> Unit)? = null

    override fun onBindViewHolder(holder: SimpleViewHolder, position: Int) {
        // Divider holders fail this check and are left unbound.
        if (holder is SettingsViewHolder) {
            val data = dataList[position]
            holder.iconView.setImageResource(data.icon)
            holder.titleView.setText(data.title)
            // Both branches set visibility because holders are recycled; without the GONE case, a
            // reused row could keep an old description.
            if (data.desc.isNotEmpty()) {
                holder.descView.setText(data.desc)
                holder.descView.visibility = View.VISIBLE
            } else {
                holder.descView.visibility = View.GONE
            }
            holder.itemView.setOnClickListener {
                // The listener receives the row's title value, so callers tell the tapped rows
                // apart by it.
                onItemClickListener?.invoke(data.title)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleViewHolder {
        return if (viewType == R.layout.item_settings) {
            SettingsViewHolder(parent)
        } else {
            DividerViewHolder(parent)
        }
    }

    override fun getItemCount(): Int = dataList.size

    override fun getItemViewType(position: Int): Int {
        val data = dataList[position]
        return if (!data.isDivider) {
            R.layout.item_settings
        } else {
            R.layout.divider
        }
    }
}
