/*
 * Draws the fuel-price home-screen widgets and refreshes the price data when it is out of date.
 * The companion WidgetUpdater does the work: updateAllWidgets finds every placed widget of both
 * subclasses, and for each one updateWidget builds RemoteViews from its layout. bindPrices then
 * fills them from the widget's saved station, and refreshIfStale decides whether to ask
 * GasPriceRepository for new prices. A successful request calls updateAllWidgets again, which
 * redraws from the new data and runs refreshIfStale once more for each widget.
 */
package com.DalmeVia.ScooterHelper.appwidget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.SharedPreferences
import android.widget.RemoteViews
import androidx.annotation.LayoutRes
import repository.GasPriceRepository
import prefs.PreferenceStore as FuelLabels
import app.util2.Clock
import app.util2.NetworkUtils
import app.util2.PreferenceStore
import app.util.ToastHelper
import com.DalmeVia.ScooterHelper.R

open class WidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // On each system update, the store named "Prefs" is cleared before the widgets are
        // redrawn.
        WidgetUpdater.clearPrefs(context)
        WidgetUpdater.updateAllWidgets(context)
        super.onUpdate(context, appWidgetManager, appWidgetIds)
    }

    companion object WidgetUpdater {
        private fun refreshIfStale(context: Context) {
            // When there is no network, nothing is requested and the widgets keep their current
            // labels.
            if (!NetworkUtils.isNetworkAvailable(context)) return
            val store = PreferenceStore.instance
            val lastUpdate = store.gasPriceUpdateDate
            // A stored date of zero or less means prices were never fetched, so a request goes out
            // at once.
            if (lastUpdate <= 0 || store.needsCpcUpdate()) {
                requestPrices(context)
                return
            }
            val dayOfMonth = Clock.getDayOfMonth()
            // On the first day of a month, a last update from before that month's start triggers a
            // fetch without asking the server first.
            if (dayOfMonth == 1 && lastUpdate < Clock.currentMonthStart) {
                requestPrices(context)
                return
            }
            GasPriceRepository.instance.fetchTimestamp { timestamp ->
                if (timestamp == null) return@fetchTimestamp
                val timestampMonth = Clock.getMonthStart(timestamp)
                // Reached from the asynchronous timestamp check, which has already returned on a
                // null timestamp. Prices are fetched only when the timestamp's month began before
                // the current month and lastUpdate is earlier than that month start. For example,
                // with lastUpdate 100 and a month start of 200, 100 + 1 <= 200 holds and prices
                // are requested.
                if (timestampMonth < Clock.currentMonthStart && lastUpdate + 1 <= timestampMonth) {
                    requestPrices(context)
                }
            }
        }

        private fun clearPrefs(context: Context) {
            val fuelLabels = FuelLabels(context)
            fuelLabels.withPrefsName("Prefs").clear()
        }

        private fun updateWidget(context: Context, manager: AppWidgetManager, appWidgetId: Int, @LayoutRes layoutRes: Int) {
            val remoteViews = RemoteViews(context.packageName, layoutRes)
            val prefsWidget = context.getSharedPreferences("WidgetPreferences", Context.MODE_PRIVATE)
            bindPrices(manager, remoteViews, context, appWidgetId, prefsWidget)
            // Called once per widget, so in one pass the staleness check runs once for each placed
            // widget.
            refreshIfStale(context)
        }

        private fun requestPrices(context: Context) {
            GasPriceRepository.instance.updatePrices { success ->
                if (success) {
                    updateAllWidgets(context)
                    ToastHelper.showToast(context, R.string.gas_price_update_success)
                } else {
                    ToastHelper.showToast(context, R.string.gas_price_update_failure)
                }
            }
        }

        private fun bindPrices(
            manager: AppWidgetManager,
            remoteViews: RemoteViews,
            context: Context,
            appWidgetId: Int,
            prefsWidget: SharedPreferences
        ) {
            val gasStation = prefsWidget.getString("gas_station$appWidgetId", "")
            val stationName: Int
            val fuel98: String
            val fuel95: String
            val fuel92: String
            val fuelDiesel: String
            // Only the exact value "cpc" selects the first key set. "fpc" and the empty default of
            // a widget with no saved choice both select the fpc keys and
            // R.string.gas_station_fpcc.
            if (gasStation == "cpc") {
                stationName = R.string.gas_station_cpc
                fuel98 = "fuel_98"
                fuel95 = "fuel_95"
                fuel92 = "fuel_92"
                fuelDiesel = "fuel_super_diesel"
            } else {
                stationName = R.string.gas_station_fpcc
                fuel98 = "fpc_fuel_98"
                fuel95 = "fpc_fuel_95"
                fuel92 = "fpc_fuel_92"
                fuelDiesel = "fpc_fuel_super_diesel"
            }
            remoteViews.setTextViewText(R.id.txt_gas_price, context.getString(stationName))
            remoteViews.setTextViewText(R.id.tv_fuel_98, FuelLabels.getLabel(fuel98))
            remoteViews.setTextViewText(R.id.tv_fuel_95, FuelLabels.getLabel(fuel95))
            remoteViews.setTextViewText(R.id.tv_fuel_92, FuelLabels.getLabel(fuel92))
            remoteViews.setTextViewText(R.id.tv_fuel_sd, FuelLabels.getLabel(fuelDiesel))
            // The label texts come from FuelLabels.getLabel with the keys chosen above. Nothing
            // appears on the home screen until this call pushes the views to the widget.
            manager.updateAppWidget(appWidgetId, remoteViews)
        }

        fun updateAllWidgets(context: Context) {
            val manager = AppWidgetManager.getInstance(context)
            // Each subclass is registered as its own component, so ids are fetched per class and
            // each set is drawn with its own layout.
            val widgetIdsLarge = manager.getAppWidgetIds(ComponentName(context, WidgetProvider4x1::class.java))
            for (widgetId in widgetIdsLarge) {
                updateWidget(context, manager, widgetId, R.layout.view_gas_price_info_widget_4x1)
            }
            val widgetIdsSmall = manager.getAppWidgetIds(ComponentName(context, WidgetProvider5x2::class.java))
            for (widgetId in widgetIdsSmall) {
                updateWidget(context, manager, widgetId, R.layout.view_gas_price_info_widget_5x2)
            }
        }
    }
}
