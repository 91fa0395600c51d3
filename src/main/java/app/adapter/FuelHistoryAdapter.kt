/*
 * Shows fuel and charging log rows from a cursor in a list with sticky headers, grouped by year.
 * The init block walks the whole cursor once. It builds sectionKeys in order of first appearance
 * and one Section per year holding raw cursor positions. SectioningAdapter then asks for counts
 * and binds headers and items by section and item index, and these are mapped back to cursor
 * positions. Each item bind moves the shared cursor, reads the row and peeks at the following row
 * to get the distance and a distance-per-volume figure. The caller sets the click listeners, which
 * receive the cursor position.
 */
package app.adapter

import android.content.Context
import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.holders.FuelLogViewHolder
import app.holders.StickyHeaderViewHolder
import app.util.CursorUtils
import app.util2.DisplayUtils
import app.util2.DrawableUtils
import com.DalmeVia.ScooterHelper.R
import org.joda.time.DateTime
import org.zakariya.stickyheaders.SectioningAdapter
import app.util.formatPriceWithUnit
import prefs.PreferenceStore
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

class FuelHistoryAdapter(
    private val context: Context,
    private val cursor: Cursor
) : SectioningAdapter() {

    /**
     * This is read once at construction, so a later change to the "formula" preference only shows
     * in a new adapter.
     */
    private val formulaMode = PreferenceStore.getInt("formula")
    /**
     * These are years in the order first met while walking the cursor; section indexes from
     * SectioningAdapter index into this list.
     */
    private val sectionKeys = ArrayList<String>()
    private val sections = HashMap<String, Section>()

    /**
     * Both listeners receive the absolute cursor position of the row, not the section or item
     * index.
     */
    var itemClickListener: ((Int) -> Unit)? = null
    var itemLongClickListener: ((Int) -> Unit)? = null

    init {
        sectionKeys.clear()
        sections.clear()
        // Group cursor positions by the year part of each entry's date
        cursor.moveToPosition(-1)
        while (cursor.moveToNext()) {
            val date = CursorUtils.getStringValue(cursor, "date")
            // The date string must start with four year digits, which become the section key; a
            // string shorter than four characters makes substring throw.
            val year = date.substring(0, 4)
            // Rows of one year need not be adjacent: a repeated year appends to its existing
            // section, so positions inside a section stay in cursor order.
            if (sectionKeys.contains(year)) {
                val section = sections[year] ?: Section().also { it.date = year }
                section.positions.add(cursor.position)
                sections[year] = section
            } else {
                sectionKeys.add(year)
                val section = Section()
                section.date = year
                section.positions.add(cursor.position)
                sections[year] = section
            }
        }
    }

    private fun onItemClick(position: Int, view: View) {
        itemClickListener?.invoke(position)
    }

    private fun onItemLongClick(position: Int, view: View): Boolean {
        itemLongClickListener?.invoke(position)
        // Returning true marks the long press as handled, so no ordinary click is delivered after
        // it.
        return true
    }

    override fun onBindHeaderViewHolder(viewHolder: SectioningAdapter.HeaderViewHolder, sectionIndex: Int, headerType: Int) {
        val section = sections[sectionKeys[sectionIndex]] ?: return
        (viewHolder as? StickyHeaderViewHolder)?.headerText?.text =
            context.getString(R.string.header_year, section.date)
    }

    override fun onBindItemViewHolder(viewHolder: SectioningAdapter.ItemViewHolder, sectionIndex: Int, itemIndex: Int, itemType: Int) {
        val section = sections[sectionKeys[sectionIndex]] ?: return
        // This turns the item index within the year back into an absolute cursor position.
        val position = section.positions[itemIndex]
        cursor.moveToPosition(position)

        val km = CursorUtils.getFloatValue(cursor, "km")
        val liter = CursorUtils.getFloatValue(cursor, "volume")
        val fuelCategory = CursorUtils.getStringValue(cursor, "category")
        val date = CursorUtils.getStringValue(cursor, "date")
        val expense = CursorUtils.getIntValue(cursor, "dollar")

        // The last row has no following row, so its distance stays 0 and kmpl comes out as 0 under
        // either formula.
        val isLastItem = cursor.position == cursor.count - 1
        var diffKm = 0f
        val prevLiter: Float
        if (!isLastItem) {
            // This peeks at the following row's km and volume, then moves back so the cursor
            // points at this item again.
            cursor.moveToNext()
            val prevKm = CursorUtils.getFloatValue(cursor, "km")
            prevLiter = CursorUtils.getFloatValue(cursor, "volume")
            cursor.moveToPrevious()
            diffKm = km - prevKm
        } else {
            prevLiter = 0f
        }

        // Formula 0 divides by this entry's volume, any other value by the next row's volume. For
        // example, km 1200, next km 1000 and 6 litres gives 200 / 6 = 33.333, which rounds to
        // 33.33. A zero volume shows 0.
        val denominator = if (formulaMode == 0) liter else prevLiter
        val kmpl = if (denominator == 0f) 0.0 else Math.round((diffKm / denominator) * 100.0).toDouble() / 100.0

        // An empty category marks a battery charge. It picks the battery station icon, hides the
        // grade icon and switches the units and icon to the Ah ones.
        val isBattery = fuelCategory.isEmpty()
        val gasStationRes = when {
            isBattery -> "ic_battery"
            // Categories containing this text get the fpc station icon; every other fuel category
            // gets the cpc one.
            fuelCategory.contains("(\u53f0\u5851)") -> "ic_gas_station_fpc"
            else -> "ic_gas_station_cpc"
        }
        val gasTypeRes = when {
            isBattery -> ""
            // The grades are tested in the order 98, 95, 92, so a category containing several of
            // them takes the first match; anything else gets the super/diesel icon.
            fuelCategory.contains("98") -> "ic_fuel_98"
            fuelCategory.contains("95") -> "ic_fuel_95"
            fuelCategory.contains("92") -> "ic_fuel_92"
            else -> "ic_fuel_super_diesel"
        }

        (viewHolder as? FuelLogViewHolder)?.run {
            gasStationIcon.setImageResource(DrawableUtils.getDrawableId(context, gasStationRes))
            if (gasTypeRes.isEmpty()) {
                gasTypeIcon.visibility = View.GONE
            } else {
                gasTypeIcon.visibility = View.VISIBLE
                gasTypeIcon.setImageResource(DrawableUtils.getDrawableId(context, gasTypeRes))
            }
            // Only month and day are shown, because the section header already carries the year.
            val dt = DateTime.parse(date)
            this.date.text =
                String.format(Locale.getDefault(), "%02d-%02d", dt.monthOfYear, dt.dayOfMonth)
            this.expense.text = formatPriceWithUnit(expense.toFloat(), context)
            this.liter.text = DisplayUtils.formatFloat(liter)
            this.kmpl.text = DisplayUtils.formatDouble(kmpl)
            this.diffKm.text = DisplayUtils.formatFloat(diffKm)
            this.km.text = DisplayUtils.formatFloat(km)
            if (isBattery) {
                this.kmplUnit.text = context.getString(R.string.kmpah)
                this.literUnit.text = context.getString(R.string.ah)
                this.literIcon.setImageResource(R.drawable.ic_cat_battery)
            } else {
                this.kmplUnit.text = context.getString(R.string.kmpl)
                this.literUnit.text = context.getString(R.string.liter)
                this.literIcon.setImageResource(R.drawable.ic_cat_gas_station)
            }

            // The position captured here is the cursor position computed for this bind, not the
            // adapter position.
            itemView.setOnClickListener { onItemClick(position, it) }
            itemView.setOnLongClickListener { onItemLongClick(position, it) }
            // The divider is hidden on the final item of each year, so no divider sits directly
            // above the next year's header.
            divider.visibility =
                if (itemIndex >= getNumberOfItemsInSection(sectionIndex) - 1) View.GONE else View.VISIBLE
        }
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup, headerType: Int): StickyHeaderViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_header, parent, false)
        return StickyHeaderViewHolder(view)
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, itemType: Int): SectioningAdapter.ItemViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_fuel, parent, false)
        return FuelLogViewHolder(view)
    }

    /**
     * This returns 0 for a key without a section, although init creates one for every key.
     */
    override fun getNumberOfItemsInSection(section: Int): Int {
        return sections[sectionKeys[section]]?.positions?.size ?: 0
    }

    override fun getNumberOfSections(): Int = sectionKeys.size

    /**
     * Every year section gets a header and none gets a footer.
     */
    override fun doesSectionHaveFooter(sectionIndex: Int): Boolean = false

    override fun doesSectionHaveHeader(sectionIndex: Int): Boolean = true

    /**
     * Holds one year's label and the cursor positions of its rows, in cursor order.
     */
    private inner class Section {
        var date: String? = null
        val positions = ArrayList<Int>()
    }
}
