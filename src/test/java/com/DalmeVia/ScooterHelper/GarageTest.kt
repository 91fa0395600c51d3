/*
 * Tests the garage: adding vehicles with a date and an optional photo, renaming, deleting and
 * selecting them, and looking up a plate through a local inspection server. Before each test, the
 * URLs of two local stub servers are written into the "Prefs" preferences, so the lookup the app
 * starts after a save and its price fetch both reach those servers. The servers stop after each
 * test. Helpers fill the detail form and press done through the toolbar menu; because the plate
 * lookup runs on a real thread, they then poll until the form closes. Cards are found by scrolling
 * the list one position at a time.
 */
package com.DalmeVia.ScooterHelper

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.database.ScooterDatabaseHelper
import app.util.AppPrefs
import app.util.CursorUtils
import com.DalmeVia.ScooterHelper.fragment.ScooterDetailFragment
import com.DalmeVia.ScooterHelper.model.CategoryItem
import com.DalmeVia.ScooterHelper.model.InspectionDataDoc
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.FuelPriceServer
import stubs.server.InspectionServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GarageTest {
    private val inspection = InspectionServer()
    private val prices = FuelPriceServer()
    private lateinit var main: MainActivity
    private lateinit var db: ScooterDatabaseHelper

    @Before fun start() {
        // The URLs are written before AppDriver.start so the app reads the stub URLs from its
        // first run.
        RuntimeEnvironment.getApplication().getSharedPreferences("Prefs", 0).edit()
            .putString("inspection_url", inspection.start() + InspectionServer.PAGE)
            .putString("fuel_price_url", prices.start() + FuelPriceServer.PAGE).commit()
        main = AppDriver.start()
        db = ScooterDatabaseHelper(main)
        AppDriver.open(main, R.id.nav_garage)
    }

    @After fun stop() { inspection.stop(); prices.stop() }

    private fun done(leaves: Boolean = true) {
        // The toolbar menu is rebuilt first, so the done item belongs to the detail page now
        // shown.
        main.invalidateOptionsMenu(); AppDriver.settle()
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, main.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.done))
        // The plate lookup runs on a real thread: wait for it in real time, the watchdog's clock stands still.
        var n = 0
        // The wait is at most 400 rounds of 25 ms, about ten seconds. leaves = false skips it when
        // the save is expected to be refused and the form stays.
        while (leaves && AppDriver.page(main) is ScooterDetailFragment && n++ < 400) { AppDriver.idle(); Thread.sleep(25) }
        AppDriver.settle()
    }

    private fun field(id: Int) = AppDriver.page(main).requireView().findViewById<EditText>(id)
    /**
     * Clicks a row of the latest list dialog by its position.
     */
    private fun pick(position: Int) = (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, position, 0L).also { AppDriver.settle() }

    private fun add(name: String, plate: String, photo: Boolean = false, leaves: Boolean = true) {
        main.findViewById<View>(R.id.fab).performClick(); AppDriver.settle()
        field(R.id.et_scooter).setText(name)
        field(R.id.et_brand).setText("KYMCO")
        field(R.id.et_license).setText(plate)
        field(R.id.et_date).performClick(); AppDriver.settle()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run { updateDate(2019, 4, 20); getButton(BUTTON_POSITIVE).performClick() }
        if (photo) {
            AppDriver.page(main).requireView().findViewById<View>(R.id.layout_category).performClick(); AppDriver.settle()
            // Option 2 of the photo dialog opens a picker started for a result, which is answered
            // below with the file Uri of a small red PNG.
            pick(2)
            val png = File(main.cacheDir, "photo.png")
            png.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
            shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        }
        done(leaves)
    }

    private fun row(name: String): View {
        val rv = AppDriver.page(main).requireView().findViewById<RecyclerView>(R.id.recycler_view)
        for (i in 0 until rv.adapter!!.itemCount) {
            // Scrolling first lays out the holder at i, so findViewHolderForAdapterPosition has
            // something to return.
            rv.scrollToPosition(i); AppDriver.settle()
            val item = rv.findViewHolderForAdapterPosition(i)!!.itemView
            if (item.findViewById<TextView>(R.id.txt_scooter).text == name) return item
        }
        error("no card $name")
    }

    /**
     * The cursor is moved to its first row so CursorUtils can read columns from it.
     */
    private fun vehicle(name: String) = db.queryScooterByName(name).apply { moveToFirst() }

    @Test fun addRenameSelectDeleteAndLookUpThePlate() {
        add("Alpha", "ABC-1234")
        add("Beta", "", photo = true)
        assertEquals("2019-05-20", CursorUtils.getStringValue(vehicle("Alpha"), "product_date"))
        assertTrue(CursorUtils.getStringValue(vehicle("Beta"), "category").startsWith("iVBORw0KGgo")) // Base64 of a PNG
        // The lookup fills Alpha's card; a tap unfolds it.
        assertEquals("光陽", InspectionDataDoc.getInstance().inspectionDataMap["ABC-1234"]!!.brand)
        row("Alpha").performClick(); AppDriver.settle()
        // The unfolded card shows the plate's looked-up details alongside the name and plate.
        assertTrue(AppDriver.texts(main).containsAll(listOf("Alpha", "ABC-1234", "光陽", "124", "2019/05", "2026")))
        AppDriver.shot(main, "garage")

        // Amounts of 100 and 200, so the renamed vehicle's cost reads $300.
        db.insertFuelRecord(100, 1000f, "95", 30f, "2026-01-02", "Alpha", "", 3.3f, 0f)
        db.insertMaintainRecord(200, "oil", "u", 900f, "", "2026-01-01", 0, 0f, "Alpha", "")
        row("Alpha").findViewById<View>(R.id.btn_settings).performClick(); AppDriver.settle()
        field(R.id.et_scooter).setText("Gamma")
        done()
        // The rename carries both records over to the new name.
        assertEquals(1, db.queryFuelForScooter("Gamma").count)
        assertEquals(1, db.queryMaintainForScooter("Gamma").count)
        assertTrue(AppDriver.texts(main).containsAll(listOf("Gamma", "$300")))

        // Gamma's horizontal position, compared again after Beta's card is removed.
        val left = row("Gamma").left
        row("Beta").performLongClick(); AppDriver.settle()
        // Option 1 of the long-press dialog is delete, which the next dialog confirms.
        pick(1)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(BUTTON_POSITIVE).performClick(); AppDriver.settle()
        assertEquals(0, db.queryScooterByName("Beta").count)
        assertFalse(AppDriver.texts(main).contains("Beta"))
        assertEquals(left, row("Gamma").left) // the cards keep their spacing

        main.findViewById<View>(R.id.nav_header_text).performClick(); AppDriver.settle()
        val choices = (ShadowDialog.getLatestDialog() as AlertDialog).listView.adapter
        pick((0 until choices.count).first { (choices.getItem(it) as CategoryItem).key == "Gamma" })
        // Choosing a vehicle restarts MainActivity; the started intent is built into a new
        // activity to check what it shows.
        val home = Robolectric.buildActivity(MainActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        AppDriver.settle()
        // The choice is stored in the vehicle's "selected" column as the string "true".
        assertEquals("true", CursorUtils.getStringValue(vehicle("Gamma"), "selected"))
        assertEquals("Gamma", home.findViewById<TextView>(R.id.nav_header_text).text)
        assertTrue(AppDriver.texts(home).containsAll(listOf("Gamma", "$300", "光陽")))
    }

    @Test fun aCardReusedForAScooterWithoutPlateDataShowsNoOtherDetails() {
        add("Alpha", "ABC-1234")
        // Eight more vehicles make the list scroll and put Alpha's card at its end.
        for (i in 1..8) db.insertScooter("Spare$i", "", "", "2024-01-01", "ic_scooter", "95", "cpc", "false")
        AppDriver.open(main, R.id.nav_garage)
        row("Alpha").performClick(); AppDriver.settle()  // the last card, unfolded
        assertTrue(AppDriver.texts(main).contains("光陽"))
        // A swipe back up: the cards that leave the screen are reused for those that come in.
        val rv = AppDriver.page(main).requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // Twenty small scrolls upward, recording the texts on screen after each one.
        val shown = (1..20).map { rv.scrollBy(0, -100); AppDriver.settle(); AppDriver.texts(main) }
        assertTrue(shown.last().contains("Spare8"))
        // A reused card must not keep Alpha's looked-up details while showing another vehicle.
        assertFalse(shown.any { "光陽" in it && "Alpha" !in it })
    }

    @Test fun emptyNameIsRefusedAndAnUnknownPlateFindsNothing() {
        // With no name the form stays open, so done must not wait for it to close.
        add("", "ABC-1234", leaves = false)
        assertEquals(main.getString(R.string.empty_msg_name), ShadowToast.getTextOfLatestToast())
        // Only the vehicle the app starts with is stored.
        assertEquals(1, db.queryScooters().count)
        field(R.id.et_scooter).setText("Delta")
        field(R.id.et_license).setText("ZZZ-0000")
        done()
        assertEquals(2, db.queryScooters().count)
        // The stub server does not know this plate, so nothing is cached for it.
        assertFalse(InspectionDataDoc.getInstance().inspectionDataMap.containsKey("ZZZ-0000"))
        row("Delta").performClick(); AppDriver.settle()
        // The plate is kept as typed even though the lookup found nothing.
        assertEquals("ZZZ-0000", field(R.id.et_license).text.toString())
    }

    @Test fun aRebuiltFormStillEditsItsVehicleAndSavesTheFuelItShows() {
        // The system rebuilds the screen (a rotation) while the vehicle is edited.
        val c = Robolectric.buildActivity(MainActivity::class.java, Intent(main, MainActivity::class.java)).setup()
        // A fresh MainActivity built under a controller, so that it can be recreated.
        main = c.get(); AppDriver.open(main, R.id.nav_garage)
        row("ScooterHelper").findViewById<View>(R.id.btn_settings).performClick(); AppDriver.settle()
        field(R.id.et_scooter).setText("Omega")
        // The activity is recreated after the name is typed but before saving.
        main = c.recreate().get(); AppDriver.settle()
        // Battery, then back to CPC without opening the fuel picker: it shows its first fuel.
        listOf(2, 0).forEach { AppDriver.page(main).requireView().findViewById<View>(R.id.layout_scooter).performClick(); AppDriver.settle(); pick(it) }
        field(R.id.et_license).setText("ZZZ-0000")
        done()
        // A single row shows that the existing vehicle was edited rather than a new one added, and
        // the fuel saved is the one the form showed after the station change.
        assertEquals(listOf("Omega:cpc:98無鉛汽油"), db.queryScooters().use { c ->
            generateSequence { if (c.moveToNext()) listOf("scooter", "gas_station", "fuel_type").joinToString(":") { CursorUtils.getStringValue(c, it) } else null }.toList() })
    }

    @Test fun aNewCarsRecordWithoutTestsOrInspectionYearIsFound() {
        add("Epsilon", "NEW-0001")  // its page has no test table, and its status no "年度："
        // The lookup still fills in the brand from a page that lacks those parts.
        assertEquals("山葉", InspectionDataDoc.getInstance().inspectionDataMap["NEW-0001"]?.brand)
        row("Epsilon").performClick(); AppDriver.settle()
        assertTrue(AppDriver.texts(main).containsAll(listOf("Epsilon", "NEW-0001", "山葉", "125", "2026/10")))
    }
}
