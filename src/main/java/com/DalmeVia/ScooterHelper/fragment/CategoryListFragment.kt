/*
 * Shows the saved categories in a four-column grid, with an empty-state layout when there are
 * none, and opens the category editor or the reorder screen. onCreateView binds the views and the
 * add button, and onActivityCreated then creates the database helper and builds the adapter, so
 * the views exist before initialize runs; onDestroy closes the helper. The reset menu action wipes
 * all categories, reinserts the defaults and the "others" category when maintenance records use
 * it, then rebuilds the grid. CategoryAdapter also works as a picker: with onSelect set it reports
 * taps, and with selectedPosition of zero or more it hides titles and marks one cell.
 */
package com.DalmeVia.ScooterHelper.fragment

import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.database.ScooterDatabaseHelper
import app.util.CursorUtils
import app.util2.DrawableUtils
import com.DalmeVia.ScooterHelper.R
import com.DalmeVia.ScooterHelper.model.CategoryItem
import com.google.android.material.floatingactionbutton.FloatingActionButton

class CategoryListFragment : BaseFragment() {

	private lateinit var mRecyclerView: RecyclerView
	private lateinit var mNoDataLayout: LinearLayout
	private lateinit var mFloatingActionButton: FloatingActionButton

	private lateinit var mDatabaseHelper: ScooterDatabaseHelper

	private fun showResetDialog() {
		activity?.run {
			// Only the run block is left, so nothing is shown for a finishing activity.
			if (isFinishing) return@run

			AlertDialog.Builder(this)
					.setTitle(R.string.reset)
					.setMessage(R.string.reset_msg)
					.setIcon(R.drawable.ic_reload_blue)
					.setPositiveButton(R.string.reset) { _, _ ->
						mDatabaseHelper.apply {
							// Deleting runs before inserting, so the defaults are not mixed with
							// the old rows.
							deleteAllCategories()
							insertDefaultCategories()
							// maintenance records still refer to "others", so it has to exist again
							if (hasCategory(getString(R.string.others))) {
								// The check before this call scans maintenance rows for the
								// localized "others" name and only then adds that category with a
								// fixed id.
								insertCategoryFromResource(R.string.others, "ic_cat_other", "850f5b52-fea8-4f17-afdb-24fb4aba0001")
							}
							// A new adapter is built so the grid shows the rows as they are after
							// the reset.
							setupRecyclerView()
						}
					}
					.setNegativeButton(R.string.btn_cancel, null)
					.show()
		}
	}

	private fun setupRecyclerView() {
		context?.run {
			// Each call makes a fresh adapter over this list, so changed data needs another call
			// to appear.
			val items = savedCategories
			val adapter = CategoryAdapter(this@CategoryListFragment, this, items)

			mRecyclerView.layoutManager = GridLayoutManager(this, 4)
			mRecyclerView.adapter = adapter

			// The empty-state layout is shown only when the adapter holds zero items.
			mNoDataLayout.visibility = if (adapter.itemCount < 1) View.VISIBLE else View.INVISIBLE
		}
	}

	private fun initialize() {
		// The helper is assigned here and later used by the reset dialog and closed in onDestroy.
		mDatabaseHelper = ScooterDatabaseHelper(activity)

		setupRecyclerView()

		mRecyclerView.addOnScrollListener(ScrollHideListener(mFloatingActionButton))
	}

	private fun hasCategory(category: String): Boolean {
		val maintainCursor: Cursor = mDatabaseHelper.queryAllMaintain()
		var result = false
		with(maintainCursor) {
			// Rewinding to -1 makes the first moveToNext land on row 0, whatever position the
			// cursor was at.
			moveToPosition(-1)
			while (moveToNext()) {
				// The scan stops at the first match: for rows "tires", "others" and a search for
				// "others", it returns true on the second row without reading further.
				if (category == CursorUtils.getStringValue(this, "category")) {
					result = true
					break
				}
			}
			// The cursor is closed on both outcomes, after the loop ends or breaks.
			close()
		}

		return result
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)

		initialize()
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		return inflater.inflate(R.layout.fragment_recycler_view, container, false).apply {
			mRecyclerView = findViewById(R.id.recycler_view)
			mNoDataLayout = findViewById(R.id.no_data_layout)

			mFloatingActionButton = findViewById<FloatingActionButton>(R.id.fab).apply {
				setOnClickListener { pushFragment(CategoryEditorFragment.newCategory(), 18) }
			}
		}
	}

	override fun onDestroy() {
		super.onDestroy()

		mDatabaseHelper.close()
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		if (item.itemId == R.id.reset) {
			showResetDialog()
		}

		// The reset item is handled but still passed to the superclass, whose result is returned.
		return super.onOptionsItemSelected(item)
	}

	class CategoryViewHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {
		val iconSelected: ImageView = itemView.findViewById(R.id.iv_selected)
		val icon: ImageView = itemView.findViewById(R.id.iv_category)
		val title: TextView = itemView.findViewById(R.id.txt_category)
	}

	/**
	 * selectedPosition -1 means plain list mode; a null onSelect means taps open the editor and
	 * long presses open the reorder screen.
	 */
	@Suppress("LeakingThis", "JoinDeclarationAndAssignment")
	class CategoryAdapter(private val fragment: BaseFragment? = null, private val context: Context, private val categoryList: List<CategoryItem>, private var selectedPosition: Int = -1, private val onSelect: ((Int) -> Unit)? = null) : RecyclerView.Adapter<CategoryViewHolder>() {

		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
			val view = LayoutInflater.from(context).inflate(R.layout.item_category, parent, false)
			return CategoryViewHolder(view)
		}

		override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
			val item = categoryList[position]

			holder.title.setText(item.key)
			holder.icon.setImageResource(DrawableUtils.getDrawableId(context, item.icon))
			if (selectedPosition > -1) {
				holder.title.visibility = View.GONE
				holder.iconSelected.setBackgroundResource(R.drawable.category_selector)
				// Only the cell at selectedPosition is marked as selected, and category_selector
				// draws that state.
				holder.iconSelected.isSelected = selectedPosition == position
			}

			onSelect?.run {
				holder.itemView.setOnClickListener {
					// The position passed on is the one captured when this holder was bound.
					invoke(position)

					if (selectedPosition > -1) {
						selectedPosition = position
						// Rebinding every cell clears the old mark: with 2 selected, a tap on 5
						// marks 5 and unmarks 2.
						notifyDataSetChanged()
					}
				}
			} ?: run {
				holder.itemView.setOnClickListener {
					openFragment(CategoryEditorFragment.editCategory(position), 19)
				}
				holder.itemView.setOnLongClickListener {
					openFragment(CategoryReorderFragment(), 13)
					// Returning true consumes the long press, so the click listener does not also
					// fire.
					true
				}
			}
		}

		override fun getItemCount(): Int {
			return categoryList.size
		}

		private fun openFragment(fragment: Fragment, page: Int) {
			// With no fragment given, the default null, nothing opens.
			this.fragment?.pushFragment(fragment, page)
		}
	}
}
