/*
 * Shows the maintenance records of the chosen scooter, filtered by one category, in a
 * sticky-header list with add, edit and delete actions. On setup it builds the category list,
 * restores the stored selection from AppPrefs, queries a cursor and binds it to a new
 * CategoryListAdapter. Picking a scooter, picking a category through the target-fragment dialog,
 * and deleting a record all follow one pattern: update the selection, close the current cursor,
 * query again and rebuild the adapter. The cursor and the database helper are kept for the life of
 * the fragment and closed in onDestroy.
 */
package com.DalmeVia.ScooterHelper.fragment

import views.ViewIds
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.adapter.CategoryListAdapter
import app.adapter.CircleImageTextViewAdapter
import app.database.ScooterDatabaseHelper
import app.dialog.CategoryPickerFragment
import app.util.AppPrefs
import app.util2.DrawableUtils
import com.DalmeVia.ScooterHelper.BaseActivity
import com.DalmeVia.ScooterHelper.MainActivity
import com.DalmeVia.ScooterHelper.R
import com.DalmeVia.ScooterHelper.model.CategoryItem
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.zakariya.stickyheaders.StickyHeaderLayoutManager

/**
 * Specified category page
 */
class MaintenanceFragment : BaseFragment() {

    /**
     * Holds the current query result. Each replacement closes the old cursor first, and both the
     * adapter and deleteMaintainRecord read from whichever cursor is held here.
     */
    private var cursor: Cursor? = null
    private var dbHelper: ScooterDatabaseHelper? = null
    private var pickerAdapter: CircleImageTextViewAdapter? = null
    /**
     * Key, uuid and icon of the selected entry. Only selectCategory writes them, and queryCursor
     * and openEditFragment read them to decide what to load or edit.
     */
    private var categoryName: String? = null
    private var categoryUuid: String? = null
    private var categoryIcon: String? = null

    /**
     * Holds entry 0 followed by the saved categories. Positions returned by the category picker
     * index into this list, so it must stay in the order the picker was given.
     */
    private val categoryItems = ArrayList<CategoryItem>()
    /**
     * The picker adapter shows this same list, so an index chosen in the dialog maps straight into
     * it.
     */
    private var scooterItems: List<CategoryItem> = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_maintenance, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Views are wired here rather than in onCreateView because initViews needs both the
        // activity and the inflated view.
        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The cursor and the helper live for the whole fragment, so they are released only here.
        cursor?.close()
        dbHelper?.close()
    }

    private fun initViews() {
        val activity = activity ?: return
        scooterItems = savedScooters
        dbHelper = ScooterDatabaseHelper(activity)
        pickerAdapter = CircleImageTextViewAdapter(activity, scooterItems)

        // Static categories
        val key = getString(R.string.all_categories)

        // Index 0 is always this synthetic "all" entry, ahead of the saved categories. It is
        // recognised later by its icon, not by this uuid. A rebuilt view starts the list afresh.
        var allEntry = CategoryItem(key, "ic_cat_all")
        allEntry.uuid = "850f5b52-fea8-4f17-afdb-24fb4aba0000"
        categoryItems.clear()
        categoryItems.add(allEntry)
        categoryItems.addAll(savedCategories)

        // Select category
        val name = AppPrefs.selectedCategory
        // The stored selection is tried against uuid, then key, then icon, and each pass takes the
        // first entry that matches. If no entry matches, nothing is selected and the category
        // fields keep their earlier values.
        var found = false
        for (i in categoryItems.indices) {
            if (name == categoryItems[i].uuid) {
                selectCategory(i)
                found = true
                break
            }
        }

        // selectCategory stores entries without a uuid by their key, so this pass finds them.
        if (!found) {
            // match by key
            for (i in categoryItems.indices) {
                if (name == categoryItems[i].key) {
                    selectCategory(i)
                    found = true
                    break
                }
            }
        }

        if (!found) {
            // match by icon
            for (i in categoryItems.indices) {
                if (name == categoryItems[i].icon) {
                    selectCategory(i)
                    found = true
                    break
                }
            }
        }

        // The tip appears at most once. The flag is set before the dialog opens, and only when the
        // chosen category has at least one record.
        cursor = queryCursor()
        cursor?.let {
            setupRecycler(it)
            if (!AppPrefs.isMaintenanceTipShown && it.count > 0) {
                AppPrefs.isMaintenanceTipShown = true
                showMaintenanceTip()
            }
        }

        // Scroll listener to control floating button
        requireView().findViewById<RecyclerView>(ViewIds.list).addOnScrollListener(ScrollHideListener(requireView().findViewById(ViewIds.fab)))

        // Set scooter icon
        BaseActivity.bindCategoryView(
            requireView().findViewById(ViewIds.scooterName),
            requireView().findViewById(ViewIds.scooterIcon),
            AppPrefs.selectedScooterName,
            AppPrefs.selectedScooterIcon
        )

        // Events
        requireView().findViewById<FloatingActionButton>(ViewIds.fab).setOnClickListener { view -> openAddFragment(view) }

        requireView().findViewById<LinearLayout>(ViewIds.scooterPicker)
            .setOnClickListener { view -> onPickerClick(view) }

        requireView().findViewById<LinearLayout>(ViewIds.categorySelector)
            .setOnClickListener { view -> onCategorySelectorClick(view) }
    }

    private fun selectCategory(position: Int) {
        // An empty list has nothing to show. Any other position must be a valid index into
        // categoryItems.
        if (categoryItems.size <= 0) {
            return
        }

        // Set the category name & icon
        val item = categoryItems[position]

        requireView().findViewById<TextView>(ViewIds.categoryTitle).text = item.title

        requireView().findViewById<ImageView>(ViewIds.categoryIcon).setImageResource(
            DrawableUtils.getDrawableId(context, item.icon)
        )

        // These three fields drive queryCursor. The stored value prefers the uuid and falls back
        // to the key: for example, uuid "" and key "k" stores "k", which initViews then matches in
        // its key pass.
        categoryName = item.key
        categoryUuid = item.uuid
        categoryIcon = item.icon

        // remember the selected category
        AppPrefs.selectedCategory = if (categoryUuid.isNullOrEmpty()) categoryName!! else categoryUuid!!
    }

    private fun queryCursor() : Cursor? {
        // The icon check comes first, so the all entry loads every record of the current scooter
        // even though it also carries a uuid. Otherwise a non-empty uuid wins over the name. The
        // result is null when dbHelper is unset.
        return if ("ic_cat_all" == categoryIcon)
            dbHelper?.queryMaintainForCurrentScooter()
        else{
            if (!categoryUuid.isNullOrEmpty())
                dbHelper?.queryMaintainByCategoryUuid(categoryUuid)
            else
                dbHelper?.queryMaintainByCategory(categoryName)
        }
    }

    private fun setupRecycler(cursor: Cursor) {
        val rvList = requireView().findViewById<RecyclerView>(ViewIds.list)
        rvList.setHasFixedSize(true)
        rvList.layoutManager = StickyHeaderLayoutManager()

        // A new adapter is built on every call, so each refresh replaces the whole list rather
        // than updating it in place.
        val adapter = CategoryListAdapter(rvList.context, cursor, categoryItems)
        // INVISIBLE rather than GONE keeps the empty view's layout space while records are shown.
        requireView().findViewById<LinearLayout>(ViewIds.emptyView).visibility = if (adapter.itemCount < 1) View.VISIBLE else View.INVISIBLE

        // The clicked position goes unchanged to openEditFragment, the same path the long-press
        // menu's edit choice takes.
        adapter.setOnItemClick { openEditFragment(it) }

        adapter.setOnItemLongPress { showItemMenu(it) }

        rvList.adapter = adapter
    }

    private fun openAddFragment(view: View) {
        val fragment = MaintenanceRecordFragment.newInstance()

        pushFragment(fragment, 11)
    }

    private fun openEditFragment(position: Int) {
        // The position is the adapter position from a click or from the long-press menu, and it is
        // passed along with the current category key and uuid.
        val fragment = MaintenanceRecordFragment.newInstanceForRecord(categoryName, categoryUuid, position)
        pushFragment(fragment, 16)
    }

    private fun onPickerClick(v: View) {
        // show scooters
        showScooterPicker()
    }

    private fun onCategorySelectorClick(view: View) {
        showCategoryDialog()
    }

    private fun showItemMenu(position: Int) {
        val activity = activity ?: return

        if (activity.isFinishing) return

        AlertDialog.Builder(activity)
            .setItems(R.array.edit
            ) { dialog, which -> onItemMenuChoice(position, dialog, which) }
            .show()
    }

    // edit or delete
    private fun onItemMenuChoice(position: Int, dialog: DialogInterface, which: Int) {
        // Item 0 of R.array.edit opens the editor. Any other choice goes to the delete
        // confirmation.
        if (which == 0)
            openEditFragment(position)
        else
            confirmDelete(position)
    }

    private fun confirmDelete(position: Int) {
        val activity = activity ?: return

        if (activity.isFinishing) return

        AlertDialog.Builder(activity)
            .setTitle(R.string.delete)
            .setMessage(R.string.delete_msg_garage)
            .setIcon(R.drawable.ic_delete_blue)
            .setPositiveButton(R.string.delete) { dialog, which ->
                deleteRecord(
                    position,
                    dialog,
                    which
                )
            }
            .setNegativeButton(R.string.btn_cancel, null)
            .show()
    }

    private fun deleteRecord(position: Int, dialog: DialogInterface, which: Int) {
        // The delete reads the row at position from the cursor still bound to the list, so it must
        // run before that cursor is closed and replaced below.
        dbHelper?.deleteMaintainRecord(cursor, position)

        // refresh
        cursor?.close()
        cursor = queryCursor()
        cursor?.let { setupRecycler(it) }
    }

    private fun showScooterPicker() {
        // mainActivity is used so that onScooterPicked receives a MainActivity for refreshDrawer.
        // The dialog is skipped when the activity is null or finishing.
        val activity = mainActivity ?: return
        if (activity.isFinishing) return

        AlertDialog.Builder(activity)
            .setAdapter(pickerAdapter
            ) { dialog, which ->
                onScooterPicked(activity, dialog, which)
            }
            .show()
    }

    private fun showCategoryDialog() {
        // select category to show
        val activity = activity ?: return

        if (activity.isFinishing) return

        val fragmentManager = activity.supportFragmentManager
        val fragment = CategoryPickerFragment.newInstance(categoryItems)
        // Request code 1111 routes the picker's result to the matching branch in onActivityResult.
        fragment.setTargetFragment(this, 1111)
        fragment.show(fragmentManager, CategoryPickerFragment::class.java.name)
    }

    private fun showMaintenanceTip() {
        val activity = activity ?: return

        if (activity.isFinishing) return

        val layout = LayoutInflater.from(activity).inflate(R.layout.dialog_custom, null)

        layout.findViewById<ImageView?>(R.id.iv_picture)?.setImageResource(R.drawable.bg_tip_maintenance)
        layout.findViewById<TextView?>(R.id.txt_title)?.setText(R.string.menu_category)
        layout.findViewById<TextView?>(R.id.txt_content)?.setText(R.string.dialog_tip_maintenance)
        AlertDialog.Builder(activity)
            .setView(layout)
            .setCancelable(true)
            .setPositiveButton(R.string.btn_ok, null)
            .show()
    }


    private fun onScooterPicked(
        activity: MainActivity,
        dialog: DialogInterface,
        which: Int
    ) {
        // Save the selected scooter
        val item = scooterItems[which]
        // The scooter's key and icon become the stored selection, and refreshDrawer gets true only
        // when the item's gasStation field equals "battery".
        AppPrefs.setSelectedScooter(item.key, item.icon)

        activity.refreshDrawer("battery" == item.gasStation)

        // select the current scooter
        dbHelper?.selectScooter(item.id)

        // The database selection above runs before the requery below, so a query that reads the
        // selected scooter sees the newly picked one. These views are looked up through the
        // activity rather than through this fragment's view.
        BaseActivity.bindCategoryView(
            activity.findViewById(ViewIds.scooterName),
            activity.findViewById(ViewIds.scooterIcon),
            item.key,
            item.icon
        )

        // refresh
        cursor?.close()
        cursor = queryCursor()
        cursor?.let { setupRecycler(it) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results without data, and any request code other than 1111, are ignored. A missing
        // category_position falls back to 0, the all entry.
        if (data == null) return
        if (requestCode == 1111) { // switch category
            val position = data.getIntExtra("category_position", 0)
            selectCategory(position)
            cursor?.close()
            cursor = queryCursor()
            cursor?.let { setupRecycler(it) }
        }
    }
}
