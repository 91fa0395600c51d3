/*
 * Binds a fixed list of grid items to tiles inflated from item_grid, turning each item's
 * background and icon names into drawable ids through DrawableUtils. The single click callback is
 * read when a tap happens, so a listener set after binding still receives taps.
 */
package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.holders.IconViewHolder
import app.util2.DrawableUtils
import com.DalmeVia.ScooterHelper.R
import com.DalmeVia.ScooterHelper.model.GridItem

/**
 * The home page's grid of shortcuts: each tile shows its item's background, icon and text (the
 * background and icon are drawable names); a tap reports the tile's position.
 */
class GridAdapter(private val context: Context, private val items: List<GridItem>) :
    RecyclerView.Adapter<IconViewHolder>() {

    /**
     * Stays null until a listener is set; taps before then do nothing.
     */
    private var onItemClick: ((Int) -> Unit)? = null

    fun setOnItemClickListener(listener: (Int) -> Unit) {
        onItemClick = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IconViewHolder =
        IconViewHolder(LayoutInflater.from(context).inflate(R.layout.item_grid, parent, false))

    override fun onBindViewHolder(holder: IconViewHolder, position: Int) {
        val item = items[position]
        holder.iconLayout.setBackgroundResource(DrawableUtils.getDrawableId(context, item.background))
        holder.icon.setImageResource(DrawableUtils.getDrawableId(context, item.icon))
        holder.title.text = item.text
        // The position is read when the tap happens, not captured when the tile was bound.
        holder.itemView.setOnClickListener { onItemClick?.invoke(holder.adapterPosition) }
    }

    override fun getItemCount(): Int = items.size
}
