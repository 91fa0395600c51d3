/*
 * Lets the user rearrange the saved categories in a four-column draggable grid and stores the new
 * order. setupDragList loads the categories from the host, wraps each in a pair keyed by its
 * starting index and gives them to a DragListView adapter with a custom floating drag view. When
 * the done menu item is picked, saveOrder rewrites the category table in the adapter's current
 * order, and then the category list screen is pushed. The view must be inflated in onCreateView
 * before onActivityCreated builds the list, because dragListView is set only there.
 */
package com.DalmeVia.ScooterHelper.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import androidx.recyclerview.widget.GridLayoutManager

import app.database.ScooterDatabaseHelper
import app.util2.DrawableUtils

import com.DalmeVia.ScooterHelper.R
import com.DalmeVia.ScooterHelper.model.CategoryItem
import com.woxthebox.draglistview.DragItem
import com.woxthebox.draglistview.DragItemAdapter
import com.woxthebox.draglistview.DragListView

class CategoryReorderFragment : BaseFragment() {
    /**
     * Assigned in onCreateView and used afterwards by setupDragList and saveOrder; reading it
     * before that assignment throws.
     */
    private lateinit var dragListView: DragListView

    private fun setupDragList() {
        // Read once per setup. A host that is not a MainActivity gives an empty list and so an
        // empty grid.
        val list = savedCategories
        dragListView.setLayoutManager(GridLayoutManager(hostActivity, 4))
        val listPair = ArrayList<Pair<Long, CategoryItem>>()
        for (i in list.indices) {
            // Each pair's id is its starting index, so ids stay unique and fixed while items are
            // dragged; getUniqueItemId returns it.
            listPair.add(Pair(i.toLong(), list[i]))
        }
        val listAdapter = CategoryDragAdapter(listPair)
        dragListView.recyclerView.isVerticalScrollBarEnabled = true
        dragListView.setAdapter(listAdapter, true)
        // The floating drag view is inflated from the same cell layout as the grid items, so the
        // ids looked up in onBindDragView exist in it.
        dragListView.setCustomDragItem(CategoryDragItem(hostActivity, R.layout.item_category))
    }

    private fun saveOrder() {
        val helper = ScooterDatabaseHelper(hostActivity)
        // The table is emptied and rebuilt from the adapter's current order. Each row keeps its
        // key, icon and uuid, so only the order changes.
        helper.deleteAllCategories()
        val items = dragListView.getAdapter().getItemList()
        // Insert the categories from the last one to the first
        for (i in dragListView.getAdapter().getItemCount() - 1 downTo 0) {
            // The adapter's list is read without its element type, so each item is cast back to a
            // pair.
            val pair = items[i] as Pair<*, *>
            val categoryItem = pair.second as CategoryItem?
            helper.insertCategory(categoryItem!!.key, categoryItem.icon, categoryItem.uuid)
        }
        helper.close()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupDragList()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_category_drag, container, false)
        dragListView = view.findViewById(R.id.drag_list_view)
        return view
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.done) {
            // The order is written before the list screen opens, so that screen reads the new
            // order.
            saveOrder()
            pushFragment(CategoryListFragment(), 8)
        }
        // The superclass result is returned even after done is handled, so this method does not
        // itself report the event as consumed.
        return super.onOptionsItemSelected(item)
    }

    class CategoryDragAdapter(list: ArrayList<Pair<Long, CategoryItem>>) : DragItemAdapter<Pair<Long, CategoryItem>, CategoryDragAdapter.CategoryViewHolder>() {
        init {
            // The pairs become the adapter's item list, which the bind and id methods read as
            // mItemList and saveOrder reads through getItemList.
            itemList = list
        }

        override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
            // The library's own bind runs first, and then the cell's name, icon and tag are set
            // from the pair at this position.
            super.onBindViewHolder(holder, position)
            val pair = mItemList[position]!!
            val categoryItem = pair.second
            val name = categoryItem!!.key
            holder.nameView.text = name
            // The category's stored icon is resolved to a drawable resource id through
            // DrawableUtils before it is set on the image view.
            var iconRes = DrawableUtils.getDrawableId(holder.itemView.context, categoryItem.icon)
            holder.iconView.setImageResource(iconRes)
            // The whole pair is kept as the view's tag, so code holding only the view can reach
            // its category and id.
            holder.itemView.tag = mItemList[position]
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_category, parent, false)
            // With grabAllItem false, the drag starts from the view with id item_category, not
            // from any point of the row.
            return CategoryViewHolder(view, R.id.item_category, false)
        }

        override fun getUniqueItemId(position: Int): Long {
            // Both values are non-null for pairs built in setupDragList, so the !! calls do not
            // throw for them.
            return mItemList[position]!!.first!!
        }

        /**
         * Looks up the icon and name views once per cell. The id and grabAllItem values go
         * straight to the library holder, which uses them to decide where a drag can start.
         */
        class CategoryViewHolder(itemView: View, id: Int, grabAllItem: Boolean) : DragItemAdapter.ViewHolder(itemView, id, grabAllItem) {
            var iconView: ImageView
            var nameView: TextView

            init {
                this.iconView = itemView.findViewById(R.id.iv_category)
                this.nameView = itemView.findViewById(R.id.txt_category)
            }
        }
    }

    /**
     * The context is kept for the color and drawable lookups in onBindDragView, where it is forced
     * non-null, so it must be present when a drag begins.
     */
    private class CategoryDragItem(private val context: Context?, layoutId: Int) : DragItem(context, layoutId) {
        /**
         * The floating copy shows the pressed cell's text and icon, drawn in white on the drag
         * background so it stands out while moving.
         */
        override fun onBindDragView(clickedView: View, dragView: View) {
            // Text and drawable are read from the pressed cell so the floating copy matches it;
            // the same Drawable object is then set on the drag view.
            val text = clickedView.findViewById<TextView>(R.id.txt_category).getText()
            val icon = clickedView.findViewById<ImageView>(R.id.iv_category).getDrawable()
            dragView.findViewById<TextView>(R.id.txt_category).setText(text)
            dragView.findViewById<TextView>(R.id.txt_category).setTextColor(
                    ContextCompat.getColor(context!!, R.color.white))
            dragView.findViewById<ImageView>(R.id.iv_category).setImageDrawable(icon)
            dragView.findViewById<View>(R.id.item_category).background = ContextCompat.getDrawable(context, R.drawable.category_drag_selector)
        }
    }
}
