/*
 * RecyclerView extensions that add a single divider and that find a MainAdapter row by item id,
 * update it in place and notify just that position. Each lookup does nothing when the adapter is
 * not a MainAdapter, the id is absent, or the row found is a different MainItem subtype.
 */
package app.util

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import app.adapters.MainAdapter
import app.data.VehicleData
import com.DalmeVia.ScooterHelper.R
import com.DalmeVia.ScooterHelper.model.MainItem

fun RecyclerView.addDividerDecoration() {
    // Any existing decoration, not just a divider, blocks adding one, so repeated calls never
    // stack dividers.
    if (itemDecorationCount > 0) return

    ContextCompat.getDrawable(context, R.drawable.divider)?.let {
        val divider = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        divider.setDrawable(it)
        addItemDecoration(divider)
    }
}

fun RecyclerView.updateInfoMessage(id: Int, text: String) {
    val adapter = adapter as? MainAdapter
    if (adapter != null) {
        // indexOfFirst returns the first match, so with duplicate ids only that row is updated.
        val pos = adapter.items.indexOfFirst { it.id == id }
        if (pos < 0) return
        val item = adapter.items[pos] as? MainItem.MainInfoItem
        if (item != null) {
            item.message = text
            adapter.notifyItemChanged(pos)
        }
    }
}

fun RecyclerView.updateInspectionItem(id: Int, data: VehicleData) {
    val adapter = adapter as? MainAdapter
    if (adapter != null) {
        val pos = adapter.items.indexOfFirst { it.id == id }
        if (pos < 0) return
        val item = adapter.items[pos] as? MainItem.MainInspectionItem
        if (item != null) {
            item.brand = data.brand
            item.license = data.license
            adapter.notifyItemChanged(pos)
        }
    }
}

fun RecyclerView.notifyItemChangedById(id: Int) {
    val adapter = adapter as? MainAdapter ?: return
    val pos = adapter.items.indexOfFirst { it.id == id }
    if (pos < 0) return
    adapter.notifyItemChanged(pos)
}
