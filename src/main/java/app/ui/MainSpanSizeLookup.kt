/*
 * Sets each grid cell's span by item type: map items take 2 spans, info items 3, and every other
 * item, or any position when the adapter is not a MainAdapter, takes 6.
 */
package app.ui

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.MainAdapter
import com.DalmeVia.ScooterHelper.model.MainItem

class MainSpanSizeLookup(private val view: RecyclerView) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        val adapter = view.adapter as? MainAdapter
        val item= adapter?.items?.get(position)
        return when (item) {
            is MainItem.MainMapItem -> 2
            is MainItem.MainInfoItem -> 3
            else -> 6
        }
    }
}
