/*
 * Exercises the fuel log from end to end: records are added from the number pad, from the station
 * and fuel pickers and from a scanned receipt, then edited and deleted, and the log is switched to
 * a battery vehicle. Each test starts the app through AppDriver, works the views of MainActivity
 * directly and checks the shown figures against rows read back through queryAllFuel. The scanner
 * is an activity started for a result, so the tests build it separately, pass a decoded barcode
 * straight to the callback its BarcodeView holds, and hand its result back to MainActivity. The
 * consumption figure asserted after each save follows from the distances and volumes of the stored
 * records.
 */
package com.DalmeVia.ScooterHelper

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.database.ScooterDatabaseHelper
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import prefs.PreferenceStore

@RunWith(RobolectricTestRunner::class)
class FuelTest {
    private fun tap(main: MainActivity, id: Int) { main.findViewById<View>(id).performClick(); AppDriver.settle() }
    private fun type(main: MainActivity, vararg f: Pair<Int, String>) = f.forEach { main.findViewById<EditText>(it.first).setText(it.second) }
    private fun text(main: MainActivity, id: Int) = main.findViewById<TextView>(id).text.toString()
    /**
     * m is a calendar month, and DatePicker counts months from zero, hence m - 1.
     */
    private fun date(main: MainActivity, y: Int, m: Int, d: Int) {
        tap(main, R.id.date)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(y, m - 1, d) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppDriver.settle()
    }
    /**
     * Only attached child views are searched, so the record must be on screen; if nothing matches,
     * first throws.
     */
    private fun row(main: MainActivity, km: String) = main.findViewById<RecyclerView>(R.id.recyclerView).let { rv ->
        (0 until rv.childCount).map { rv.getChildAt(it) }.first { it.findViewById<TextView>(R.id.txt_km)?.text == km } }
    /** km:amount:volume:fuel of each stored record, newest first. */
    private fun records(main: MainActivity) = ScooterDatabaseHelper(main).queryAllFuel().use { c ->
        generateSequence { if (c.moveToNext()) c.getString(c.getColumnIndex("km")) + ":" + c.getString(c.getColumnIndex("dollar")) + ":" + c.getString(c.getColumnIndex("volume")) + ":" + c.getString(c.getColumnIndex("category")) else null }.toList() }

    @Test fun addsScansEditsDeletesAndSwitchesVehicle() {
        val main = AppDriver.start()
        // The "battery" value makes this second vehicle electric, and its log is checked at the
        // end.
        ScooterDatabaseHelper(main).insertScooter("Volt", "", "", "", "ic_scooter", "", "battery", "false")
        AppDriver.open(main, R.id.nav_fuel)
        assertTrue(AppDriver.texts(main).contains(main.getString(R.string.no_data)))
        // 1: amount from the number pad and the unit price: the volume is derived
        tap(main, R.id.fab)
        assertTrue(text(main, R.id.price).isNotBlank())
        assertEquals(PreferenceStore.getString("fuel_95"), text(main, R.id.price))
        tap(main, R.id.dollar)
        // The number pad is taken to be the most recently added fragment.
        val pad = main.supportFragmentManager.fragments.last().requireView()
        // Keys 1, 2 and 0 enter an amount of 120; with a price of 30 the saved volume is 120 / 30
        // = 4.0, as the records check below shows.
        listOf(R.id.button_1, R.id.button_2, R.id.button_0, R.id.btn_done).forEach { pad.findViewById<View>(it).performClick() }
        AppDriver.settle()
        type(main, R.id.price to "30", R.id.km to "1000")
        date(main, 2024, 3, 1)
        AppDriver.menuTap(main, R.id.done)
        // 2: station FPCC, fuel 98 (price from its stored table), volume, price and discount: the amount is derived
        tap(main, R.id.fab)
        tap(main, R.id.picker_gas_station); AppDriver.pick(1)
        tap(main, R.id.picker_fuel_type); AppDriver.pick(0)
        assertEquals(PreferenceStore.getString("fpc_fuel_98"), text(main, R.id.price))
        // The amount is derived as volume times the discounted price: 5 × (30 − 1) = 145.
        type(main, R.id.price to "30", R.id.discount to "1", R.id.km to "1100", R.id.delivery to "5")
        date(main, 2024, 6, 1)
        AppDriver.menuTap(main, R.id.done)
        // Distance since the first fill-up over the fuel added after it: (1100 − 1000) / 5 = 20.
        assertEquals("20", text(main, R.id.fuel))
        // 3: from a scanned receipt (the camera hands the scanner its decoded text)
        tap(main, R.id.fab)
        AppDriver.menuTap(main, R.id.qr_code)
        val started = shadowOf(main).nextStartedActivityForResult
        val scan = Robolectric.buildActivity(QRCodeScannerActivity::class.java, started.intent).setup().get()
        // No camera permission is granted here, so the permission layout shows; the decoded text
        // is delivered anyway.
        assertEquals(View.VISIBLE, scan.findViewById<View>(R.id.camera_permission_layout).visibility)
        val qr = "AB1234567811311050000000000680000006800000000123456780123456789ABCDEFGHIJKLMN:**********:1:1:1:95無鉛汽油:3.5:29.8"
        // "callback" is a private field of BarcodeView, read by reflection; calling it delivers a
        // result just as a decode from the camera would.
        val surface = scan.findViewById<BarcodeView>(R.id.zxing_barcode_surface)
        (BarcodeView::class.java.getDeclaredField("callback").apply { isAccessible = true }.get(surface) as BarcodeCallback)
            .barcodeResult(BarcodeResult(Result(qr, null, null, BarcodeFormat.QR_CODE), null))
        // The scanner's result code and intent are passed back as the answer to the request
        // MainActivity started.
        shadowOf(main).receiveResult(started.intent, shadowOf(scan).resultCode, shadowOf(scan).resultIntent); AppDriver.settle()
        assertEquals(listOf("$104", "3.5", "29.8", "2024-11-05"), listOf(R.id.dollar, R.id.delivery, R.id.price, R.id.date).map { text(main, it) })
        type(main, R.id.km to "1200")
        AppDriver.menuTap(main, R.id.done)
        // With three records: (1200 − 1000) / (5 + 3.5) = 23.53.
        assertEquals("23.53", text(main, R.id.fuel))
        // Newest first; the scanned amount is stored as 104, and the second record's fuel name
        // carries its station.
        assertEquals(listOf("1200:104:3.5:95無鉛汽油", "1100:145:5.0:98無鉛汽油(台塑)", "1000:120:4.0:95無鉛汽油"), records(main))
        // edit the second record's volume, delete the first
        row(main, "1100").performClick(); AppDriver.settle()
        type(main, R.id.delivery to "6")
        AppDriver.menuTap(main, R.id.done)
        // Volume 6 instead of 5 gives 200 / (6 + 3.5) = 21.05.
        assertEquals("21.05", text(main, R.id.fuel))
        row(main, "1000").performClick(); AppDriver.settle()
        AppDriver.menuTap(main, R.id.trash)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); AppDriver.settle()
        // With the oldest record gone, 1100 becomes the starting point: (1200 − 1100) / 3.5 =
        // 28.57.
        assertEquals("28.57", text(main, R.id.fuel))
        assertEquals(listOf("1200:104:3.5:95無鉛汽油", "1100:145:6.0:98無鉛汽油(台塑)"), records(main))
        assertTrue(AppDriver.texts(main).containsAll(listOf("1200", "1100", "$145", "6")))
        // switch to the electric vehicle: its own (empty) log in km/Ah
        tap(main, R.id.select)
        AppDriver.pick(1)
        // Picker position 1 is the vehicle inserted above; its own log is empty, so consumption is
        // 0 and the unit changes to km/Ah.
        assertEquals(listOf("Volt", "0", main.getString(R.string.kmpah)), listOf(R.id.gas, R.id.fuel, R.id.unit).map { text(main, it) })
        assertTrue(AppDriver.texts(main).contains(main.getString(R.string.no_data)))
    }

    @Test fun aScanThatIsNoReceiptShowsOneDialogAndIsMailedWithItsSpaces() {
        val main = AppDriver.start()
        AppDriver.open(main, R.id.nav_fuel)
        tap(main, R.id.fab)
        AppDriver.menuTap(main, R.id.qr_code)
        val scan = Robolectric.buildActivity(QRCodeScannerActivity::class.java, shadowOf(main).nextStartedActivityForResult.intent).setup().get()
        val surface = scan.findViewById<BarcodeView>(R.id.zxing_barcode_surface)
        // The field is read again on each call because it is cleared while the dialog shows and
        // set again afterwards.
        fun scanner() = BarcodeView::class.java.getDeclaredField("callback").apply { isAccessible = true }.get(surface) as BarcodeCallback?
        scanner()!!.barcodeResult(BarcodeResult(Result("no fuel here", null, null, BarcodeFormat.QR_CODE), null))
        assertEquals(null, scanner())  // the code still in view reaches no scanner while the dialog shows
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); AppDriver.settle()
        val mail = shadowOf(scan).nextStartedActivity
        // The scanned text goes into the body, with its spaces encoded as %20.
        assertEquals("mailto:feedback@app.example?subject=VehicleHelper-Feedback-2.8.3&body=no%20fuel%20here", mail.dataString)
        assertTrue(scanner() != null)
    }

    @Test fun savingWithoutKmOrAmountStaysWithItsMessage() {
        val main = AppDriver.start()
        AppDriver.open(main, R.id.nav_fuel)
        tap(main, R.id.fab)
        type(main, R.id.price to "30", R.id.delivery to "4")
        AppDriver.menuTap(main, R.id.done)
        // The km check comes first: price and volume are both present, yet the km message is
        // shown.
        assertEquals(main.getString(R.string.empty_msg_km), ShadowToast.getTextOfLatestToast())
        type(main, R.id.delivery to "", R.id.km to "500")
        AppDriver.menuTap(main, R.id.done)
        // With only price and km, neither the amount nor the volume is known, so the second
        // message shows.
        assertEquals(main.getString(R.string.empty_msg_dollar_or_volume_or_price), ShadowToast.getTextOfLatestToast())
        assertEquals("FuelRecordFragment", AppDriver.page(main).javaClass.simpleName)
        assertEquals(0, ScooterDatabaseHelper(main).queryAllFuel().count)
    }

    @Test fun anEditFormTheSystemRebuildsStillUpdatesAndAStationAfterBatterySavesTheFuelShown() {
        val c = Robolectric.buildActivity(MainActivity::class.java, Intent(AppDriver.start(), MainActivity::class.java)).setup()
        var main = c.get()
        // One stored record: amount 120, 1000 km, volume 4.
        ScooterDatabaseHelper(main).insertFuelRecord(120, 1000f, "95無鉛汽油", 30f, "2024-03-01", "ScooterHelper", "", 4f, 0f)
        AppDriver.open(main, R.id.nav_fuel)
        row(main, "1000").performClick(); AppDriver.settle()
        type(main, R.id.delivery to "5")
        // The form is rebuilt after the volume is typed, and saving afterwards must update the
        // same row, leaving a single record with volume 5.0.
        main = c.recreate().get(); AppDriver.settle()
        AppDriver.menuTap(main, R.id.done)
        assertEquals(listOf("1000:120:5.0:95無鉛汽油"), records(main))
        // A new record: battery, then CPC without opening the fuel picker, which shows its first fuel.
        tap(main, R.id.fab)
        // Station position 2 is the battery option; going back to position 0 without opening the
        // fuel picker must leave that station's first fuel selected.
        tap(main, R.id.picker_gas_station); AppDriver.pick(2)
        tap(main, R.id.picker_gas_station); AppDriver.pick(0)
        assertEquals(PreferenceStore.getString("fuel_98"), text(main, R.id.price))
        type(main, R.id.delivery to "2", R.id.km to "1100")
        AppDriver.menuTap(main, R.id.done)
        // The amount depends on the stored price, so only its digits are matched; the record
        // itself serves as the failure message.
        assertTrue(records(main)[0], records(main)[0].matches(Regex("1100:\\d+:2.0:98無鉛汽油")))
    }
}
