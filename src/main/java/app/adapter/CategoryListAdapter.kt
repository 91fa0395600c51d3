/*
 * Builds its sections once, in the constructor, by walking the whole cursor: each row's date text
 * gives a four-character year key, and each section stores the cursor positions of its rows.
 * Binding a row moves the shared cursor to the stored position and reads that row's columns, so
 * the cursor must stay open and unchanged for the adapter's lifetime. Category details come from
 * the categories list, matched by uuid first and then by key.
 */
package app.adapter

import android.content.Context
import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.holders.ExpenseViewHolder
import app.holders.SectionHeaderViewHolder
import app.util.CursorUtils
import app.util2.DisplayUtils
import app.util2.DrawableUtils
import app.util.formatPriceWithUnit
import com.DalmeVia.ScooterHelper.R
import com.DalmeVia.ScooterHelper.model.CategoryItem
import org.joda.time.DateTime
import org.zakariya.stickyheaders.SectioningAdapter
import java.util.Locale

/**
 * Maintenance records grouped into one section per year, in the order years first appear in the
 * cursor. Each row shows its category (name and icon from categories), date, cost and km; clicks
 * report the row's cursor position.
 */
class CategoryListAdapter(
    private val context: Context,
    private val cursor: Cursor,
    private val categories: List<CategoryItem>
) : SectioningAdapter() {

    /**
     * Year keys in first-seen order; a key's index here is its section index.
     */
    private val sectionKeys = ArrayList<String>()
    /**
     * Maps each year key to its cursor positions in cursor order; rows dated 2023-05-01,
     * 2022-03-02 and 2023-01-09 give "2023" to [0, 2] and "2022" to [1].
     */
    private val sections = HashMap<String, ArrayList<Int>>()
    private var onItemClick: ((Int) -> Unit)? = null
    private var onItemLongPress: ((Int) -> Unit)? = null

    init {
        // Rewinds to before the first row so moveToNext visits every row, wherever the cursor was
        // left.
        cursor.moveToPosition(-1)
        while (cursor.moveToNext()) {
            // The key is the first four characters of the date text, for example "2023" from
            // "2023-05-14".
            val year = CursorUtils.getStringValue(cursor, "date").take(4)
            if (!sectionKeys.contains(year)) sectionKeys.add(year)
            sections.getOrPut(year) { ArrayList() }.add(cursor.position)
        }
    }

    fun setOnItemClick(listener: (Int) -> Unit) {
        onItemClick = listener
    }

    fun setOnItemLongPress(listener: (Int) -> Unit) {
        onItemLongPress = listener
    }

    override fun getNumberOfSections(): Int = sectionKeys.size

    /**
     * Returns 0 if a key has no list, though the constructor creates a list for every key it adds.
     */
    override fun getNumberOfItemsInSection(sectionIndex: Int): Int = sections[sectionKeys[sectionIndex]]?.size ?: 0

    override fun doesSectionHaveHeader(sectionIndex: Int): Boolean = true

    override fun doesSectionHaveFooter(sectionIndex: Int): Boolean = false

    override fun onCreateHeaderViewHolder(parent: ViewGroup, headerUserType: Int): SectioningAdapter.HeaderViewHolder =
        SectionHeaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_header, parent, false))

    override fun onCreateItemViewHolder(parent: ViewGroup, itemUserType: Int): SectioningAdapter.ItemViewHolder =
        ExpenseViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_maintenance, parent, false))

    /**
     * The header shows the header_year string filled in with the section's year key.
     */
    override fun onBindHeaderViewHolder(viewHolder: SectioningAdapter.HeaderViewHolder, sectionIndex: Int, headerUserType: Int) {
        (viewHolder as? SectionHeaderViewHolder)?.headerText?.text = context.getString(R.string.header_year, sectionKeys[sectionIndex])
    }

    override fun onBindItemViewHolder(viewHolder: SectioningAdapter.ItemViewHolder, sectionIndex: Int, itemIndex: Int, itemUserType: Int) {
        // Turns the section and item indexes into the row's cursor position; the click listeners
        // below report this position, not the index within the section.
        val position = sections[sectionKeys[sectionIndex]]?.get(itemIndex) ?: return
        cursor.moveToPosition(position)
        val categoryName = CursorUtils.getStringValue(cursor, "category")
        val categoryUuid = CursorUtils.getStringValue(cursor, "category_uuid")
        val date = CursorUtils.getStringValue(cursor, "date")
        // The uuid is tried only when the row has one; otherwise, or when no uuid matches, the
        // row's category column is compared with each item's key.
        val category = categories.firstOrNull { !categoryUuid.isNullOrEmpty() && it.uuid == categoryUuid }
            ?: categories.firstOrNull { it.key == categoryName }
        (viewHolder as? ExpenseViewHolder)?.run {
            // With no matching category, the raw category column text and the ic_cat_other icon
            // are shown.
            this.category.text = category?.title ?: categoryName
            categoryIcon.setImageResource(DrawableUtils.getDrawableId(context, category?.icon ?: "ic_cat_other"))
            // Only month and day are shown; the year is in the section header.
            val dt = DateTime.parse(date)
            this.date.text = String.format(Locale.getDefault(), "%02d-%02d", dt.monthOfYear, dt.dayOfMonth)
            cost.text = formatPriceWithUnit(CursorUtils.getIntValue(cursor, "dollar").toFloat(), context)
            km.text = DisplayUtils.formatFloat(CursorUtils.getFloatValue(cursor, "km"))
            itemView.setOnClickListener { onItemClick?.invoke(position) }
            // Returning true consumes the long press.
            itemView.setOnLongClickListener { onItemLongPress?.invoke(position); true }
            // Hides the divider under the section's last row; in a section of three rows, only
            // itemIndex 2 hides it.
            divider.visibility = if (itemIndex >= getNumberOfItemsInSection(sectionIndex) - 1) View.GONE else View.VISIBLE
        }
    }
}
