/*
 * Drives the widget under Robolectric: offline, it binds widget id 7 to WidgetProvider and
 * confirms the first station row in WidgetConfigureActivity4x1, then restores the network, starts
 * the app through AppDriver, polls until prices show, and taps the update time before and after a
 * rebuild. Every check reads id 7's live views through one widgets shadow, so the binding, the
 * intent extra and every read must share that id.
 */
package com.DalmeVia.ScooterHelper

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.DalmeVia.ScooterHelper.widget.WidgetConfigureActivity4x1
import com.DalmeVia.ScooterHelper.widget.WidgetProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    @Test fun placedOfflineTheWidgetGetsTheChosenBrandsPricesWhenTheAppRunsAndRefreshesOnTap() {
        AppDriver.dropEarlierTasks()
        val app = RuntimeEnvironment.getApplication()
        val network = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // Saved before the next line clears it, so the same network info can be put back when the
        // app should be online.
        val online = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        network.setActiveNetworkInfo(null)
        // the home screen places the widget and opens its configure screen; the user picks CPC
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        widgets.bindAppWidgetId(7, ComponentName(app, WidgetProvider::class.java))
        val configure = Robolectric.buildActivity(WidgetConfigureActivity4x1::class.java,
            Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)).setup().get()
        configure.findViewById<RecyclerView>(R.id.rv_gas_station).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        configure.findViewById<View>(R.id.rb_confirm).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(configure).resultCode)
        // A function, not a value: each call looks up the current views for id 7, so it sees what
        // the provider pushed since the last call; the order is station, 98, 95, 92, sd.
        fun shown() = listOf(R.id.tv_gas_station, R.id.tv_fuel_98, R.id.tv_fuel_95, R.id.tv_fuel_92, R.id.tv_fuel_sd)
            .map { widgets.getViewFor(7).findViewById<TextView>(it).text.toString() }
        val cpc = app.getString(R.string.gas_station_cpc)
        // Offline, the station name is set but all four price fields are empty strings.
        assertEquals(listOf(cpc, "", "", "", ""), shown())
        // online again, the app starts: MainActivity's widget update fetches the prices into it
        network.setActiveNetworkInfo(online)
        val main = AppDriver.start()
        // Index 2 is the 95 field, so this polls until any price text arrives.
        AppDriver.waitFor { shown()[2].isNotEmpty() }
        assertEquals(listOf(cpc, "32.5", "30.5", "29.0", "27.1"), shown())
        // once home has its prices too, a tap on the widget's update time fetches again
        AppDriver.waitFor { main.findViewById<TextView>(R.id.txt_cpc_95).text.toString() == "30.5" }
        // From here the toast count starts at zero; the tap is expected to raise it to two, and
        // only the latest text is checked.
        ShadowToast.reset()
        widgets.getViewFor(7).findViewById<View>(R.id.tv_update_time).performClick()
        AppDriver.waitFor { ShadowToast.shownToastCount() == 2 }
        assertEquals(app.getString(R.string.gas_price_update_success), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(cpc, "32.5", "30.5", "29.0", "27.1"), shown())
        // the launcher rebuilds the widget from the views that tap left: its update time still answers
        widgets.reconstructWidgetViewAsIfPhoneWasRotated(7)
        widgets.getViewFor(7).findViewById<View>(R.id.tv_update_time).performClick()
        // The count keeps running since the reset, so two more from this tap make four.
        AppDriver.waitFor { ShadowToast.shownToastCount() == 4 }
        assertEquals(app.getString(R.string.gas_price_update_success), ShadowToast.getTextOfLatestToast())
    }
}
