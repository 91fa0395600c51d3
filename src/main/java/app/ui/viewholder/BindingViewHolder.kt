/*
 * Holds a generated category row binding for the reminder carousel.
 */
package app.ui.viewholder

import androidx.recyclerview.widget.RecyclerView
import app.binding.CategoryItemBinding

class BindingViewHolder(val binding: CategoryItemBinding) : RecyclerView.ViewHolder(binding.root)
