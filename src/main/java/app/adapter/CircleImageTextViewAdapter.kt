/*
 * Builds the spinner rows for a list of CategoryItem values, with one binding shared by the closed
 * spinner and its dropdown list. Both getView and getDropDownView call bindView. bindView inflates
 * item_garage_dropdown for a new row and keeps a ViewHolder in the view's tag, so a reused row
 * skips the view lookups. The item's key and icon name go to BaseActivity.bindCategoryView, along
 * with the holder's text view and circular image.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.DalmeVia.ScooterHelper.BaseActivity
import com.DalmeVia.ScooterHelper.R
import com.DalmeVia.ScooterHelper.model.CategoryItem
import de.hdodenhof.circleimageview.CircleImageView

/**
 * Dropdown adapter that shows each item's [CategoryItem.key] next to its icon in a circular image.
 */
class CircleImageTextViewAdapter(
    private val mContext: Context,
    items: List<CategoryItem>
) : ArrayAdapter<CategoryItem>(mContext, android.R.layout.simple_spinner_item, items) {

    class ViewHolder(view: View) {
        val title: TextView = view.findViewById(R.id.txt_scooter)
        val icon: CircleImageView = view.findViewById(R.id.iv_scooter)
    }

    private fun bindView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_garage_dropdown, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            // The cast depends on the reused view having been inflated in the branch above, which
            // is where its ViewHolder tag was set.
            holder = view.tag as ViewHolder
        }

        // A null item leaves the reused row showing whatever it was last bound with.
        getItem(position)?.let { item ->
            BaseActivity.bindCategoryView(holder.title, holder.icon, item.key, item.icon)
        }
        return view
    }

    override fun getDropDownView(position: Int, view: View?, parent: ViewGroup): View =
        bindView(position, view, parent)

    override fun getView(position: Int, view: View?, parent: ViewGroup): View =
        bindView(position, view, parent)
}
