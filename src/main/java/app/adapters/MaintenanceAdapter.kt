/*
 * Shows maintenance records in a sticky-header list with one section per year. setItems replaces
 * the records and rebuilds two lookups: headers, the year keys in order of first appearance, and
 * sections, which maps each key to the positions of its records in items. The SectioningAdapter
 * callbacks turn a section index and item index into a record through those lookups. For that
 * reason headers, sections and items are always rebuilt together.
 */
package app.adapters

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import app.data.MaintenanceData
import app.ui.viewholder.HeaderViewHolder
import app.ui.viewholder.MaintenanceViewHolder
import app.util2.DisplayUtils
import app.util2.DrawableUtils
import app.util2.ListDiffCallback
import com.DalmeVia.ScooterHelper.R
import com.DalmeVia.ScooterHelper.model.CategoryItem
import org.joda.time.DateTime
import org.zakariya.stickyheaders.SectioningAdapter
import java.util.Locale

class MaintenanceAdapter constructor(
        private val context: Context,
        private val categoryList: List<CategoryItem>
) : SectioningAdapter() {
    private val headers = mutableListOf<String>()
    private val sections = hashMapOf<String, Section>()
    private val items = mutableListOf<MaintenanceData>()

    /**
     * The diff is computed and dispatched while items still holds the old list, and
     * notifyAllSectionsDataSetChanged then refreshes every section. Example: dates 2023-05-07,
     * 2023-01-02 and 2022-11-30 give headers [2023, 2022], with 2023 mapped to [0, 1] and 2022 to
     * [2].
     */
    fun setItems(list: List<MaintenanceData>) {
        val result = DiffUtil.calculateDiff(ListDiffCallback(items, list))
        result.dispatchUpdatesTo(this)
        items.clear()
        items.addAll(list)
        headers.clear()
        sections.clear()
        // Group item positions into sections keyed by the year (first four characters of the date)
        items.forEachIndexed { index, maintenanceData ->
            val key = maintenanceData.date?.substring(0, 4) ?: ""
            if (headers.contains(key)) {
                val section = sections[key] ?: Section().also { it.key = key }
                section.list.add(index)
                sections[key] = section
            } else {
                val section = Section().also { it.key = key }
                section.list.add(index)

                headers.add(key)
                sections[key] = section
            }
        }
        notifyAllSectionsDataSetChanged()
    }

    var onItemClickListener: ((MaintenanceData) -> Unit)? = null
    var onItemLongClickListener: ((MaintenanceData) -> Unit)? = null

    override fun doesSectionHaveFooter(sectionIndex: Int): Boolean {
        return false
    }

    override fun doesSectionHaveHeader(sectionIndex: Int): Boolean {
        return true
    }

    override fun getNumberOfItemsInSection(sectionIndex: Int): Int {
        // sectionIndex indexes headers, so header order is section order; a key with no entry in
        // sections counts as zero items.
        val key = headers[sectionIndex]
        return sections[key]?.list?.size ?: 0
    }

    override fun getNumberOfSections(): Int {
        return headers.size
    }

    override fun onBindHeaderViewHolder(viewHolder: SectioningAdapter.HeaderViewHolder, sectionIndex: Int, headerType: Int) {
        val key = headers[sectionIndex]
        val section = sections[key]?: return
        if (viewHolder is HeaderViewHolder) {
            // Fills the header_year string with the section's year key.
            viewHolder.headerText.text = context.getString(R.string.header_year, section.key)
        }
    }

    override fun onBindItemViewHolder(viewHolder: SectioningAdapter.ItemViewHolder, sectionIndex: Int, itemIndex: Int, itemType: Int) {
        val key = headers[sectionIndex]
        val section = sections[key]?: return
        // itemIndex counts within the section, and section.list converts it to a position in
        // items.
        val index = section.list[itemIndex]
        val maintenance = items[index]
        if (viewHolder is MaintenanceViewHolder) {
            // Locale.US fixes the digit format whatever the device locale is. The %d conversion
            // needs dollar to be an integer type.
            viewHolder.dollarText.text = String.format(Locale.US, "$%d", maintenance.dollar)
            // Cleared first, so a recycled row whose record has no known category shows none.
            viewHolder.categoryText.text = ""
            viewHolder.categoryIcon.setImageDrawable(null)
            if (!maintenance.category.isNullOrEmpty()) {
                // The loop does not stop at a match, so if several categories share the key, the
                // last one wins.
                for (c in categoryList) {
                    if (maintenance.category == c.key) {
                        viewHolder.categoryText.text = c.key
                        viewHolder.categoryIcon.setImageResource(DrawableUtils.getDrawableId(context, c.icon))
                    }
                }
            }
            // Only month and day are shown because the year is already in the section header. For
            // example, 2023-05-07 displays as 05-07. A record without a date shows none.
            val time = maintenance.date?.let { DateTime.parse(it) }
            viewHolder.dateView.text = if (time == null) "" else String.format(
                    Locale.getDefault(),
                    "%02d-%02d",
                    time.monthOfYear,
                    time.dayOfMonth
            )
            // A record with no distance shows the formatted value of zero.
            viewHolder.kmText.text = DisplayUtils.formatFloat(maintenance.km ?: 0f)
            viewHolder.itemView.setOnClickListener {
                onItemClickListener?.invoke(maintenance)
            }
            viewHolder.itemView.setOnLongClickListener {
                onItemLongClickListener?.invoke(maintenance)
                // Returning true marks the long press as handled.
                true
            }
        }
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup, viewType: Int): SectioningAdapter.HeaderViewHolder {
        return HeaderViewHolder(parent)
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): SectioningAdapter.ItemViewHolder {
        return MaintenanceViewHolder(parent)
    }

    /**
     * Holds one year's key and, in list order, the positions of that year's records in items.
     */
    private inner class Section {
        var key: String? = null
        val list = arrayListOf<Int>()
    }
}
