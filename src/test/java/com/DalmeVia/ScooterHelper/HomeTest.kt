/*
 * Checks the home page: its mileage, cost and consumption figures from the fuel log, the fuel
 * prices fetched at start, the plate details of the selected vehicle, and the two ways of opening
 * the other pages. Prices come from the price table the app downloads or, when that table is
 * missing or too short, from remote config. pricesFetched waits until the fetch has recorded an
 * update date. Switching vehicle relaunches MainActivity, so the tests build the started intent
 * into a second activity and check that one.
 */
package com.DalmeVia.ScooterHelper

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.preference.PreferenceFragmentCompat
import androidx.recyclerview.widget.RecyclerView
import app.database.ScooterDatabaseHelper
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import prefs.PreferenceStore
import stubs.server.FuelPriceServer
import java.net.InetAddress
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * Reads each view's text, in the order of the ids given.
     */
    private fun texts(main: MainActivity, vararg ids: Int) = ids.map { main.findViewById<TextView>(it).text.toString() }
    /**
     * The update date is written only once a fetch finishes, so the prices on screen are final
     * after this wait.
     */
    private fun pricesFetched() = AppDriver.waitFor { PreferenceStore.getString("fuel_update_date").isNotEmpty() }

    @Test fun showsTheVehiclesFiguresPricesAndInspectionAndSwitchesVehicle() {
        val main = AppDriver.start()
        pricesFetched()
        AppDriver.open(main, R.id.nav_fuel)
        // Two fill-ups 100 km apart, with 4 L and 5 L.
        for ((km, litres) in listOf("1000" to "4", "1100" to "5")) {
            main.findViewById<View>(R.id.fab).performClick(); AppDriver.settle()
            assertEquals("30.5", texts(main, R.id.price)[0])  // prefilled with the fetched CPC 95 price
            main.findViewById<EditText>(R.id.km).setText(km); main.findViewById<EditText>(R.id.delivery).setText(litres)
            AppDriver.menuTap(main, R.id.done)
        }
        AppDriver.open(main, R.id.nav_home)  // 4 L and 5 L at 30.5: $122 + $153; 100 km on the 5 L since the first fill-up
        assertEquals(listOf("1100", "\$275", "20", "30.5", "30.4", "32.5", "26.9"), texts(main, R.id.txt_mileage, R.id.txt_cost,
            R.id.txt_fuel_consumption, R.id.txt_cpc_95, R.id.txt_fpc_95, R.id.txt_cpc_98, R.id.txt_fpc_diesel))
        // a second vehicle, chosen from the nav header's dropdown: MainActivity relaunches with it
        ScooterDatabaseHelper(main).use { it.insertScooter("Alpha", "", "ABC-1234", "", "ic_scooter", "", "", "false") }
        main.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START, false)
        main.findViewById<View>(R.id.nav_header_text).performClick(); AppDriver.settle()
        // Position 1 is the vehicle just inserted.
        AppDriver.pick(1)
        val main2 = Robolectric.buildActivity(MainActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        AppDriver.settle()
        // The new vehicle has no records, so its mileage and cost are zero.
        assertEquals(listOf("Alpha", "ABC-1234", "0", "\$0"), texts(main2, R.id.txt_scooter_name, R.id.txt_license_plate, R.id.txt_mileage, R.id.txt_cost))
        // The plate lookup runs in the background; the cached inspection data must name the plate
        // before the home page is opened again.
        AppDriver.waitFor { PreferenceStore.getString("inspection_data").contains("ABC-1234") }
        AppDriver.open(main2, R.id.nav_home)
        assertEquals(listOf("光陽", "2026"), texts(main2, R.id.txt_brand, R.id.txt_inspection_result))
    }

    @Test fun bottomNavigationAndTheGridLayoutOpenThePages() {
        val main = AppDriver.start()
        val bottom = listOf(R.id.nav_garage, R.id.nav_maintenance, R.id.nav_fuel, R.id.nav_report).map { id ->
            AppDriver.open(main, R.id.nav_home)
            main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = id; AppDriver.settle()
            // savedPosition records which item opened the page, so the page name and the position
            // are checked together.
            AppDriver.page(main).javaClass.simpleName + main.savedPosition
        }
        assertEquals(listOf("ScooterListFragment1", "MaintenanceFragment2", "FuelFragment3", "ReportFragment4"), bottom)
        AppDriver.open(main, R.id.nav_settings)
        val settings = AppDriver.page(main) as PreferenceFragmentCompat
        // The preference click opens a list dialog; option 1 switches the home page to the grid,
        // which hides the bottom bar.
        settings.onPreferenceTreeClick(settings.findPreference(main.getString(R.string.main_ui))!!); AppDriver.settle()
        AppDriver.pick(1)
        // The first six grid cells, each tapped from a freshly opened home page.
        val grid = (0 until 6).map { i ->
            AppDriver.open(main, R.id.nav_home)
            assertEquals(View.GONE, main.findViewById<View>(R.id.bottom_navigation).visibility)
            main.findViewById<RecyclerView>(R.id.rv_main_grid).findViewHolderForAdapterPosition(i)!!.itemView.performClick(); AppDriver.settle()
            AppDriver.page(main).javaClass.simpleName + main.savedPosition
        }
        assertEquals(listOf("ScooterListFragment1", "MaintenanceFragment2", "FuelFragment3", "GasStationMapFragment5",
            "MotorStationMapFragment6", "MotorStationMapFragment7"), grid)
    }

    @Test fun withoutThePriceTableThePricesComeFromRemoteConfig() {
        val server = FuelPriceServer()
        // Points the price fetch at a path the stub server does not serve.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("Prefs", 0).edit()
            .putString("fuel_price_url", server.start() + "missing").commit()  // no table there: 404
        val main = AppDriver.start()
        pricesFetched(); AppDriver.settle()
        // These are the values remote config supplies when no table is read.
        assertEquals(listOf("31.9", "31.9", "28.2", "28.0"), texts(main, R.id.txt_cpc_95, R.id.txt_fpc_95, R.id.txt_cpc_diesel, R.id.txt_fpc_diesel))
        server.stop()
    }

    @Test fun aPriceTableOfOneWeekLeavesThePricesToRemoteConfig() {
        // this week's two rows alone: 21 cells, where the four rows the updater reads take 35
        val week = javaClass.getResource("/stubs/server/fuel_prices.html")!!.readText().replace(Regex(".*2026/11/30.*\n"), "").toByteArray()
        // Port 0 lets the system pick a free port on the loopback address; the handler serves the
        // shortened page for any path.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { ex -> ex.sendResponseHeaders(200, week.size.toLong()); ex.responseBody.use { it.write(week) } }
        server.start()
        // The URL is built from the address and port the server actually bound.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("Prefs", 0).edit()
            .putString("fuel_price_url", "http://${server.address.address.hostAddress}:${server.address.port}/").commit()
        val main = AppDriver.start()
        pricesFetched(); AppDriver.settle()
        // The figures are the same as with no table at all, so the short table is not used.
        assertEquals(listOf("31.9", "31.9", "28.2", "28.0"), texts(main, R.id.txt_cpc_95, R.id.txt_fpc_95, R.id.txt_cpc_diesel, R.id.txt_fpc_diesel))
        server.stop(0)
    }
}
