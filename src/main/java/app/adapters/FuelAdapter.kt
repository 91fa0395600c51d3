/*
 * Shows fuel and battery-charge records in a sticky-header list grouped by the year of their date,
 * with per-row distance and efficiency figures. setItems stores the new list and rebuilds
 * sectionKeys and sections, where each section holds positions in items rather than copies of the
 * records. Binding maps a section row back to its position and compares that record with the next
 * one to get the distance travelled. It then picks labels, colours and icons from the category
 * text. Taps and long presses are forwarded to listeners set by the host.
 */
package app.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import app.data.FuelData
import app.ui.viewholder.FuelViewHolder
import app.util.formatPriceWithUnit
import app.util2.DrawableUtils
import app.util2.ListDiffCallback
import app.util2.PreferenceStore
import app.util2.formatDouble
import app.util2.formatFloat
import com.DalmeVia.ScooterHelper.R
import org.joda.time.DateTime
import org.zakariya.stickyheaders.SectioningAdapter
import java.util.Locale

class FuelAdapter(
    private val context: Context
) : SectioningAdapter() {
    /**
     * Both listeners may be null; with none set a tap does nothing, and a long press is still
     * consumed.
     */
    private var onItemClick: ((FuelData) -> Unit)? = null
    private var onItemLongClick: ((FuelData) -> Unit)? = null
    /**
     * Read once when the adapter is created: 0 divides by this entry's volume and any other value
     * by the next entry's, so a changed setting applies only to a new adapter.
     */
    private val unitMode = PreferenceStore.formula

    private val sectionKeys: MutableList<String> = mutableListOf()
    private val sections: MutableMap<String, FuelSection> = hashMapOf()
    /**
     * The flat list in the order given; sections index into it and binding uses the neighbouring
     * position for distance, so this order matters.
     */
    private var items: MutableList<FuelData> = mutableListOf()

    private inner class FuelSection {
        var title: String? = null
        // Positions in the adapter's items list, not the records themselves.
        var items: ArrayList<Int> = arrayListOf()
            private set
    }

    private fun handleItemClick(item: FuelData, v: View) {
        onItemClick?.invoke(item)
    }

    private fun handleItemLongClick(item: FuelData, v: View): Boolean {
        onItemLongClick?.invoke(item)
        return true
    }

    fun setOnItemClickListener(listener: ((FuelData) -> Unit)?) {
        onItemClick = listener
    }

    /**
     * Sections must be rebuilt whenever items changes, because their stored positions would
     * otherwise point at the wrong records.
     */
    fun setItems(list: List<FuelData>) {
        val diff = DiffUtil.calculateDiff(
            ListDiffCallback(items, list)
        )
        diff.dispatchUpdatesTo(this)

        items.clear()
        items.addAll(list)

        sectionKeys.clear()
        sections.clear()
        // The key is the first four characters of date, so 2023-05-14 goes under 2023, and a
        // record with no date goes under an empty key. Sections keep the order in which their year
        // is first met, and each holds indices in list order.
        items.forEachIndexed { index, data ->
            val year = data.date?.substring(0, 4) ?: ""
            val section: FuelSection
            if (year in sectionKeys) {
                section = sections[year] ?: FuelSection().apply {
                    this.title = year
                }
            } else {
                section = FuelSection().apply {
                    this.title = year
                }
                sectionKeys.add(year)
            }

            section.items.add(index)
            sections[year] = section
        }

        notifyAllSectionsDataSetChanged()
    }

    fun setOnItemLongClickListener(listener: ((FuelData) -> Unit)?) {
        onItemLongClick = listener
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup, headerType: Int): app.ui.viewholder.HeaderViewHolder {
        return app.ui.viewholder.HeaderViewHolder(parent)
    }

    override fun getNumberOfSections(): Int {
        return sectionKeys.size
    }

    override fun doesSectionHaveFooter(section: Int): Boolean {
        return false
    }

    override fun doesSectionHaveHeader(section: Int): Boolean {
        return true
    }

    override fun getNumberOfItemsInSection(section: Int): Int {
        return sections[sectionKeys[section]]?.items?.size ?: 0
    }

    override fun onBindHeaderViewHolder(viewHolder: SectioningAdapter.HeaderViewHolder, sectionIndex: Int, headerType: Int) {
        val section = sections[sectionKeys[sectionIndex]] ?: return
        (viewHolder as? app.ui.viewholder.HeaderViewHolder)?.headerText?.text =
            context.getString(R.string.header_year, section.title)
    }

    override fun onBindItemViewHolder(viewHolder: SectioningAdapter.ItemViewHolder, sectionIndex: Int, index: Int, itemType: Int) {
        val section = sections[sectionKeys[sectionIndex]] ?: return
        // Maps the row within its section to a position in items, then to the record.
        val indexToBind = section.items[index]
        val item = items[indexToBind]

        val km = item.km ?: 0f
        val volume = item.volume ?: 0f
        val category = item.category ?: ""
        val date = item.date
        val dollar = item.dollar ?: 0

        // An empty category marks a battery record, which changes the station icon, name, colours,
        // units and icons below.
        val isBattery = category.isEmpty()
        val nextItemVolume: Float
        val diffKm: Float
        // With the list newest first, the following entry is the previous reading: km 1250 after
        // 1000 gives diffKm 250, and with volume 5 that shows 50.0. The last entry has nothing to
        // compare with, so distance is 0, and it shows 0.
        if (indexToBind != items.size - 1) {
            val nextItem = items[indexToBind + 1]

            val nextItemKm = nextItem.km ?: 0f
            nextItemVolume = nextItem.volume ?: 0f
            diffKm = km - nextItemKm
        } else {
            nextItemVolume = 0f
            diffKm = 0f
        }
        // Distance divided by this entry's or the next entry's volume, depending on the formula setting, rounded to two decimals.
        // A missing or zero volume shows 0.
        val divisor = if (unitMode == 0) volume else nextItemVolume
        val kmplOrAphValue =
            if (divisor == 0f) 0.0 else Math.round(diffKm / divisor * 100.0) / 100.0

        // Checks run top down, so a battery record never reaches the text tests; a category
        // containing that marker picks one station icon, and any other category picks the other.
        val gasStationDrawableName = when {
            isBattery -> {
                "ic_battery"
            }
            category.contains("(台塑)") -> {
                "ic_gas_station_fpc"
            }
            else -> {
                "ic_gas_station_cpc"
            }
        }
        // Order matters: a category containing both 98 and 95 is shown as 98. Battery rows reuse
        // the 98 background and colour but keep their own name.
        val (nameId, bgId, tintId) = when {
            isBattery -> {
                Triple(R.string.battery_station, R.drawable.bg_fuel_98, R.color.fuel98Foreground)
            }
            category.contains("98") -> {
                Triple(R.string.fuel_98_abbr, R.drawable.bg_fuel_98, R.color.fuel98Foreground)
            }
            category.contains("95") -> {
                Triple(R.string.fuel_95_abbr, R.drawable.bg_fuel_95, R.color.fuel95Foreground)
            }
            category.contains("92") -> {
                Triple(R.string.fuel_92_abbr, R.drawable.bg_fuel_92, R.color.fuel92Foreground)
            }
            else -> {
                Triple(R.string.fuel_sd_abbr, R.drawable.bg_fuel_sd, R.color.fuelSDForeground)
            }
        }

        // Values are computed before the holder cast; a holder of another type gets nothing bound.
        val itemHolder = viewHolder as? FuelViewHolder ?: return
        // The drawable is looked up by its resource name through DrawableUtils.
        itemHolder.gasStationIcon.setImageResource(
            DrawableUtils.getDrawableId(context, gasStationDrawableName)
        )
        itemHolder.gasType.also {
            it.setText(nameId)
            it.setTextColor(ContextCompat.getColor(it.context, tintId))
            it.setBackgroundResource(bgId)
        }

        // DateTime.parse expects ISO-8601 text and throws otherwise. Only month and day are shown
        // because the year is in the header; an entry without a date shows none.
        val dateObject = date?.let { DateTime.parse(it) }
        itemHolder.date.text = if (dateObject == null) "" else
            String.format(
                Locale.getDefault(),
                "%02d-%02d",
                dateObject.monthOfYear,
                dateObject.dayOfMonth
            )

        itemHolder.expense.text = dollar.formatPriceWithUnit(context)
        itemHolder.liter.text = volume.formatFloat()
        itemHolder.kmpl.text = kmplOrAphValue.formatDouble()
        itemHolder.diffKm.text = diffKm.formatFloat()
        itemHolder.km.text = km.formatFloat()

        // Battery rows show charge units and battery icons, and all other rows show litre and
        // km-per-litre units.
        if (isBattery) {
            itemHolder.kmplUnit.text = context.getString(R.string.kmpah)
            itemHolder.literUnit.text = context.getString(R.string.ah)
            itemHolder.kmplIcon.setImageResource(R.drawable.ic_cat_engine)
            itemHolder.literIcon.setImageResource(R.drawable.ic_cat_battery)
        } else {
            itemHolder.kmplUnit.text = context.getString(R.string.kmpl)
            itemHolder.literUnit.text = context.getString(R.string.liter)
            itemHolder.kmplIcon.setImageResource(R.drawable.ic_cat_engine_oil)
            itemHolder.literIcon.setImageResource(R.drawable.ic_cat_gas_station)
        }

        // Set on every bind so a recycled holder reports the record it currently shows.
        itemHolder.itemView.setOnClickListener { v -> handleItemClick(item, v) }
        itemHolder.itemView.setOnLongClickListener { v -> handleItemLongClick(item, v) }
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, itemType: Int): SectioningAdapter.ItemViewHolder {
        return FuelViewHolder(parent)
    }
}
