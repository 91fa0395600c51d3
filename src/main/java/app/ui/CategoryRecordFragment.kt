/*
 * Creates or edits a category, which pairs a name with an icon picked from a grid. newInstance
 * sets editMode and the category before the view exists. onViewCreated then runs setupViews, which
 * builds the icon list from a string-array resource, finds the current icon and wires the grid so
 * a tap updates iconName and the preview. The done button checks the name against the categories
 * held in the view model, then inserts or updates the category, and in edit mode also moves
 * matching maintenance records to the new name. Delete, reached from the trash menu item, is
 * refused while any maintenance record still uses the original name.
 */
package app.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.CategoryRecordBinding
import app.binding.ItemCategoryBinding
import app.data.CategoryData
import app.util2.DrawableUtils
import app.util2.ToastUtils
import com.DalmeVia.ScooterHelper.R
import com.DalmeVia.ScooterHelper.model.CategoryItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.UUID

class CategoryRecordFragment : ModeFragment() {
    private lateinit var binding: CategoryRecordBinding
    private var category: CategoryData? = null

    /**
     * Name as loaded in edit mode and null otherwise; record lookups for rename and delete use it,
     * and the duplicate check exempts it.
     */
    private var originalName: String? = null
    private var categories = ArrayList<CategoryItem>()
    /**
     * Default for a new category; edit mode replaces it with the stored icon, or an empty string
     * when the category has none.
     */
    private var iconName = "ic_cat_wheel"

    private fun setupViews() {

        setHeaderTitle(R.string.menu_category)
        if (editMode) {
            originalName = category?.category ?: ""
            iconName = category?.icon ?: ""
            binding.etName.setText(originalName)
        }

        // Stays -1 when iconName matches no entry, so no cell starts highlighted; for icons [a, b,
        // c] and iconName "b" it becomes 1.
        var selectedIndex = -1
        val icons = resources.getStringArray(R.array.icons)
        for (i in icons.indices) {
            val icon = icons[i]
            // Each item carries only an icon name; the grid never shows the empty name.
            categories.add(CategoryItem("", icon))

            if (this.iconName == icon) {
                selectedIndex = i
            }
        }
        updateIconPreview()
        context?.let {
            binding.recyclerView.layoutManager = GridLayoutManager(it, 4)
            // The callback indexes the same list the adapter displays, so a grid position maps
            // straight to its icon.
            binding.recyclerView.adapter = CategoryAdapter(it, categories, selectedIndex) { pos ->
                iconName = categories[pos].icon!!
                updateIconPreview()
            }
        }

        binding.fab.setOnClickListener { onDoneClick(it) }
    }

    private fun onDoneClick(view: View) {
        saveCategory()
    }

    /**
     * Any loaded category with this exact name counts as a duplicate, except that in edit mode the
     * unchanged original name passes; a null live-data value yields false.
     */
    private fun isDuplicateName(name: String): Boolean {

        return viewModel.categoryLiveData.value?.any {
            var sameName = name == it.category

            if (editMode) {
                sameName = sameName && name != originalName
            }
            sameName
        } ?: false
    }

    private fun showDeleteDialog() {
        activity?.apply {
            // Returns from setupViews-free code path early so no dialog is built on an activity
            // that is closing.
            if (isFinishing) {
                return
            }

            AlertDialog.Builder(this)
                    .setTitle(R.string.delete)
                    .setMessage(R.string.delete_msg_category)
                    .setPositiveButton(R.string.delete) { _, _ -> confirmDelete() }
                    .setNegativeButton(R.string.btn_cancel, null)
                    .show()
        }
    }

    /**
     * Runs only when originalName is set; the record query runs on the IO dispatcher, and the
     * toast or the delete plus navigation runs back on Main.
     */
    private fun confirmDelete() {
        originalName?.let { categoryName ->
            CoroutineScope(Dispatchers.IO).launch {
                val recordList = viewModel.repository.getMaintenanceByCategory(categoryName)
                withContext(Dispatchers.Main) {
                    if (!recordList.isEmpty()) {
                        ToastUtils.show(this@CategoryRecordFragment.context, R.string.delete_error_msg)

                    } else {
                        category?.let {
                            viewModel.deleteCategoryData(it)
                        }

                        showMainPage()
                    }
                }
            }
        }
    }

    private fun saveCategory() {
        val name = binding.etName.text.toString()

        when {
            name.isEmpty() -> {
                ToastUtils.show(context, R.string.empty_msg_name)
                binding.etName.error = getString(R.string.empty_msg_name)
            }

            isDuplicateName(name) -> {
                ToastUtils.show(context, R.string.already_exist)
                binding.etName.error = getString(R.string.already_exist)
            }

            else -> {
                // A new category gets a null id and a fresh random UUID, while an edited one keeps
                // its id and, if non-empty, its existing UUID.
                val id = category?.id
                var uuid = category?.categoryUuid ?: ""
                if (uuid.isEmpty()) {
                    uuid = UUID.randomUUID().toString()
                }
                val newCategory = CategoryData(id, name, iconName, uuid)

                when {
                    editMode -> {
                        // Move the records of the old category name over to the new name
                        originalName?.let { categoryName ->
                            CoroutineScope(Dispatchers.IO).launch {
                                val recordList = viewModel.repository.getMaintenanceByCategory(categoryName)
                                withContext(Dispatchers.Main) {
                                    recordList.forEach { maintenanceData ->
                                        maintenanceData.category = name
                                        viewModel.updateMaintenanceData(maintenanceData)
                                    }
                                }
                            }
                        }
                        // This update and the navigation below run right away, without waiting for
                        // the record-renaming coroutine launched above.
                        viewModel.updateCategoryData(newCategory)
                    }

                    else -> viewModel.insertCategoryData(newCategory);
                }

                // Reached only after a valid name, for both insert and update.
                showMainPage()
            }
        }
    }

    private fun updateIconPreview() {
        // The icon name is resolved to a drawable resource id through DrawableUtils.
        binding.categoryIcon.setImageResource(DrawableUtils.getDrawableId(context, this.iconName))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CategoryRecordBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.trash -> showDeleteDialog()
        }
        // The superclass result is returned even when the trash item was handled here.
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    /**
     * The container's selected state drives the cell highlight, while the image shows the icon.
     */
    class CategoryViewHolder(binding: ItemCategoryBinding) : RecyclerView.ViewHolder(binding.root) {
        val icon = binding.categoryImage
        val container = binding.categoryImageContainer
    }


    /**
     * Tracks one highlighted position; the caller's callback learns of taps while this adapter
     * redraws the highlight itself.
     */
    class CategoryAdapter(
            private val context: Context,
            private val categoryList: List<CategoryItem>,
            private var selectedPosition: Int,
            private val onClickListener: (Int) -> Unit
    ) : RecyclerView.Adapter<CategoryViewHolder>() {

        private fun onItemClicked(position: Int, view: View) {
            // The caller is told first, so iconName and the preview change before the grid
            // redraws.
            onClickListener(position)

            // The highlight moves to the clicked cell; a start index of -1 has no old cell to clear.
            val oldIndex = selectedPosition
            if (oldIndex > -1) {
                notifyItemChanged(oldIndex)
            }
            selectedPosition = position
            notifyItemChanged(position)
        }

        override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
            // Only the cell at selectedPosition is marked selected; every rebound cell resets its
            // own state.
            holder.container.isSelected = selectedPosition == position
            holder.icon.setImageResource(DrawableUtils.getDrawableId(context, categoryList[position].icon))
            // The bound position is captured in the listener, so a tap reports the position the
            // cell was last bound at.
            holder.itemView.setOnClickListener { onItemClicked(position, it) }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
            val binding = ItemCategoryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return CategoryViewHolder(binding)
        }

        override fun getItemCount() = categoryList.size

    }


    companion object {
        /**
         * A null argument opens the screen for a new category; a non-null one presets it and turns
         * on edit mode.
         */
        fun newInstance(category: CategoryData? = null): CategoryRecordFragment {
            val fragment = CategoryRecordFragment()
            when (category) {
                null -> fragment.editMode = false
                else -> {
                    fragment.category = category
                    fragment.editMode = true
                }
            }

            return fragment
        }
    }
}
