/*
 * Builds spinner rows that pair a text label with an icon for each CategoryItem, with one binding
 * used by both the closed spinner and its dropdown. getView and getDropDownView both go through
 * bindView. bindView inflates item_image_and_text for a new row and stores a ViewHolder in the
 * view's tag, so reused rows skip findViewById.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import app.util2.DrawableUtils
import com.DalmeVia.ScooterHelper.R
import com.DalmeVia.ScooterHelper.model.CategoryItem

/**
 * Dropdown adapter that shows each item's icon alongside its text label.
 * Uses [CategoryItem.title] as the label when it is not empty; falls back to [CategoryItem.key].
 */
class ImageTextViewAdapter(
    private val mContext: Context,
    items: List<CategoryItem>
) : ArrayAdapter<CategoryItem>(mContext, android.R.layout.simple_spinner_item, items) {

    private class ViewHolder(view: View) {
        val title: TextView = view.findViewById(R.id.txt_scooter)
        val icon: ImageView = view.findViewById(R.id.iv_scooter)
    }

    private fun bindView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_image_and_text, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            // The cast depends on the reused view having been inflated above, where its ViewHolder
            // tag was set.
            holder = view.tag as ViewHolder
        }

        // A null item leaves the reused row with its previous label and icon.
        getItem(position)?.let { item ->
            holder.title.text = item.title.ifEmpty { item.key }
            // A positive iconResId is used as is. Otherwise, for example with iconResId 0, the
            // icon name is resolved through DrawableUtils.getDrawableId.
            val resId = if (item.iconResId > 0) item.iconResId
                       else DrawableUtils.getDrawableId(mContext, item.icon)
            holder.icon.setImageResource(resId)
        }
        return view
    }

    override fun getDropDownView(position: Int, view: View?, parent: ViewGroup): View =
        bindView(position, view, parent)

    override fun getView(position: Int, view: View?, parent: ViewGroup): View =
        bindView(position, view, parent)
}
