/*
 * Runs a screen for creating or editing one category, with a name field, a preview image and a
 * four-column grid of icons taken from the icons string array. After the activity is created,
 * loadCategories opens the database helper and queries the category rows. In edit mode it also
 * queries the maintain rows and prefills the name and icon from the category row at the stored
 * position. The menu drives everything after that: done checks the name against the category
 * cursor, then inserts a new row or updates the existing one, while trash deletes only a category
 * that no maintain row still names. Both cursors and the helper stay open until onDestroy.
 */
package com.DalmeVia.ScooterHelper.fragment

import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.database.ScooterDatabaseHelper
import app.util.CursorUtils
import app.util2.DrawableUtils
import app.util.ToastHelper

import com.DalmeVia.ScooterHelper.R
import com.DalmeVia.ScooterHelper.model.CategoryItem

import java.util.UUID

class CategoryEditorFragment : BaseFragment() {
    // Kept in the arguments, so a fragment the system rebuilds still edits the same category.
    private val editMode get() = arguments?.getBoolean("editMode") ?: false
    /**
     * Row index in the category cursor; newCategory stores no position, so it reads as 0 there.
     */
    private val position get() = arguments?.getInt("position") ?: 0
    /**
     * Icon resource name shown in the preview and saved with the category; the row's icon replaces
     * it in edit mode, and each grid tap replaces it again.
     */
    private var selectedIcon = "ic_cat_wheel"
    /**
     * Stays null for a new category; in edit mode it matches maintain rows and excuses the row's
     * own name in the duplicate check.
     */
    private var originalName: String? = null
    private lateinit var databaseHelper: ScooterDatabaseHelper
    private lateinit var categoryCursor: Cursor
    /**
     * Queried only in edit mode, so it stays null when creating.
     */
    private var originalCursor: Cursor? = null
    private lateinit var nameEditText: EditText
    private lateinit var categoryImageView: ImageView
    private lateinit var recyclerView: RecyclerView
    private lateinit var categoryList: ArrayList<CategoryItem>

    /**
     * Must run after onCreateView, because it writes to the name field, the preview and the grid.
     */
    private fun loadCategories() {
        val activity = hostActivity
        databaseHelper = ScooterDatabaseHelper(activity)
        categoryCursor = databaseHelper.queryCategories()
        if (editMode) {
            originalCursor = databaseHelper.queryAllMaintain()
            categoryCursor.moveToPosition(position)
            originalName = CursorUtils.getStringValue(categoryCursor, "category")
            selectedIcon = CursorUtils.getStringValue(categoryCursor, "icon")
            nameEditText.setText(originalName)
        }

        // List all icons and find the selected one
        var selectedPosition = -1
        categoryList = ArrayList()
        val names = resources.getStringArray(R.array.icons)
        for (i in names.indices) {
            categoryList.add(CategoryItem("", names[i]))
            if (selectedIcon == names[i]) {
                // An icon missing from the array leaves selectedPosition at -1, which is handed to
                // the adapter unchanged.
                selectedPosition = i
            }
        }
        updateIcon()
        context?.let { ctx ->
            recyclerView.layoutManager = GridLayoutManager(ctx, 4)
            // The callback receives the tapped grid index (this lambda parameter shadows the
            // position property), copies that item's icon into selectedIcon and refreshes the
            // preview.
            val adapter = CategoryListFragment.CategoryAdapter(null, ctx, categoryList, selectedPosition) { position ->
                selectedIcon = categoryList[position].icon!!
                updateIcon()
            }
            recyclerView.adapter = adapter
        }
    }

    /**
     * Exact, case-sensitive match against every category row; when editing Brakes, the name Brakes
     * passes, but an existing Tires fails.
     */
    private fun isNameTaken(newName: String): Boolean {
        // Rewinds before row 0, so the scan is complete wherever earlier reads left the cursor.
        categoryCursor.moveToPosition(-1)
        while (categoryCursor.moveToNext()) {
            val existingName = CursorUtils.getStringValue(categoryCursor, "category")
            val isTaken = if (editMode) {
                newName == existingName && newName != originalName
            } else {
                newName == existingName
            }
            if (isTaken) {
                return true
            }
        }
        return false
    }

    private fun showDeleteDialog() {
        val activity = hostActivity ?: return
        if (activity.isFinishing()) {
            return
        }

        AlertDialog.Builder(activity)
                .setTitle(R.string.delete)
                .setMessage(R.string.delete_msg_category)
                .setIcon(R.drawable.ic_delete_blue)
                .setPositiveButton(R.string.delete) { dialog, which ->
                    var isInUse = false
                    // With a null cursor, as when creating, isInUse stays false.
                    originalCursor?.let { cursor ->
                        cursor.moveToPosition(-1)
                        while (cursor.moveToNext()) {
                            val category = CursorUtils.getStringValue(cursor, "category")
                            if (category == originalName) {
                                isInUse = true
                                break
                            }
                        }
                    }

                    // Refusing here keeps every maintain row pointing at a category that still
                    // exists.
                    if (isInUse) {
                        ToastHelper.showToast(context, R.string.delete_error_msg)
                    } else {
                        databaseHelper.deleteCategory(categoryCursor, position)
                        refreshMainScreen()
                    }
                }
                .setNegativeButton(R.string.btn_cancel, null)
                .show()
    }

    private fun saveCategory() {
        val newName = nameEditText.getText().toString()
        // Only the empty string is rejected; whitespace-only names go through to the duplicate
        // check.
        if (newName.isEmpty()) {
            ToastHelper.showToast(context, R.string.empty_msg_name)
            nameEditText.error = getString(R.string.empty_msg_name)
            return
        }

        if (isNameTaken(newName)) {
            ToastHelper.showToast(context, R.string.already_exist)
            nameEditText.error = getString(R.string.already_exist)
            return
        }

        // Maintain rows are matched on originalName and given the new name, then the category row
        // at position gets the new name and icon.
        if (editMode) {
            renameCategoryItems(newName)
            databaseHelper.updateCategory(categoryCursor, position, newName, selectedIcon)
        } else {
            // A new category gets a random UUID string as its third value.
            databaseHelper.insertCategory(newName, selectedIcon, UUID.randomUUID().toString())
        }
        refreshMainScreen()
    }

    private fun updateIcon() {
        categoryImageView.setImageResource(DrawableUtils.getDrawableId(context, selectedIcon))
    }

    private fun renameCategoryItems(newName: String) {
        originalCursor?.let { cursor ->
            cursor.moveToPosition(-1)
            // Every matching row is updated, not just the first.
            while (cursor.moveToNext()) {
                val name = CursorUtils.getStringValue(cursor, "category")
                if (originalName == name) {
                    databaseHelper.updateMaintainCategory(cursor, newName)
                }
            }
        }
    }

    /**
     * Loading happens here, after onCreateView has bound the views that loadCategories fills.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loadCategories()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_category, container, false)
        nameEditText = view.findViewById(R.id.et_name)
        categoryImageView = view.findViewById(R.id.iv_category)
        recyclerView = view.findViewById(R.id.recycler_view)
        return view
    }

    /**
     * The menu actions read the cursors until this point, so they are closed only on destroy,
     * together with the helper.
     */
    override fun onDestroy() {
        super.onDestroy()
        originalCursor?.close()
        categoryCursor.close()
        databaseHelper.close()
    }

    /**
     * Handles done and trash here and still passes every item on to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.done -> saveCategory()
            R.id.trash -> showDeleteDialog()
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        fun newCategory(): CategoryEditorFragment {
            return CategoryEditorFragment().apply {
                arguments = Bundle().apply { putBoolean("editMode", false) }
            }
        }

        /**
         * position indexes rows in the order queryCategories returns them.
         */
        fun editCategory(position: Int): CategoryEditorFragment {
            return CategoryEditorFragment().apply {
                arguments = Bundle().apply { putInt("position", position); putBoolean("editMode", true) }
            }
        }
    }
}
