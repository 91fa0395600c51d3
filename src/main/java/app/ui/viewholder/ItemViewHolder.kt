/*
 * Base class for main-screen rows: each subclass inflates its own layout and fills it in bindItem.
 * It calls hideItemView to collapse a row that has nothing to show and showItemView to restore it,
 * since a recycled holder may still be collapsed.
 */
package app.ui.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import app.data.MaintenanceData
import app.data.VehicleData
import com.DalmeVia.ScooterHelper.model.MainItem

abstract class ItemViewHolder(
    parent: ViewGroup,
    @LayoutRes layoutRes: Int
) : RecyclerView.ViewHolder(
    LayoutInflater
        .from(parent.context)
        .inflate(layoutRes,parent,false)) {


    fun hideItemView(){
        itemView.visibility = View.GONE
        // The size is set to zero as well as GONE, so the collapsed row takes no space in the
        // list.
        itemView.layoutParams = LinearLayout.LayoutParams(0,0)
    }
    abstract fun bindItem(position: Int, data: MainItem, vehicleData: VehicleData?, maintenanceList: List<MaintenanceData>?)
    fun showItemView(layoutHeight:Int = LinearLayout.LayoutParams.WRAP_CONTENT,marginStartAndEnd:Int = 0,marginTopAndBottom:Int = 0){
        itemView.visibility = View.VISIBLE
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,layoutHeight)
                .apply {
                    // Margins are in pixels; for example, showItemView(marginStartAndEnd = 16)
                    // gives 16 on the left and right and 0 on the top and bottom.
                    setMargins(marginStartAndEnd,marginTopAndBottom,marginStartAndEnd,marginTopAndBottom)
                }
        itemView.layoutParams = params
    }
}
