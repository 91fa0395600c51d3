/*
 * Main-screen row that shows upcoming maintenance reminders in a horizontal discrete carousel. The
 * carousel is created on the first bind and then reloaded from the maintenance list on every bind.
 * The row collapses when that list is null or empty.
 */
package app.ui.viewholder

import android.content.Context
import android.view.ViewGroup
import app.adapters.MainAdapter
import app.data.MaintenanceData
import app.data.VehicleData
import com.DalmeVia.ScooterHelper.R
import com.DalmeVia.ScooterHelper.model.MainItem
import com.yarolegovich.discretescrollview.DiscreteScrollView

class ReminderViewHolder(parent:ViewGroup) : ItemViewHolder(parent,R.layout.item_main_reminder) {
    private val context: Context = parent.context
    private val reminderList: DiscreteScrollView = itemView.findViewById(R.id.reminderRecyclerView)


    override fun bindItem(position: Int,
                          data: MainItem,
                          vehicleData:VehicleData?,
                          maintenanceList:List<MaintenanceData>?){
        // Other item kinds leave the row untouched.
        if (data !is MainItem.MainReminderItem){
            return
        }
        if(maintenanceList.isNullOrEmpty()){
            hideItemView()
            return
        }
        // First bind: set up the carousel scaling and its adapter
        if (reminderList.adapter == null) {
            reminderList.s(
                m6.c.a()
                    .b(0.85f)
                    .a()
            )
            reminderList.t(150)
            // Uses the owning MainAdapter's category provider. The maintenance listener is looked
            // up again on each tap, so whichever listener is current gets called.
            reminderList.adapter = ReminderAdapter(
                context,
                (bindingAdapter as? MainAdapter)?.categoryList,
                clickHandler = {(bindingAdapter as? MainAdapter)?.maintenanceListener?.invoke(it)})
        }
        // The items are cleared and then added, so the carousel shows exactly the latest list.
        val adapter = reminderList.adapter as? ReminderAdapter
        if (adapter != null) {
            adapter.items.clear()
            adapter.items.addAll(maintenanceList)
            adapter.notifyDataSetChanged()
        }
        showItemView()
    }
}
