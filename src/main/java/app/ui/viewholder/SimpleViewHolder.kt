/*
 * Common base for settings rows that need only a view.
 */
package app.ui.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class SimpleViewHolder(itemView:View):RecyclerView.ViewHolder(itemView)
