/*
 * Lists the stored scooters from a database cursor, opens the detail screen to add or edit one,
 * and deletes a scooter after confirmation. The fragment owns one helper and one cursor:
 * initialize, run from onActivityCreated once the view exists, queries the scooters and gives the
 * cursor to InspectionAdapter, a delete replaces the cursor before rebuilding the list, and
 * onDestroy closes both. After a delete, syncSelectedScooter keeps the selected scooter in
 * AppPrefs pointing at an existing row, falling back to the first row or adding a default scooter
 * when none remain. Each resume after the first asks the adapter to refresh.
 */
package com.DalmeVia.ScooterHelper.fragment

import views.ViewIds
import android.database.Cursor
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.InspectionAdapter
import app.database.ScooterDatabaseHelper
import app.util.AppPrefs
import app.util.CursorUtils
import com.DalmeVia.ScooterHelper.R
import com.google.android.material.floatingactionbutton.FloatingActionButton

class ScooterListFragment : BaseFragment() {

	private var databaseHelper: ScooterDatabaseHelper? = null
	private var cursor: Cursor? = null

	/**
	 * The first resume is skipped because initialize has just built the adapter.
	 */
	private var resumedOnce = false

	private class SpacingDecoration(spacing: Float) : RecyclerView.ItemDecoration() {
		private val mSpacing: Int = spacing.toInt()

		override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
			with(outRect) {
				// Only the first item gets a top offset; the rest rely on the bottom offset above
				// them, so with a spacing of 16 every gap is 16 and not 32.
				if (0 == parent.getChildAdapterPosition(view)) {
					top = mSpacing
				}
				left = mSpacing
				right = mSpacing
				bottom = mSpacing
			}
		}
	}

	private fun showDeleteDialog(position: Int) {
		activity?.run {
			if (isFinishing) return@run

			AlertDialog.Builder(this)
					.setTitle(R.string.delete)
					.setMessage(R.string.delete_msg_garage)
					.setIcon(R.drawable.ic_delete_blue)
					.setPositiveButton(R.string.delete) { _, _ ->
						databaseHelper?.deleteScooter(cursor, position)
						// This call already closes and requeries the cursor; the next lines close
						// that one and query again before rebuilding the list.
						syncSelectedScooter()
						cursor?.close()
						cursor = databaseHelper?.queryScooters()
						cursor?.let { setupRecyclerView(it) }
					}
					.setNegativeButton(R.string.btn_cancel, null)
					.show()
		}
	}

	private fun openScooterDetail(position: Int) {
		pushFragment(ScooterDetailFragment.createAtPosition(position), 15)
	}

	private fun setupRecyclerView(cursor: Cursor) {
		// When the fragment has no view, the list is not rebuilt.
		view?.findViewById<RecyclerView>(ViewIds.recyclerView)?.run {
			setHasFixedSize(true)

			val context = context
			layoutManager = LinearLayoutManager(context)
			// Called again after a delete on the same list, which keeps its one spacing.
			if (itemDecorationCount == 0) addItemDecoration(SpacingDecoration(resources.getDimension(R.dimen.marginPrimary)))

			val adapter = InspectionAdapter(context, cursor).apply {
				clickListener = { position -> openScooterDetail(position) }
				longClickListener = { position -> showItemOptions(position) }
			}
			this.adapter = adapter
		}

		// The empty-state layout is visible when there is no adapter or it has zero items.
		view?.findViewById<LinearLayout>(ViewIds.noDataLayout)!!.visibility =
				view?.findViewById<RecyclerView>(ViewIds.recyclerView)!!.adapter?.run { if (itemCount < 1) View.VISIBLE else View.INVISIBLE } ?: View.VISIBLE
	}

	private fun initialize() {
		view?.findViewById<FloatingActionButton>(ViewIds.fab)!!.setOnClickListener { pushFragment(ScooterDetailFragment.createNew(), 14) }

		databaseHelper = ScooterDatabaseHelper(activity)

		// The cursor stays open for the fragment's lifetime, since the adapter reads from it.
		cursor = databaseHelper?.queryScooters()
		cursor?.run { setupRecyclerView(this) }

		view?.findViewById<RecyclerView>(ViewIds.recyclerView)?.run {
			addOnScrollListener(ScrollHideListener(view?.findViewById<FloatingActionButton>(ViewIds.fab)!!))
		}
	}

	private fun showItemOptions(position: Int) {
		activity?.run {
			if (isFinishing) return@run

			AlertDialog.Builder(this)
					.setItems(R.array.edit) { _, which ->
						if (0 == which) {
							openScooterDetail(position)
						} else {
							showDeleteDialog(position)
						}
					}
					.show()
		}
	}

	private fun syncSelectedScooter() {
		cursor?.close()
		// If no cursor can be obtained, this returns before assigning, leaving the closed cursor
		// in the field.
		cursor = databaseHelper?.queryScooters() ?: return
		cursor!!.run {
			if (count < 1) {
				// With no scooters left, a default scooter is added.
				databaseHelper?.addDefaultScooter(context)
			} else {
				val scooter = AppPrefs.selectedScooterName
				var exist = false
				moveToPosition(-1)
				while (moveToNext()) {
					if (scooter == CursorUtils.getStringValue(this, "scooter")) {
						exist = true
						break
					}
				}

				if (!exist) {
					// When the selected name is gone, the first row wins: with "A" deleted and
					// rows "B", "C" left, "B" and its category become selected.
					moveToFirst()
					AppPrefs.setSelectedScooter(CursorUtils.getStringValue(this, "scooter"), CursorUtils.getStringValue(this, "category"))
				}
			}
		}
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)

		initialize()
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_recycler_view, container, false)
	}

	override fun onDestroy() {
		super.onDestroy()

		cursor?.close()
		databaseHelper?.close()
	}

	override fun onResume() {
		super.onResume()

		if (!resumedOnce) {
			resumedOnce = true
		} else {
			// Later resumes refresh the existing adapter and do not rebuild it.
			val adapter = view?.findViewById<RecyclerView>(ViewIds.recyclerView)!!.adapter
			(adapter as? InspectionAdapter)?.refreshData()
		}
	}
}
