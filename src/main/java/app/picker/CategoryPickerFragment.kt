/*
 * Shows a list of CategoryItem rows in a bottom sheet and reports the row the user picks. The
 * caller sets categories and onItemClick before the view is created. onViewCreated passes the
 * categories list object itself to a CategoryAdapter, whose click callback forwards the item and
 * its position to onItemClick and then dismisses the sheet. CategoryViewHolder draws each row. The
 * adapter can also move rows or replace the list, and both change that shared list in place.
 */
package app.picker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.CategoryItemBinding
import app.binding.ListBottomSheetBinding
import app.util.addDividerDecoration
import app.util2.ListDiffCallback
import com.DalmeVia.ScooterHelper.model.CategoryItem
import com.DalmeVia.ScooterHelper.ui.BaseActivity
import com.google.android.material.imageview.ShapeableImageView
import java.util.Collections

class CategoryPickerFragment : CategoryBottomSheet() {

    private lateinit var viewBinding: ListBottomSheetBinding

    private fun onCloseClicked(view: View) { dismiss() }

    var onItemClick: ((CategoryItem, Int) -> Unit)? = null
    /**
     * This is read only in onViewCreated, so assigning a new list afterwards does not reach the
     * adapter, while changes the adapter makes show up here.
     */
    var categories: MutableList<CategoryItem> = mutableListOf()


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        viewBinding =  ListBottomSheetBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recyclerView = viewBinding.recycleViewContainer.recyclerView

        recyclerView.addDividerDecoration()
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        // Drag handles stay hidden because isDragging always returns false. The fragment's
        // onItemClick is read at click time, so a callback set after the view is created is still
        // used.
        recyclerView.adapter = CategoryAdapter(
                items = categories,
                isDragging = { false },
                onItemClick = { item, position ->
                    onItemClick?.invoke(item, position)
                    dismiss()
                }
        )

        viewBinding.cancelButton.setOnClickListener(::onCloseClicked)
    }


    class CategoryAdapter(
            val items: MutableList<CategoryItem>,
            private val isDragging: () -> Boolean,
            private var onItemClick: ((CategoryItem, Int) -> Unit)?
    ) : RecyclerView.Adapter<CategoryViewHolder>() {

        private fun dispatchClick(item: CategoryItem, position: Int, view: View) {
            onItemClick?.invoke(item, position)
        }

        override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
            val item = items[position]
            holder.bind(item, isDragging())
            holder.itemView.setOnClickListener { dispatchClick(item, position, it) }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return CategoryViewHolder(CategoryItemBinding.inflate(inflater, parent, false))
        }

        override fun getItemCount() = items.size

        /**
         * Moves the item at from to position to by swapping neighbours one step at a time, which
         * shifts the items in between by one. Example: from 1 to 3 on [A,B,C,D] swaps 1 with 2 and
         * then 2 with 3, giving [A,C,D,B]. If either index is null, it returns false and changes
         * nothing. If from equals to, nothing is swapped, but it still notifies and returns true.
         */
        fun moveItem(from: Int?, to: Int?): Boolean {
            from ?: return false
            to ?: return false

            // Update private list
            if (from < to) {
                for (i in from until to) {
                    Collections.swap(items, i, i + 1)
                }
            } else {
                for (i in from downTo to + 1) {
                    Collections.swap(items, i, i - 1)
                }
            }

            // Update UI
            notifyItemMoved(from, to)
            return true
        }

        /**
         * The diff is computed while items still holds the old contents, because ListDiffCallback
         * receives the same list object that is cleared next. Passing this adapter's own items
         * list as list would leave it empty.
         */
        fun updateItems(list: List<CategoryItem>) {
            val callback = ListDiffCallback(items, list)
            val result = DiffUtil.calculateDiff(callback)

            result.dispatchUpdatesTo(this)
            items.clear()

            items.addAll(list)
            this.notifyDataSetChanged()
        }
    }

    class CategoryViewHolder(itemViewBinding: CategoryItemBinding) :
            RecyclerView.ViewHolder(itemViewBinding.root) {

        private val titleView: TextView = itemViewBinding.txtScooter
        private val iconView: ShapeableImageView = itemViewBinding.ivScooter
        private val dragHandleView: ImageView = itemViewBinding.dragHandleImage

        fun bind(item: CategoryItem, showDragHandle: Boolean) {
            dragHandleView.visibility = if (showDragHandle) View.VISIBLE else View.GONE

            // An empty title falls back to the item's key.
            BaseActivity.bindView(
                    titleView, iconView, item.title.ifEmpty { item.key }, item.icon, item.iconResId
            )
        }
    }

}
