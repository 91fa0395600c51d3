/*
 * Feeds the reminder carousel. The owner fills items and then notifies. Each bind finds the
 * entry's category among the provided categories and sets the title, the icon and a subtitle with
 * the reminder distance. It then routes taps on the row to the click handler with that entry.
 */
package app.ui.viewholder

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.CategoryItemBinding
import app.data.MaintenanceData
import app.util2.DisplayUtils
import app.util2.DrawableUtils
import com.DalmeVia.ScooterHelper.R
import com.DalmeVia.ScooterHelper.model.CategoryItem

class ReminderAdapter(
    private val context: Context,
    private val categoriesProvider: (() -> List<CategoryItem>?)?,
    private val clickHandler: (MaintenanceData) -> Unit
) : RecyclerView.Adapter<BindingViewHolder>(){
    /**
     * The owner fills and refreshes this list; the adapter itself never changes it.
     */
    val items = mutableListOf<MaintenanceData>()
    override fun onBindViewHolder(holder: BindingViewHolder, position: Int) {
        val data = items[position]
        val binding = holder.binding
        // If the category is empty, the provider is null or no key matches, the title, subtitle
        // and icon are not set here.
        if (!data.category.isNullOrEmpty()){
            categoriesProvider?.invoke()?.forEach {
                if (data.category == it.key){
                    // Missing values count as 0; for example, reminderKm 500 and km 12000 show
                    // 12500 in the subtitle.
                    val reminderKm = data.reminderKm?:0F
                    val km = data.km?:0F
                    binding.txtTitle.text = it.key
                    binding.txtSubtitle.text = context.getString(R.string.reminder_desc,it.key, DisplayUtils.formatFloat(reminderKm+km))
                    binding.imgIcon.setImageResource(DrawableUtils.getDrawableId(context, it.icon))
                }
            }
        }
        binding.container.setOnClickListener {
            clickHandler.invoke(data)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder {
        val binding = CategoryItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return BindingViewHolder(binding)
    }


    override fun getItemCount(): Int {
        return items.size
    }


}
