/*
 * Groups backup files into year sections for a sticky-header list and tracks a multi-selection
 * used by an action mode. The constructor reads the supplied list once and skips names without the
 * expected prefix. For the rest it derives a year and a display title from the name, then fills
 * sectionKeys and sections. Binding reads those two structures. Taps and long presses go through
 * handleItemClick, handleItemLongClick and toggleSelection, which keep selectedIds and the
 * checkboxes in step and call back to start, stop or refresh the action mode.
 */
package app.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import app.ui.viewholder.BackupViewHolder
import app.util2.DateUtils
import com.DalmeVia.ScooterHelper.R
import com.DalmeVia.ScooterHelper.model.BackupItem
import org.zakariya.stickyheaders.SectioningAdapter
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The host owns the action mode: this adapter only asks whether it is running and tells the host
 * to start it, stop it or refresh the selected count.
 */
class BackupAdapter(
    val context: Context,
    private val list: () -> List<BackupItem>,
    private val isActionModeStarted: () -> Boolean,
    private val onListItemClick: (String) -> Unit,
    private val startActionMode: () -> Unit,
    private val stopActionMode: () -> Unit,
    private val updateSelectedCount: () -> Unit
) : SectioningAdapter() {
    /**
     * Years in the order they are first met in the list; this order sets the section order, while
     * sections maps each year to its items.
     */
    private val sectionKeys: MutableList<String> = mutableListOf()
    private val sections: MutableMap<String, BackupSection> = hashMapOf()
    /**
     * Ids of the selected items, kept in the order they were picked; the host can read the set,
     * but only this adapter replaces it.
     */
    var selectedIds: MutableSet<String> = linkedSetOf()
        private set

    private val titleFormat by lazy {
        SimpleDateFormat(
            context.getString(R.string.date_format_backup_title),
            Locale.getDefault()
        )
    }
    private val parseFormat by lazy {
        SimpleDateFormat(DateUtils.FILE_TIMESTAMP_PATTERN, Locale.getDefault())
    }

    init {
        sectionKeys.clear()
        sections.clear()

        // The list supplier is called only here, so later changes to the source need a new
        // adapter.
        val items = list()
        items.forEach { item ->
            if (!item.name.startsWith("scooter-helper")) return@forEach
            // Characters 15..19 of the file name hold the year
            val year = item.name.substring(15, 19)

            // Falls back to the raw timestamp text when it cannot be parsed
            var title = item.name.substring(15)
            // parseFormat reads the text after the prefix with DateUtils.FILE_TIMESTAMP_PATTERN,
            // and titleFormat rewrites it with the localized backup title pattern; any exception
            // is swallowed.
            try {
                parseFormat.parse(title)?.let {
                    title = titleFormat.format(it)
                }
            } catch (_: Exception) {
            }
            item.title = title

            val section: BackupSection
            // The first item of a year creates its section and appends the year to sectionKeys,
            // and later items reuse the stored section; writing the section back each time keeps
            // both structures covering the same years.
            if (year in sectionKeys) {
                section = sections[year] ?: BackupSection().apply {
                    this.title = year
                }
            } else {
                section = BackupSection().apply {
                    this.title = year
                }
                sectionKeys.add(year)
            }

            section.items.add(item)
            sections[year] = section
        }
    }

    private inner class BackupSection {
        var title: String? = null
        var items: ArrayList<BackupItem> = arrayListOf()
            private set
    }

    private fun handleItemClick(item: BackupItem, holder: BackupViewHolder, v: View) {
        // Outside action mode a tap opens the item by id; inside it the same tap toggles the
        // item's selection instead.
        if (!isActionModeStarted()) {
            onListItemClick(item.id)
        } else {
            toggleSelection(holder, item.id)
        }
    }

    /**
     * A long press discards any earlier selection and starts a fresh one holding just this item;
     * the rows are bound again so their boxes show it. Returning true consumes the event so no
     * click follows.
     */
    private fun handleItemLongClick(holder: BackupViewHolder, item: BackupItem, v: View): Boolean {
        selectedIds.clear()
        notifyAllSectionsDataSetChanged()
        if (!isActionModeStarted()) startActionMode()
        toggleSelection(holder, item.id)
        return true
    }

    /**
     * Sets the checkbox on the holder directly instead of rebinding. For example, select A and
     * then tap A again: the set becomes empty, the count is refreshed and stopActionMode is
     * called.
     */
    private fun toggleSelection(holder: BackupViewHolder, id: String) {
        if (selectedIds.contains(id)) {
            selectedIds.remove(id)
            holder.checkBox.isChecked = false
        } else {
            selectedIds.add(id)
            holder.checkBox.isChecked = true
        }
        updateSelectedCount()

        if (selectedIds.isEmpty()) {
            stopActionMode()
        }
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup, viewType: Int): app.ui.viewholder.HeaderViewHolder {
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
        val headerHolder = viewHolder as? app.ui.viewholder.HeaderViewHolder ?: return
        val section = sections[sectionKeys[sectionIndex]] ?: return
        headerHolder.headerText.text =
            headerHolder.itemView.context.getString(R.string.header_year, section.title)
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, itemType: Int): SectioningAdapter.ItemViewHolder {
        return BackupViewHolder(parent)
    }

    override fun onBindItemViewHolder(viewHolder: SectioningAdapter.ItemViewHolder, sectionIndex: Int, index: Int, itemType: Int) {
        val itemHolder = viewHolder as? BackupViewHolder ?: return
        val sectionToBind = sections[sectionKeys[sectionIndex]] ?: return
        val item = sectionToBind.items[index]

        itemHolder.titleText.text = item.title
        itemHolder.descText.text = "${item.size / 1024}KB"

        // Checkbox state comes from selectedIds, so a rebind after notifyAllSectionsDataSetChanged
        // shows the current selection; outside action mode every box is hidden and cleared.
        if (!isActionModeStarted()) {
            itemHolder.checkBox.isChecked = false
            itemHolder.checkBox.visibility = View.GONE
        } else {
            itemHolder.checkBox.isChecked = item.id in selectedIds
            itemHolder.checkBox.visibility = View.VISIBLE
        }

        // Listeners are set on every bind because holders are recycled, so each one captures the
        // item now shown.
        itemHolder.itemView.setOnClickListener { v -> handleItemClick(item, itemHolder, v) }
        itemHolder.itemView.setOnLongClickListener { v -> handleItemLongClick(itemHolder, item, v) }
    }
}
