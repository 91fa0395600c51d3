/*
 * Lets the user pick a gas station for a newly placed 4x1 home-screen widget and records that
 * choice. onCreate marks the result as cancelled, then builds the toolbar, the cancel and confirm
 * buttons and a list backed by GasStationAdapter, and finally reads the widget id from the
 * launching intent. Confirming stores the choice under keys suffixed with the widget id, asks
 * WidgetProvider.updater to redraw that widget, and returns RESULT_OK with the id. Back and cancel
 * just finish, which leaves the cancelled result in place.
 */
package com.DalmeVia.ScooterHelper.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.gasstation.GasStationAdapter
import views.ViewIds
import com.DalmeVia.ScooterHelper.BaseActivity
import com.DalmeVia.ScooterHelper.R
import com.anjlab.android.iab.v3.PurchaseData

class WidgetConfigureActivity4x1 : BaseActivity() {

    /**
     * Filled in by onCreate from EXTRA_APPWIDGET_ID, and every preference key and the result
     * intent use it.
     */
    private var appWidgetId: Int = 0

    private fun setupViews() {
        val toolbar: Toolbar = findViewById(ViewIds.toolbar)
        toolbar.setTitle(R.string.app_name)
        setSupportActionBar(toolbar)
        toolbar.navigationIcon = ContextCompat.getDrawable(toolbar.context, R.drawable.ic_arrow_back)
        toolbar.setNavigationOnClickListener { navigateBack(it) }

        val rbCancel: FrameLayout = findViewById(ViewIds.rb_cancel)
        rbCancel.setOnClickListener { onCancelClick(it) }

        val rbConfirm: FrameLayout = findViewById(ViewIds.rb_confirm)
        rbConfirm.setOnClickListener { onConfirmClick(it) }

        val recyclerView: RecyclerView = findViewById(ViewIds.rv_gas_station)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = GasStationAdapter(recyclerView.context)
    }

    private fun navigateBack(view: View?) {
        finish()
    }

    private fun onCancelClick(view: View?) {
        finish()
    }

    private fun onConfirmClick(view: View?) {
        saveWidgetSelection()
    }

    private fun saveWidgetSelection() {
        val recyclerView: RecyclerView = findViewById(ViewIds.rv_gas_station)
        val adapter = recyclerView.adapter as? GasStationAdapter
        // Position 0 maps to "cpc" and any other position maps to "fpc". A missing adapter counts
        // as position 0. For example, selecting position 2 stores "fpc".
        val selectedPosition = adapter?.getSelectedPosition() ?: 0
        val selectedStation = if (selectedPosition == 0) "cpc" else "fpc"

        val prefs = getSharedPreferences("WidgetPreferences", Context.MODE_PRIVATE)
        // The keys carry the widget id, so id 7 writes "widget_type7" and "gas_station7", and
        // several widgets keep separate choices in one file.
        prefs?.edit()?.apply {
            putString("widget_type$appWidgetId", "4x1")
            putString("gas_station$appWidgetId", selectedStation)
        }?.apply()

        // Update the widget immediately
        WidgetProvider.updater.updateWidget(this, appWidgetId)

        val resultValue = Intent().apply {
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            putExtra("gas_station", selectedStation)
        }
        setResult(RESULT_OK, resultValue)
        finish()
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is set first so that leaving by any route other than confirm reports a cancelled
        // configuration to the widget host.
        setResult(RESULT_CANCELED)
        setContentView(R.layout.widget_configure_4x1)
        setupViews()

        val extras = intent.extras
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        }
        // Without a valid id there is nothing to configure, so the activity closes with the
        // cancelled result.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
        }
    }

    override fun onBillingReady() {}
    override fun onBillingFailed() {}
    override fun onProductPurchased(item: PurchaseData) {}
}
