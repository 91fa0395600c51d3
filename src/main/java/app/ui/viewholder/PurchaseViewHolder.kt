/*
 * Shows the purchase card only when the owning MainAdapter reports the user as registered and
 * BillingManager reports no purchase. In every other case the card is hidden.
 */
package app.ui.viewholder

import android.view.ViewGroup
import app.adapters.MainAdapter
import app.data.MaintenanceData
import app.data.VehicleData
import app.util2.BillingManager
import com.DalmeVia.ScooterHelper.R
import com.DalmeVia.ScooterHelper.model.MainItem

internal class PurchaseViewHolder(parent: ViewGroup) :
    ItemViewHolder(parent, R.layout.item_main_purchase) {

    override fun bindItem(
        position: Int,
        data: MainItem,
        vehicleData: VehicleData?,
        maintenanceData: List<MaintenanceData>?
    ) {
        // The adapter this holder is bound to counts as registered only if it is a MainAdapter
        // whose isRegistered callback exists and returns true. A null adapter, another adapter
        // type or a missing callback hides the card.
        val bindingAdapter: Any? =
            bindingAdapter
        val isRegistered =
            (bindingAdapter is MainAdapter) && bindingAdapter.isRegistered?.invoke() == true
        if (isRegistered && !BillingManager.isPurchased()) {
            showItemView()
        } else {
            hideItemView()
        }
    }
}
