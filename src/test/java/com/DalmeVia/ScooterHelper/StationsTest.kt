/*
 * Exercises the gas station, repair shop and inspection station pages. It covers picking a region
 * and city, filtering by station type, switching between map and list, and opening a station's
 * dialog or card, calling included. Markers are read from the extended map that the page's map
 * fragment hands back, and rows from the list's laid-out children; both are sorted, so assertions
 * do not depend on order. A Geocoder shadow answers every reverse lookup with one address. The
 * city choice and the map or list mode are checked to survive activity recreation.
 */
package com.DalmeVia.ScooterHelper

import android.Manifest
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.androidmapsextensions.GoogleMap
import com.androidmapsextensions.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.firestore.FirebaseFirestore
import com.kyleduo.switchbutton.SwitchButton
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [StationsTest.Geo::class])
class StationsTest {
    /** The device's geocoder: names the place at a fix. */
    @Implements(Geocoder::class) class Geo {
        /**
         * Returns one Address at the asked coordinates with the line "here", whatever max is.
         */
        @Implementation fun getFromLocation(lat: Double, lng: Double, max: Int) =
            listOf(Address(Locale.TAIWAN).apply { latitude = lat; longitude = lng; setAddressLine(0, "here") })
    }

    /**
     * The callback must run before getExtendedMapAsync returns; otherwise m is still null and the
     * !! fails.
     */
    private fun map(main: MainActivity): GoogleMap {
        var m: GoogleMap? = null
        (AppDriver.page(main).childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getExtendedMapAsync { m = it }
        return m!!
    }
    private fun markers(main: MainActivity) = map(main).markers.map { it.title }.sorted()
    /**
     * Only children the RecyclerView has laid out are read, so a row outside the visible area
     * would be missed.
     */
    private fun rowViews(main: MainActivity) = main.findViewById<RecyclerView>(R.id.recycler_view).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }
    private fun rows(main: MainActivity) = rowViews(main).map { it.findViewById<TextView>(R.id.txt_station_name).text.toString() }.sorted()
    /**
     * The picks answer the dialogs in order: for txt_city, the first is the region and the second
     * the city.
     */
    private fun tap(main: MainActivity, id: Int, vararg picks: Int) {
        main.findViewById<TextView>(id).performClick(); AppDriver.settle()
        picks.forEach { AppDriver.pick(it) }
    }
    /**
     * Turning the switch off shows the list instead of the map.
     */
    private fun mapSwitch(main: MainActivity, on: Boolean) { main.findViewById<SwitchButton>(R.id.sb_map).isChecked = on; AppDriver.settle() }
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    /** Taps the map's marker [title] as a user would. */
    private fun tapMarker(main: MainActivity, title: String) = map(main).let { m ->
        (GoogleMap::class.java.getDeclaredField("onMarkerClickListener").apply { isAccessible = true }.get(m) as GoogleMap.OnMarkerClickListener)
            .onMarkerClick(m.markers.single { it.title == title }); AppDriver.settle() }

    @Test fun gasStationsFollowCityAndTypeOnMapAndListAndCall() {
        val main = AppDriver.start()
        // Location permission is granted before the page opens, so the page can follow the
        // simulated location.
        shadowOf(main.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        AppDriver.open(main, R.id.nav_gas_station)
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 25.0; longitude = 121.5; time = System.currentTimeMillis() }
        shadowOf(main.getSystemService(LocationManager::class.java)).simulateLocation(fix); AppDriver.settle()
        // The camera centres on the simulated location.
        assertEquals(LatLng(25.0, 121.5), map(main).cameraPosition.target)
        tap(main, R.id.txt_city, 2, 3) // South, Kaohsiung
        assertEquals(listOf("台塑石油 左營站", "台灣中油 中山路站"), markers(main))
        tap(main, R.id.tv_gas_station, 4) // Formosa
        assertEquals(listOf("台塑石油 左營站"), markers(main))
        mapSwitch(main, false)
        assertEquals(listOf("台塑石油 左營站"), rows(main))
        tap(main, R.id.txt_city, 0, 0) // North, Taipei
        // The type filter stays while the city changes: only one brand's station is listed for
        // Taipei.
        assertEquals(listOf("台塑石油 內湖站"), rows(main))
        tap(main, R.id.tv_gas_station, 3) // CPC franchise
        assertEquals(listOf("全國加油站 信義站"), rows(main))
        tap(main, R.id.tv_gas_station, 0)
        // Type 0 removes the filter, giving three Taipei stations.
        assertEquals(3, rows(main).size)
        // The row view is kept, so the same row can be tapped again after the permission is
        // granted.
        val row = rowViews(main).first { "信義站" in it.findViewById<TextView>(R.id.txt_station_name).text }
        row.performClick(); AppDriver.settle()
        assertEquals("02-2720-0002", dialog().findViewById<TextView>(R.id.txt_station_tel)!!.text)
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); AppDriver.settle()
        // Without CALL_PHONE, the dialog's call button only asks for the permission and starts
        // nothing.
        assertEquals(listOf(Manifest.permission.CALL_PHONE), shadowOf(main).lastRequestedPermission.requestedPermissions.toList())
        shadowOf(main.application).grantPermissions(Manifest.permission.CALL_PHONE)
        row.performClick(); AppDriver.settle()
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); AppDriver.settle()
        // With the permission, the call button leads to a second confirmation, whose positive
        // button starts the call.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); AppDriver.settle()
        val call = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CALL to "tel:02-2720-0002", call.action to call.dataString)
    }

    @Test fun repairShopsAndInspectionStationsFollowCity() {
        val main = AppDriver.start()
        // Both pages share the same controls, so one loop runs the same steps with each page's
        // expected Taipei and Kaohsiung names.
        for ((page, taipei, kaohsiung) in listOf(Triple(R.id.nav_motor_station, "信義機車行", "三民機車行"),
                Triple(R.id.nav_inspection_station, "中正機車定檢站", "前鎮機車定檢站"))) {
            AppDriver.open(main, page)
            tap(main, R.id.txt_city, 0, 0)
            assertEquals(listOf(taipei), markers(main))
            tap(main, R.id.txt_city, 2, 3)
            assertEquals(listOf(kaohsiung), markers(main))
            mapSwitch(main, false)
            assertEquals(listOf(kaohsiung), rows(main))
            tap(main, R.id.txt_city, 0, 0)
            assertEquals(listOf(taipei), rows(main))
            assertEquals(null, rowViews(main)[0].findViewById<View>(R.id.btn_call))  // the row's tap opens the dialog with its call button
            rowViews(main)[0].performClick(); AppDriver.settle()
            assertEquals(taipei, dialog().findViewById<TextView>(R.id.txt_station_name)!!.text)
            dialog().dismiss()
            // The map is switched back on, so the next page starts in map mode as its marker check
            // expects.
            mapSwitch(main, true)
        }
    }

    @Test fun mapCardReadsAStationWithACommaAndADismissedCityKeepsTheOldPair() {
        // The station is written to Firestore before start, so the page's query finds it.
        FirebaseFirestore.getInstance().collection("gas_stations").document("tnn-1").set(mapOf("type" to 1, "name" to "全國加油站 永康站",
            "city" to "臺南市", "county" to "永康區", "address" to "中華路1號, 2樓", "tel" to "06-2000-0001", "latitude" to 23.03, "longitude" to 120.25))
        val main = AppDriver.start()
        AppDriver.open(main, R.id.nav_gas_station)
        tap(main, R.id.txt_city, 2, 2) // South, Tainan
        assertEquals(View.GONE, main.findViewById<View>(R.id.ad_container).visibility)  // the loading overlay goes with the query
        tapMarker(main, "全國加油站 永康站")
        val card = main.findViewById<View>(R.id.cv_gas_station)
        // The card joins city, county and address with nothing in between, and the comma inside
        // the address is kept.
        assertEquals(listOf("臺南市永康區中華路1號, 2樓", "06-2000-0001"),
            listOf(R.id.txt_station_address, R.id.txt_station_tel).map { card.findViewById<TextView>(it).text.toString() })
        // East has two cities: picking it and dismissing its city dialog keeps South, Tainan
        tap(main, R.id.txt_city, 3); dialog().dismiss()
        // Reopening the page shows the Tainan station again, so the dismissed East choice changed
        // nothing.
        AppDriver.open(main, R.id.nav_gas_station)
        assertEquals(listOf("全國加油站 永康站"), markers(main))
        mapSwitch(main, false)
        tap(main, R.id.txt_city, 3); dialog().dismiss()
        // Type 0 clears any type filter, so only the city decides the list.
        tap(main, R.id.tv_gas_station, 0)
        assertEquals(listOf("全國加油站 永康站"), rows(main))
    }

    @Test fun inspectionStationsStayOnAMapAndListTheSystemRebuilds() {
        val c = Robolectric.buildActivity(MainActivity::class.java, Intent(AppDriver.start(), MainActivity::class.java)).setup()
        AppDriver.open(c.get(), R.id.nav_inspection_station)
        tap(c.get(), R.id.txt_city, 0, 0)
        // The city picked before recreation still decides the markers.
        var main = c.recreate().get(); AppDriver.settle()
        assertEquals(listOf("中正機車定檢站"), markers(main))
        mapSwitch(main, false)
        // A second recreation, now in list mode, comes back as a list with the same city.
        main = c.recreate().get(); AppDriver.settle()
        assertEquals(listOf("中正機車定檢站"), rows(main))
    }
}
