/*
 * Lets the user pick which station's prices an app widget shows, then stores that choice and
 * redraws the widgets. onCreate marks the result as cancelled, reads the widget id from the
 * launching intent and closes if there is none. setupViews wires the toolbar arrow to finish and
 * the floating button to saveWidgetSettings. Saving reads the adapter's selected row, writes "cpc"
 * or "fpc" under a key built from the widget id, has WidgetProvider redraw every widget from those
 * preferences, and returns the id with RESULT_OK.
 */
package com.DalmeVia.ScooterHelper.appwidget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.GasPriceAdapter
import app.binding.WidgetConfigureBinding
import com.DalmeVia.ScooterHelper.R
import com.DalmeVia.ScooterHelper.ui.BaseActivity
import com.anjlab.android.iab.v3.PurchaseData

class WidgetConfigureActivity : BaseActivity() {
    /**
     * Stays INVALID_APPWIDGET_ID until onCreate reads the launching intent, and the saved
     * preference key is built from it.
     */
    private var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID
    private lateinit var binding: WidgetConfigureBinding

    private fun setupViews() {
        // Setup Toolbar
        val toolbar = binding.toolbar
        toolbar.setTitle(R.string.app_name)
        setSupportActionBar(toolbar)
        toolbar.navigationIcon = ContextCompat.getDrawable(
            toolbar.context,
            R.drawable.ic_arrow_back
        )
        toolbar.setNavigationOnClickListener { view -> onCancelClick(this, view) }

        // Setup RecyclerView
        val recyclerView = binding.recyclerView
        val layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.layoutManager = layoutManager

        val spacing = recyclerView.resources.getDimensionPixelSize(R.dimen.marginPrimary)
        recyclerView.addItemDecoration(ItemSpacingDecoration(spacing))

        val adapter = GasPriceAdapter(recyclerView.context)
        recyclerView.adapter = adapter

        // Setup FAB
        val fab = binding.fab
        fab.setOnClickListener { view -> onSaveClick(this, view) }
    }

    private fun onCancelClick(activity: WidgetConfigureActivity, view: View) {
        activity.finish()
    }

    private fun onSaveClick(activity: WidgetConfigureActivity, view: View) {
        activity.saveWidgetSettings()
    }

    private fun saveWidgetSettings() {
        val adapter = binding.recyclerView.adapter as? GasPriceAdapter
        // A missing adapter falls back to position 0, which maps to "cpc", and so does a selection
        // left at 0. Any other position, not just 1, maps to "fpc".
        val position = adapter?.selectedPosition ?: 0
        
        val gasStation = if (position == 0) "cpc" else "fpc"

        getSharedPreferences("WidgetPreferences", MODE_PRIVATE)?.edit()?.apply {
            // For widget id 42 the key is "gas_station42". WidgetProvider.bindPrices reads this
            // same key, so the two must stay in step.
            putString("gas_station$appWidgetId", gasStation)
            apply()
        }

        // Runs after apply(), whose change is already visible in memory, so the redraw reads the
        // new station.
        WidgetProvider.updateAllWidgets(this)

        val resultValue = Intent().apply {
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            putExtra("gas_station", gasStation)
        }

        setResult(Activity.RESULT_OK, resultValue)
        
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set first so that leaving by back, by the toolbar arrow or by the missing-id exit
        // reports cancellation, and the host then does not add the widget.
        setResult(Activity.RESULT_CANCELED)

        binding = WidgetConfigureBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupViews()

        // Find the widget id from the intent.
        intent.extras?.let {
            appWidgetId = it.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        }
        
        // Without a valid id there is no key to save under, so the screen closes at once.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
        }
    }

    override fun onBillingInitialized() {
    }

    override fun onBillingFailed() {
    }

    override fun onPurchased(item: PurchaseData) {
    }

    /**
     * RecyclerView ItemDecoration for spacing
     */
    private class ItemSpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Each item gets spacing on all four sides, so neighbouring items sit twice that
            // apart. With 16 px, the list edges get 16 px and the rows are 32 px apart.
            outRect.apply {
                top = spacing
                left = spacing
                right = spacing
                bottom = spacing
            }
        }
    }
}
