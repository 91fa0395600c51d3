/*
 * Feeds DiffUtil two list snapshots, judging items by equals alone.
 */
package app.util2

import androidx.recyclerview.widget.DiffUtil

open class ListDiffCallback<T>(
   private val oldItems: List<T>,
   private val newItems: List<T>
) : DiffUtil.Callback() {

   override fun getOldListSize(): Int = oldItems.size

   override fun getNewListSize(): Int = newItems.size

   override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
      oldItems[oldItemPosition] == newItems[newItemPosition]

   /**
    * Same test as areItemsTheSame, so an item whose equals changes shows as a removal plus an
    * insertion, never an in-place change.
    */
   override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
      oldItems[oldItemPosition] == newItems[newItemPosition]
}
