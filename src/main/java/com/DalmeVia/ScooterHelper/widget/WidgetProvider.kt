/*
 * Drives a 4x1 home-screen widget that shows fuel prices for the station each widget instance was
 * set to. The system update broadcast and a tap on the update-time text both go through the shared
 * WidgetUpdater. It first draws prices already held in PreferenceStore and then decides whether
 * newer prices are needed. A full refresh runs FuelPriceUpdater, whose listener redraws every
 * widget on success. The lighter path runs FuelPriceFetcher, whose callback compares the fetched
 * dates with the stored update date and may escalate to a full refresh. Per-widget station choices
 * come from the WidgetPreferences file written by the configuration activity.
 */
package com.DalmeVia.ScooterHelper.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.widget.RemoteViews
import app.util2.DateUtils
import app.util.NetworkUtils
import app.util.TimeUtils
import app.util.ToastHelper
import com.DalmeVia.ScooterHelper.R
import quameza.FuelPriceFetcher
import quameza.FuelPriceUpdater
import prefs.PreferenceStore

class WidgetProvider : AppWidgetProvider() {

    companion object {

        /**
         * A single instance is shared by the provider, both callbacks and the configuration
         * activity.
         */
        @JvmField
        val updater = WidgetUpdater()
        private val updateResultCallback: FuelPriceUpdater.FuelUpdateListener = object : FuelPriceUpdater.FuelUpdateListener {
            override fun onWidgetFallback(success: Boolean) {
                // no-op
            }

            // On success, the views handed back are pushed to every placed widget, not just the
            // one that started the update. In either case the user gets a toast.
            override fun onWidgetUpdated(context: Context, views: RemoteViews, success: Boolean) {
                if (success) {
                    updater.renderAllWidgets(views, context)
                    ToastHelper.showToastWithDuration(context, R.string.gas_price_update_success)
                } else {
                    ToastHelper.showToastWithDuration(context, R.string.gas_price_update_failure)
                }
            }
        }
        private val fuelUpdateCallback: FuelPriceFetcher.FetchCallback = object : FuelPriceFetcher.FetchCallback {
            override fun onPricesReady(fuelUpdateStartDate: Long, fuelUpdateEndDate: Long) {
                // no-op
            }

            override fun onWidgetPricesReady(
                context: Context,
                views: RemoteViews,
                fuelUpdateStartDate: Long,
                fuelUpdateEndDate: Long
            ) {
                // Both fetched dates pass through TimeUtils.getStartOfDayMillis before they are
                // compared with the stored date and with today's start.
                var fuelUpdateStartDateOnly = TimeUtils.getStartOfDayMillis(fuelUpdateStartDate)
                var fuelUpdateEndDateOnly = TimeUtils.getStartOfDayMillis(fuelUpdateEndDate)
                var todayStartDate = TimeUtils.getTodayStartMillis()

                val fuelUpdateDate = PreferenceStore.getString("fuel_update_date")
                val currentStartDate = fuelUpdateDate.toLong()
                // A full refresh starts only when the stored date is older than at least one
                // fetched date and at least one fetched date lies before today. Example in day
                // starts: stored 10, fetched 11 and 12, today 13 passes both tests and refreshes.
                // With fetched 13 and 13 and today 13, the second test fails and nothing happens.
                if ((currentStartDate < fuelUpdateStartDateOnly || currentStartDate < fuelUpdateEndDateOnly) &&
                    (fuelUpdateStartDateOnly < todayStartDate || fuelUpdateEndDateOnly < todayStartDate)) {
                    updater.startPriceUpdate(context, views)
                }
            }
        }

        fun getUpdateResultCallback(): FuelPriceUpdater.FuelUpdateListener {
            return updateResultCallback
        }

        fun getFuelUpdateCallback(): FuelPriceFetcher.FetchCallback {
            return fuelUpdateCallback
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        // This action comes from the update-time tap wired up in buildViews. It forces a full
        // refresh with fresh views and skips the staleness checks.
        if (intent.action == "com.DalmeVia.ScooterHelper.updateClicked") {
            updater.clearPreferences(context)
            updater.startPriceUpdate(context, updater.buildViews(context))
        }
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // This runs once per broadcast, before any of the ids are drawn.
        updater.clearPreferences(context)
        for (appWidgetId in appWidgetIds) {
            updater.updateWidget(context, appWidgetId)
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds)
    }

    class WidgetUpdater internal constructor() {
        fun clearPreferences(context: Context) {
            PreferenceStore(context).setFileName("Prefs").apply()
        }

        /**
         * Does nothing when offline. Otherwise the first matching case wins: no stored update
         * date, a "cpc_need_update" value other than "2.8.3", or a day-of-week value of 1 together
         * with a stored date before today's start each start a full refresh. Any other case hands
         * off to FuelPriceFetcher, and its callback makes the final call.
         */
        private fun updateIfStale(context: Context, views: RemoteViews) {
            val networkConnected = NetworkUtils.isNetworkConnected(context)
            if (networkConnected) {
                val updateDate = PreferenceStore.getString("fuel_update_date")
                if (updateDate.isEmpty()) {
                    startPriceUpdate(context, views)
                } else {
                    val isUpdateNeeded = PreferenceStore.getString("cpc_need_update")
                    if (isUpdateNeeded != "2.8.3") {
                        startPriceUpdate(context, views)
                        // The early returns stop a full refresh and a FuelPriceFetcher run from
                        // both starting in the same call.
                        return
                    }
                    val currentDay = TimeUtils.getDayOfWeek()
                    if (currentDay == 1) {
                        val fuelUpdateMillis = updateDate.toLong()
                        val todayStart = TimeUtils.getTodayStartMillis()
                        if (fuelUpdateMillis < todayStart) {
                            startPriceUpdate(context, views)
                            return
                        }
                    }
                    FuelPriceFetcher(context, views, getFuelUpdateCallback()).execute()
                }
            }
        }

        fun startPriceUpdate(context: Context, views: RemoteViews) {
            // The toast shows before the asynchronous work starts. The result toast and the redraw
            // come later from updateResultCallback.
            ToastHelper.showToastWithDuration(context, R.string.updating)
            FuelPriceUpdater(context, views, getUpdateResultCallback()).execute()
        }

        private fun renderWidget(
            appWidgetManager: AppWidgetManager,
            views: RemoteViews,
            context: Context,
            appWidgetId: Int,
            prefs: SharedPreferences
        ) {
            val gasStation = prefs.getString("gas_station$appWidgetId", "")
            val backgroundColor: Int
            val stationName: Int
            val fuel98Key: String
            val fuel95Key: String
            val fuel92Key: String
            val superDieselKey: String
            // Only an exact "cpc" picks the blue set of keys. Any other value, including the empty
            // default for a widget that was never configured, falls to the "fpc_" keys.
            if (gasStation == "cpc") {
                backgroundColor = R.color.blue
                stationName = R.string.gas_station_cpc
                fuel98Key = "fuel_98"
                fuel95Key = "fuel_95"
                fuel92Key = "fuel_92"
                superDieselKey = "fuel_super_diesel"
            } else {
                backgroundColor = R.color.green
                stationName = R.string.gas_station_fpcc
                fuel98Key = "fpc_fuel_98"
                fuel95Key = "fpc_fuel_95"
                fuel92Key = "fpc_fuel_92"
                superDieselKey = "fpc_fuel_super_diesel"
            }
            views.setInt(R.id.iv_background, "setBackgroundResource", backgroundColor)
            views.setTextViewText(R.id.tv_gas_station, context.getString(stationName))
            views.setTextViewText(R.id.tv_fuel_98, PreferenceStore.getString(fuel98Key))
            views.setTextViewText(R.id.tv_fuel_95, PreferenceStore.getString(fuel95Key))
            views.setTextViewText(R.id.tv_fuel_92, PreferenceStore.getString(fuel92Key))
            views.setTextViewText(R.id.tv_fuel_sd, PreferenceStore.getString(superDieselKey))

            val fuelUpdateDate = PreferenceStore.getString("fuel_update_date")
            // With no stored date, the update-time text is left as the layout has it. Otherwise
            // the value is read as a Long, the same number updateIfStale compares with
            // getTodayStartMillis.
            if (fuelUpdateDate.isNotEmpty()) {
                views.setTextViewText(R.id.tv_update_time, DateUtils.formatTimestamp(fuelUpdateDate.toLong(), DateUtils.chineseDateFormat))
            }

            appWidgetManager.updateAppWidget(appWidgetId, views)
        }

        fun renderAllWidgets(views: RemoteViews, context: Context) {
            val prefs = context.getSharedPreferences("WidgetPreferences", Context.MODE_PRIVATE)
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val appWidgetIds = appWidgetManager.getAppWidgetIds(
                ComponentName(context, WidgetProvider::class.java)
            )
            // Every id reuses the same views. Each renderWidget call sets all station-specific
            // fields again before pushing, so each widget shows its own station.
            for (widgetId in appWidgetIds) {
                renderWidget(appWidgetManager, views, context, widgetId, prefs)
            }
        }

        private fun renderWidgetById(views: RemoteViews, context: Context, appWidgetId: Int) {
            val prefs = context.getSharedPreferences("WidgetPreferences", Context.MODE_PRIVATE)
            val appWidgetManager = AppWidgetManager.getInstance(context)
            renderWidget(appWidgetManager, views, context, appWidgetId, prefs)
        }

        // The views every render hands to updateAppWidget: the layout with the update-time tap.
        fun buildViews(context: Context): RemoteViews {
            val views = RemoteViews(context.packageName, R.layout.widget_4x1)
            val intent = Intent(context, WidgetProvider::class.java).apply {
                action = "com.DalmeVia.ScooterHelper.updateClicked"
            }
            // Request code 0 with FLAG_UPDATE_CURRENT gives every widget the same broadcast, so a
            // tap on any of them triggers one refresh that redraws all of them. FLAG_IMMUTABLE
            // supplies the mutability flag that newer Android versions require.
            val pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            views.setOnClickPendingIntent(R.id.tv_update_time, pendingIntent)
            return views
        }

        fun updateWidget(context: Context, appWidgetId: Int) {
            val views = buildViews(context)

            // Drawing from stored prices first shows something at once. The staleness check comes
            // after and may start network work that redraws later.
            renderWidgetById(views, context, appWidgetId)
            updateIfStale(context, views)
        }

        fun updateAllWidgets(context: Context) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val appWidgetIds = appWidgetManager.getAppWidgetIds(
                ComponentName(context, WidgetProvider::class.java)
            )
            // Each id runs its own staleness check through updateWidget.
            for (appWidgetId in appWidgetIds) {
                updateWidget(context, appWidgetId)
            }
        }
    }
}
