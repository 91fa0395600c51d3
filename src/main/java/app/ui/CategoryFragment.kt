/*
 * Lists categories in a RecyclerView backed by CategoryPickerFragment.CategoryAdapter, opens a
 * tapped row for editing and adds a new category from the fab. The editing flag is the shared
 * state: the fab and the edit menu item both flip it through enterEditMode and exitEditMode, and
 * the adapter reads it through a lambda on each bind. Leaving edit mode turns drag reordering off
 * and hands the adapter's current order to the view model. updateCategories pushes in fresh lists
 * and toggles the empty-state layout.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.DalmeVia.ScooterHelper.R
import com.DalmeVia.ScooterHelper.model.CategoryItem

import app.binding.CategoryBinding
import app.picker.CategoryPickerFragment
import app.util.addDividerDecoration

import kotlin.collections.o_2

class CategoryFragment : BaseFragment() {

    /**
     * Set in onCreateView; the view getters below and setupRecyclerView throw if used earlier.
     */
    private lateinit var binding: CategoryBinding
    private val noDataLayout get() = binding.noDataContainer.noDataLayout
    private val recyclerView get() = binding.recyclerViewContainer.recyclerView

    /**
     * Kept from onCreateOptionsMenu so the edit icon can be swapped; while it is null the safe
     * calls skip the icon.
     */
    private var menu: Menu? = null
    private var editing = false

    /**
     * A helper class for ItemTouchHelper, only for vertical direction
     */
    class DragCallback : ItemTouchHelper.SimpleCallback(
        ItemTouchHelper.UP or ItemTouchHelper.DOWN,
        0
    ) {
        /**
         * Forwards each drag step to the adapter, e.g. dragging row 3 onto row 1 calls moveItem(3,
         * 1); returns true even for other adapters, so the helper counts every move as done.
         */
        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            val adapter = recyclerView.adapter
            if (adapter is CategoryPickerFragment.CategoryAdapter) {
                adapter.moveItem(viewHolder.adapterPosition, target.adapterPosition)
            }
            return true
        }

        /**
         * Swipe directions are 0 in the constructor, so this stays empty.
         */
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
    }

    /**
     * One lazy instance, attached and detached to switch dragging on and off.
     */
    private val itemTouchHelper by lazy { ItemTouchHelper(DragCallback()) }

    private fun setupRecyclerView() {
        setHeaderTitle(R.string.menu_category)
        recyclerView.addDividerDecoration()
        with(recyclerView) {
            layoutManager = LinearLayoutManager(context)
            // isEditing reads the field at bind time, so a mode change only shows after a rebind.
            adapter = CategoryPickerFragment.CategoryAdapter(
                viewModel.getCategoryItems(),
                isEditing = { editing },
                onClick = { item, _ ->
                    replaceFragment(
                        CategoryRecordFragment.newInstance(item.raw),
                        18 // page: edit an existing category
                    )
                }
            )

            addOnScrollListener(ScrollHideListener(binding.fab))
        }

        binding.fab.setOnClickListener {
            if (editing) {
                exitEditMode()
            } else {
                replaceFragment(
                    CategoryRecordFragment.newInstance(),
                    17 // page: add a new category
                )
            }
        }

        // Set here from the view model; updateCategories keeps it current later.
        noDataLayout.visibility =
            if (viewModel.getCategoryItems().isEmpty()) View.VISIBLE else View.GONE
    }

    private fun enterEditMode() {
        editing = true
        menu?.findItem(R.id.edit)?.setIcon(R.drawable.ic_done)
        binding.fab.setImageResource(R.drawable.ic_done)
        itemTouchHelper.attachToRecyclerView(recyclerView)
        // Rebind so each row asks isEditing again.
        recyclerView.adapter?.notifyDataSetChanged()
    }

    private fun exitEditMode() {
        editing = false
        menu?.findItem(R.id.edit)?.setIcon(null)
        binding.fab.setImageResource(R.drawable.ic_add)
        itemTouchHelper.attachToRecyclerView(null)
        // Full rebind, so every row drops the edit-mode look.
        recyclerView.adapter?.notifyDataSetChanged()
        // Without a CategoryAdapter nothing is saved.
        val adapter = recyclerView.adapter
                as? CategoryPickerFragment.CategoryAdapter ?: return
        // Both lists follow the adapter's dragged order and skip rows whose raw is null; for the
        // first, apply sets id to null on each raw before it goes to o_2.Q.
        viewModel.saveCategories(
            o_2.Q(adapter.items.mapNotNull { item ->
                item.raw?.apply { id = null }
            }),
            adapter.items.mapNotNull { it.raw }
        )
    }

    fun updateCategories(list: List<CategoryItem>) {
        val adapter = recyclerView.adapter
            as? CategoryPickerFragment.CategoryAdapter
        // If no CategoryAdapter is set, only the empty-state layout changes.
        adapter?.updateItems(list)
        noDataLayout.visibility =
            if (list.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        this.menu = menu
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = CategoryBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Toggles edit mode for the edit item but returns the superclass's result for every item.
     */
    override fun onOptionsItemSelected(item: MenuItem) =
        item.run {
            when (itemId) {
                R.id.edit -> {
                    if (editing) {
                        exitEditMode()
                    } else {
                        enterEditMode()
                    }
                }
            }
            super.onOptionsItemSelected(this)
        }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
    }
}
