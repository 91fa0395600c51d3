/*
 * Settings list row with an icon, a title and a description, inflated from the settings layout;
 * callers set the three views directly.
 */
package app.ui.viewholder

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.DalmeVia.ScooterHelper.R

class SettingsViewHolder(parent: ViewGroup) : SimpleViewHolder(LayoutInflater.from(parent.context)
    .inflate(R.layout.item_settings,parent,false)
){
    var iconView: ImageView = itemView.findViewById(R.id.settings_icon)
    var titleView: TextView = itemView.findViewById(R.id.settings_title)
    var descView: TextView = itemView.findViewById(R.id.settings_desc)

}
