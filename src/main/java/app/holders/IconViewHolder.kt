/*
 * Holds the parts of one icon tile in a RecyclerView: the surrounding RelativeLayout, the image
 * and its title, each found by id once.
 */
package app.holders

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.DalmeVia.ScooterHelper.R

class IconViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val iconLayout: RelativeLayout = view.findViewById(R.id.rl_icon)
    val icon: ImageView = view.findViewById(R.id.iv_icon)
    val title: TextView = view.findViewById(R.id.txt_title)
}
