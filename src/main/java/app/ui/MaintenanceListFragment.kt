/*
 * Shows maintenance records for the selected scooter, narrowed to one category chosen through a
 * picker opened from the options menu. setupList restores the saved category, installs the adapter
 * and then observes the view model's records. Every emission and every picker choice goes through
 * filterRecords, which hands the filtered list to the adapter and shows or hides the empty view.
 * applyCategory is the one place that changes categoryKey, categoryTitle, categoryUuid and
 * categoryIcon; it saves the choice to PreferenceStore and refreshes the menu item. Taps open the
 * editor, and long presses offer edit or delete.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.adapters.MaintenanceAdapter
import app.binding.MaintenanceBinding
import app.data.MaintenanceData
import app.picker.CategoryPickerFragment
import app.util2.DrawableUtils
import app.util2.PreferenceStore
import com.DalmeVia.ScooterHelper.R
import com.DalmeVia.ScooterHelper.model.CategoryItem
import org.zakariya.stickyheaders.StickyHeaderLayoutManager

class MaintenanceListFragment : BaseFragment() {
    /**
     * Assigned in onCreateView; reading it earlier throws.
     */
    private lateinit var binding: MaintenanceBinding
    /**
     * Null until onCreateOptionsMenu runs; updateMenuTitle skips while it is null.
     */
    private var menu: Menu? = null

    /**
     * The list always starts with the synthetic all-categories entry, followed by the view model's
     * categories. It is lazy because getString and viewModel need the fragment to be
     * attached.
     */
    private val categories: List<CategoryItem> by lazy {
        listOf(
            CategoryItem(getString(R.string.all_categories), "ic_cat_all").also {
                // A fixed uuid lets selectDefaultCategory find this entry again from the saved
                // preference.
                it.uuid = "850f5b52-fea8-4f17-afdb-24fb4aba0000"
            },
            *viewModel.categories.toTypedArray()
        )
    }

    /**
     * Built on first use and given the same categories list as the adapter.
     */
    private val categoryPicker: CategoryPickerFragment by lazy {
        CategoryPickerFragment().apply {
            categories = this@MaintenanceListFragment.categories
            // Selecting a category re-filters the data already loaded. If nothing has loaded yet,
            // an empty list is used.
            onItemClick = { categoryItem, _ ->
                applyCategory(categoryItem)
                filterRecords(viewModel.maintenanceLiveData.value ?: listOf())
            }
        }
    }

    /**
     * Both views are reached through binding, so these getters work only after onCreateView.
     */
    private val noDataLayout: LinearLayout
        get() = binding.noDataContainer.noDataLayout

    private val recyclerView: RecyclerView
        get() = binding.recyclerViewContainer.recyclerView

    /**
     * The dialog only asks the view model to delete. This fragment refilters the list only from
     * the observer set in setupList or after a category pick.
     */
    private fun confirmDelete(record: MaintenanceData) {
        activity?.let {
            if (it.isFinishing) return
            AlertDialog.Builder(it)
                .setTitle(R.string.delete)
                .setMessage(R.string.delete_msg_record)
                .setPositiveButton(R.string.delete) { _, _ ->
                    viewModel.deleteMaintenanceData(record)
                }
                .setNegativeButton(R.string.btn_cancel, null)
                .show()
        }
    }

    /**
     * The first() fallback cannot throw because categories always contains the all-categories
     * entry.
     */
    private fun selectDefaultCategory() {
        // The saved value may be a uuid or a key, since applyCategory stores either one.
        val targetCategory = PreferenceStore.instance.selectedCategory
        // Match the saved category by uuid, then key, then icon; fall back to the first one
        val categoryItem = categories.find { it.uuid == targetCategory }
            ?: categories.find { it.key == targetCategory }
            ?: categories.find { it.icon == targetCategory }
            ?: categories.first()

        applyCategory(categoryItem)
    }

    /**
     * A null uuid or icon becomes "", so later checks only need isNotEmpty and the string
     * comparison. The saved preference is the key, or the uuid when the key is empty.
     */
    private fun applyCategory(item: CategoryItem) {
        categoryKey = item.key
        categoryTitle = item.title
        categoryUuid = item.uuid ?: ""
        categoryIcon = item.icon ?: ""
        // Update preference store
        PreferenceStore.instance.selectedCategory =
            categoryKey.ifEmpty { categoryUuid }
        // This does nothing while menu is null. onCreateOptionsMenu calls it again once the menu
        // exists.
        updateMenuTitle()
    }

    private fun filterRecords(records: List<MaintenanceData>) {
        // Every branch keeps a record only if its scooter equals the selected scooter name
        // exactly.
        val scooterName = PreferenceStore.instance.selectedScooterName
        // The all-categories entry is identified by its icon name, not its key. It still limits
        // records to the selected scooter.
        val filteredList = if ("ic_cat_all" == categoryIcon) {
            records.filter {
                it.scooter == scooterName
            }
        } else {
            // A uuid takes priority over the key. The key is only compared when the selected item
            // has no uuid.
            if (categoryUuid.isNotEmpty()) {
                // For example, with uuid "u1" selected, a record whose key matches but whose
                // categoryUuid is "u2" is left out.
                records.filter {
                    it.scooter == scooterName && it.categoryUuid == categoryUuid
                }
            } else { // No uuid: match by category key
                records.filter {
                    it.scooter == scooterName && it.category == categoryKey
                }
            }
        }
        (recyclerView.adapter as? MaintenanceAdapter)?.apply {
            // Only a MaintenanceAdapter receives the list; with any other adapter the list is
            // dropped, though the empty view still updates.
            items = filteredList
        }
        // The empty-state view shows whenever the filter leaves no records, even if other records
        // exist.
        noDataLayout.visibility = if (filteredList.isNotEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Position 0 of the edit array opens the editor; any other choice asks to confirm deletion.
     */
    private fun showEditOptions(record: MaintenanceData) {
        activity?.let {
            if (it.isFinishing) return
            AlertDialog.Builder(it)
                .setItems(R.array.edit) { _, which ->
                    if (which == 0) openEditor(record) else confirmDelete(record)
                }
                .show()
        }
    }

    /**
     * Request code 15 is used when editing an existing record; the add button uses 11 and passes
     * no record.
     */
    private fun openEditor(record: MaintenanceData) {
        // The editor receives the current category key and uuid along with the record.
        replaceFragment(RecordFragment.Factory.newInstance(record, categoryKey, categoryUuid), 15)
    }

    private fun setupList() {
        setHeaderTitle(R.string.menu_maintenance)
        // This must run before the observer is registered, so the first filterRecords call already
        // uses the saved category.
        selectDefaultCategory()
        // The adapter gets the same categories list, with the all-categories entry at index 0.
        recyclerView.apply {
            layoutManager = StickyHeaderLayoutManager()
            adapter = MaintenanceAdapter(context, categories).apply {
                onItemClickListener = { openEditor(it) }
                onItemLongClickListener = { showEditOptions(it) }
            }
            addOnScrollListener(ScrollHideListener(binding.fab))
        }
        // The observer is tied to the view lifecycle, so observation stops when the view is
        // destroyed and a new view registers its own observer.
        viewModel.maintenanceLiveData.observe(viewLifecycleOwner) {
            filterRecords(it)
        }
        binding.fab.setOnClickListener {
            replaceFragment(RecordFragment.Factory.newInstance(), 11)
        }
    }

    private fun updateMenuTitle() {
        // Looks up the category item each time, so it follows whichever menu was created last.
        menu?.findItem(R.id.category)?.apply {
            title = categoryTitle
            icon = DrawableUtils.getDrawable(context, categoryIcon)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The menu reference lets later category changes update the item's title and icon.
        this.menu = menu
        // Applies a category chosen before the menu existed, such as the one restored in
        // setupList.
        updateMenuTitle()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = MaintenanceBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.category -> {
                // showIfNotAdded is given a null manager when the fragment has no activity.
                categoryPicker.showIfNotAdded(activity?.supportFragmentManager)
            }
        }
        // The super result is returned even for the category item.
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The list is set up only once the view exists, because it reads binding and
        // viewLifecycleOwner.
        setupList()
    }
}
