/*
 * Settings list row that only inflates the divider layout and has nothing to bind.
 */
package app.ui.viewholder

import android.view.LayoutInflater
import android.view.ViewGroup
import com.DalmeVia.ScooterHelper.R

class DividerViewHolder(parent: ViewGroup) : SimpleViewHolder(
    itemView = LayoutInflater
        .from(parent.context)
        .inflate(R.layout.item_settings_divider,parent,false)
)
