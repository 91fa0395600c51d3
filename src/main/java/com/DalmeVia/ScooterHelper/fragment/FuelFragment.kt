/*
 * Shows the fuel log of the currently selected scooter, with average consumption and the latest
 * odometer reading, and lets the user switch scooter and add, edit or delete entries. setupViews
 * runs from onActivityCreated: it builds the scooter adapter and the database helper, opens a
 * cursor and hands it to bindCursor, which builds the list adapter and then calls refreshStats.
 * The cursor field is shared by these methods. Each delete or scooter switch closes it, queries a
 * new one and binds that again, and onDestroy closes the last cursor and the helper. Adding and
 * editing open FuelRecordFragment through pushFragment.
 */
package com.DalmeVia.ScooterHelper.fragment

import app.adapter.FuelHistoryAdapter
import app.adapter.CircleImageTextViewAdapter
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.DalmeVia.ScooterHelper.BaseActivity
import com.DalmeVia.ScooterHelper.R
import com.DalmeVia.ScooterHelper.model.CategoryItem
import com.google.android.material.floatingactionbutton.FloatingActionButton
import app.database.ScooterDatabaseHelper
import de.hdodenhof.circleimageview.CircleImageView
import org.zakariya.stickyheaders.StickyHeaderLayoutManager
import prefs.PreferenceStore
import app.util.AppPrefs
import app.util.CursorUtils
import app.util2.DisplayUtils

/**
 * 加油記錄 Fragment：顯示目前選中機車的加油記錄、平均油耗與里程，
 * 並可切換機車、新增、編輯及刪除記錄。
 */
class FuelFragment : BaseFragment() {
    private var fuelDb: ScooterDatabaseHelper? = null
    /**
     * Current fuel-record cursor, read by refreshStats and passed to deleteFuelRecord; it is
     * closed before each reload replaces it.
     */
    private var cursor: Cursor? = null
    private var categoryAdapter: CircleImageTextViewAdapter? = null
    /**
     * Saved scooters; the picker's adapter is built from this same list, so a dialog index maps
     * straight into it.
     */
    private var categories: List<CategoryItem> = ArrayList()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupViews()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_fuel, container, false)
    }

    private fun setupViews() {
        val activity = hostActivity ?: return
        categories = savedScooters
        categoryAdapter = CircleImageTextViewAdapter(activity, categories)
        fuelDb = ScooterDatabaseHelper(activity)
        // The helper must exist before the query, and bindCursor needs categories already set for
        // its battery lookup.
        cursor = fuelDb!!.queryFuelForCurrentScooter()
        cursor?.also { bindCursor(it) }

        val recyclerView: RecyclerView  = requireView().findViewById(R.id.recyclerView)
        val addBtn: FloatingActionButton = requireView().findViewById(R.id.fab)
        recyclerView.addOnScrollListener(ScrollHideListener(addBtn))
        val gasTv: TextView  = requireView().findViewById(R.id.gas)
        val gasImg : CircleImageView = requireView().findViewById(R.id.gas_img)
        BaseActivity.bindCategoryView(gasTv, gasImg, AppPrefs.selectedScooterName, AppPrefs.selectedScooterIcon) // 使用BaseActivity共用方法設定目前選中機車資訊
        addBtn.setOnClickListener {
            pushFragment(FuelRecordFragment.newInstance(), 12)
        }
        val selectRowLayout: LinearLayout = requireView().findViewById(R.id.select)
        selectRowLayout.setOnClickListener { showCategoryPicker() }
    }

    /**
     * Rebuilds the list on each call with a new layout manager and adapter, so it also serves as
     * the refresh after a delete or a scooter switch; an empty selected name, or one with no
     * matching category, makes isBattery false.
     */
    private fun bindCursor(cursor: Cursor) {
        // 目前選中的機車若為電動車，單位改顯示 km/度
        val isBattery : Boolean = AppPrefs.selectedScooterName
        .takeIf { it.isNotEmpty() }
        ?.let { key -> categories.firstOrNull { item -> item.key == key } }
        ?.let { item -> "battery" == item.gasStation }
            ?: false
        val recyclerView: RecyclerView = requireView().findViewById(R.id.recyclerView)
        recyclerView.setHasFixedSize(true)
        val layoutManager = StickyHeaderLayoutManager() // StickyHeaderLayoutManager用於固定加油記錄段落標題在畫面上
        recyclerView.layoutManager = layoutManager
        val adapter = FuelHistoryAdapter(recyclerView.context, cursor)
        val emptyView: LinearLayout = requireView().findViewById(R.id.emptyView)
        // The empty placeholder is visible only when the adapter reports no items.
        emptyView.visibility = if (adapter.itemCount < 1) View.VISIBLE else View.INVISIBLE
        adapter.itemClickListener = { position: Int -> openEditor(position) }
        adapter.itemLongClickListener = { position: Int -> showItemMenu(position) }
        recyclerView.adapter = adapter
        refreshStats(isBattery)
    }

    /**
     * Scans every row for the lowest and highest km and sums the volumes. Example: km 100, 250 and
     * 400 with volumes 5, 6 and 7 under formula 0 skip the last row, so 300 / 11 ≈ 27.27; any
     * other formula skips the first row instead, giving 300 / 13 ≈ 23.08.
     */
    private fun refreshStats(isBattery: Boolean) {
        // Both strings stay "0" when there is no cursor or it has no rows.
        var avgFuelStr = "0"
        var totalKmStr = avgFuelStr
        cursor?.run {
            if (this.count > 0) {
                this.moveToFirst()
                var min = CursorUtils.getFloatValue(this, "km")
                var max = min
                var fuel = 0f
                if (this.count > 0) {
                    var i = 0
                    // The loop is bounded by counter i against count, not by the result of
                    // moveToNext.
                    do {
                        i++
                        val km = CursorUtils.getFloatValue(this, "km")
                        max = maxOf(km, max)
                        min = minOf(km, min)
                        val position = this.position
                        // 依計算公式設定，略過最後一筆或第一筆的油量
                        val skippedPosition = if (PreferenceStore.getInt("formula") == 0) this.count - 1 else 0
                        if (position != skippedPosition) {
                            fuel += CursorUtils.getFloatValue(this, "volume")
                        }
                        this.moveToNext()
                    } while (i < this.count)
                }
                // With one row the average stays "0", because a distance needs two readings; in
                // every case the km shown is the highest reading, not a difference.
                totalKmStr = if (this.count == 1) {
                    DisplayUtils.formatFloat(max)
                } else if (this.count > 1) {
                    avgFuelStr = DisplayUtils.formatFloat((max - min) / fuel)
                    DisplayUtils.formatFloat(max)
                } else {
                    "0"
                }
            }
        }
        requireView().findViewById<TextView>(R.id.fuel).text = avgFuelStr
        requireView().findViewById<TextView>(R.id.unit).text = if (isBattery) getString(R.string.kmpah) else getString(R.string.kmpl)
        requireView().findViewById<TextView>(R.id.km).text = totalKmStr
    }

    private fun openEditor(position: Int) {
        pushFragment(FuelRecordFragment.newInstanceAt(position), 17)
    }

    /**
     * Item 0 of the edit array opens the editor, and any other choice goes to the delete
     * confirmation; no dialog is built for a finishing activity.
     */
    private fun showItemMenu(position: Int) {
        val activity = hostActivity ?: return
        if (activity.isFinishing) return
        AlertDialog.Builder(activity).setItems(R.array.edit
        ) { dialog, which: Int -> if (which == 0) openEditor(position) else confirmDelete(position) }.show()
    }

    private fun confirmDelete(position: Int) {
        val activity = hostActivity ?: return
        if (activity.isFinishing) return
        AlertDialog.Builder(activity).setTitle(R.string.delete).setMessage(R.string.delete_msg_garage).setIcon(R.drawable.ic_delete_blue).setPositiveButton(R.string.delete
            ) { dialog, which ->
                this.fuelDb?.deleteFuelRecord(this.cursor, position)
                // The delete receives the old cursor, so it has to run before that cursor is
                // closed; the fresh query and bindCursor then refresh both the list and the stats.
                cursor?.close()
                cursor = fuelDb?.queryFuelForCurrentScooter()
                cursor?.also { bindCursor(it)}
            }.setNegativeButton(R.string.btn_cancel,null).show()
    }

    private fun showCategoryPicker() {
        val main = mainActivity
        val adapter = categoryAdapter
        if (main==null || main.isFinishing) return
        if (adapter==null) return

        AlertDialog.Builder(main).setAdapter(adapter) { dialog, which ->
            val item = categories[which]
            // Persists the choice first, then updates the header views found on the main activity
            // and refreshes its drawer with the item's battery flag.
            AppPrefs.setSelectedScooter(item.key, item.icon)
            run { BaseActivity.bindCategoryView(
                tvCategory = main.findViewById<TextView>(R.id.gas)
                ,imgIcon = main.findViewById<CircleImageView>(R.id.gas_img)
                ,category = item.key, icon = item.icon) }.also { main.refreshDrawer("battery" == item.gasStation) }
                // The database selection changes before the re-query, so the new cursor follows
                // the chosen scooter.
                fuelDb?.selectScooter(item.id)
                cursor?.close()
                cursor = fuelDb?.queryFuelForCurrentScooter()
            cursor?.also { bindCursor(it)}
        }.show()
    }

    /**
     * Releases the last cursor and the database helper when the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (cursor != null) cursor!!.close()
        if (fuelDb != null) fuelDb!!.close()
    }
}
