/*
 * Drives the maintenance pages of MainActivity under Robolectric the way a user would. `tap` and
 * `fill` work the record form: `fill` enters a category, price, km, an optional km reminder and a
 * date through the form's pickers, then saves from the menu. `records` reads the database back as
 * one colon-joined string per row. Each test checks the stored rows and the texts the list page
 * shows, including after category filtering, vehicle switching, deletion and activity recreation.
 * Every click is followed by `AppDriver.settle` before the next view lookup, and views are always
 * looked up in whatever page `AppDriver.page` returns at that moment.
 */
package com.DalmeVia.ScooterHelper

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.database.ScooterDatabaseHelper
import com.DalmeVia.ScooterHelper.fragment.MaintenanceFragment
import com.DalmeVia.ScooterHelper.fragment.MaintenanceRecordFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MaintenanceTest {
    /**
     * Indexed by digit value, so the character '7' of a price reaches R.id.button_7 through c -
     * '0' in fill.
     */
    private val digits = listOf(R.id.button_0, R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4,
        R.id.button_5, R.id.button_6, R.id.button_7, R.id.button_8, R.id.button_9)

    /**
     * Returns the newest DialogFragment in the activity's fragment manager; last() throws when
     * none is attached, so this must come after the tap that opens one.
     */
    private fun lastDialog(main: MainActivity) = main.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().requireView()
    private fun tap(main: MainActivity, id: Int) { AppDriver.page(main).requireView().findViewById<View>(id).performClick(); AppDriver.settle() }
    private fun type(main: MainActivity, id: Int, text: String) = AppDriver.page(main).requireView().findViewById<EditText>(id).setText(text)
    /**
     * Takes the list's laid-out child i, not an adapter position; the page's texts show the year
     * heading before the first record, which is why the tests tap child 1.
     */
    private fun row(main: MainActivity, list: Int, i: Int) = AppDriver.page(main).requireView().findViewById<RecyclerView>(list).getChildAt(i)

    /** Picks entry [i] in the category picker that [opener] opens. */
    private fun pickCategory(main: MainActivity, opener: Int, i: Int) {
        tap(main, opener)
        // findViewHolderForAdapterPosition returns null for an entry that is not laid out, and the
        // !! then fails the test.
        lastDialog(main).findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(i)!!.itemView.performClick()
        AppDriver.settle()
    }

    /**
     * A null category keeps whatever the form already shows, which the edit case relies on; a null
     * reminderKm leaves the reminder checkbox alone, and a null date keeps the form's own date.
     */
    private fun fill(main: MainActivity, category: Int?, price: String, km: String, reminderKm: String?, date: Triple<Int, Int, Int>? = null) {
        if (category != null) pickCategory(main, R.id.category_container, category)
        tap(main, R.id.txt_dollar)
        val pad = lastDialog(main)
        // Five backspaces clear up to five digits already on the pad, so an edit form's old price
        // is replaced rather than appended to.
        repeat(5) { pad.findViewById<View>(R.id.button_backspace).performClick() }
        // For price "150" this clicks button_1, button_5 and button_0; a non-digit character would
        // index outside digits.
        for (c in price) pad.findViewById<View>(digits[c - '0']).performClick()
        pad.findViewById<View>(R.id.btn_done).performClick(); AppDriver.settle()
        type(main, R.id.et_km, km)
        if (reminderKm != null) { tap(main, R.id.cb_km_reminder); type(main, R.id.et_km_reminder, reminderKm) }
        if (date != null) {
            tap(main, R.id.et_date)
            // The date field opens a platform DatePickerDialog rather than a DialogFragment, so it
            // is reached through ShadowDialog.
            val picker = ShadowDialog.getLatestDialog() as android.app.DatePickerDialog
            // Months are zero-based here: a month argument of 2 is the third month, which is why
            // the saved date ends in 03-05.
            picker.updateDate(date.first, date.second, date.third)
            picker.getButton(android.app.DatePickerDialog.BUTTON_POSITIVE).performClick(); AppDriver.settle()
        }
        // Brand and note carry the price, so each stored row can be told apart in the records
        // strings.
        type(main, R.id.et_brand, "Brand$price")
        type(main, R.id.et_note, "Note$price")
        AppDriver.menuTap(main, R.id.done)
    }

    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); AppDriver.settle()
    }

    /**
     * Opens a helper, walks the queryAllMaintain cursor to its end and closes both; the assertions
     * depend on the row order that query returns.
     */
    private fun records(main: MainActivity) = ScooterDatabaseHelper(main).use { it.queryAllMaintain().use { c ->
        generateSequence { if (c.moveToNext()) "${c.getString(c.getColumnIndex("category"))}:${c.getInt(c.getColumnIndex("dollar"))}:" +
            "${c.getInt(c.getColumnIndex("km"))}:${c.getInt(c.getColumnIndex("reminder"))}:${c.getString(c.getColumnIndex("brand"))}:" +
            "${c.getString(c.getColumnIndex("note"))}:${c.getString(c.getColumnIndex("date"))}:${c.getString(c.getColumnIndex("scooter"))}" else null }.toList() } }

    @Test fun addsEditsDeletesRecordsInTwoCategoriesAndPostsTheReminder() {
        val main = AppDriver.start()
        ScooterDatabaseHelper(main).use { it.insertScooter("Vespa", "", "", "2024-01-01", "ic_scooter", "95", "cpc", "false") }
        AppDriver.open(main, R.id.nav_maintenance)
        tap(main, R.id.fab)
        assertTrue(AppDriver.page(main) is MaintenanceRecordFragment)
        // Entry 0 of the form's category picker is Tyre and entry 1 is Light, as the stored rows
        // below show.
        fill(main, 0, "150", "1000", "100", Triple(2024, 2, 5))
        tap(main, R.id.fab)
        fill(main, 1, "300", "1200", null)
        // The second record's km reaches the first one's reminder: notified, and the reminder is marked done.
        val nm = shadowOf(main.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        assertEquals(listOf("ScooterHelper's Tyre is due for maintenance"), nm.allNotifications.map { shadowOf(it).contentText })
        val today = app.util2.DateUtils.getToday()
        // After the reminder fired, both rows read 0 in the reminder field; the second record,
        // saved without a date, takes today's date.
        assertEquals(listOf("Light:300:1200:0:Brand300:Note300:$today:ScooterHelper", "Tyre:150:1000:0:Brand150:Note150:2024-03-05:ScooterHelper"), records(main))
        assertTrue(AppDriver.page(main) is MaintenanceFragment)
        val shown = AppDriver.texts(main)
        // Texts come grouped by year: today's year with its Light record first, then the older
        // year with the Tyre record's month-day and price.
        assertEquals(listOf(today.take(4), "Light", "\$300", "2024", "Tyre", "03-05", "\$150"),
            shown.filter { it in listOf(today.take(4), "2024", "Light", "Tyre", "03-05") || it.startsWith("$") })
        AppDriver.shot(main, "maintenance")

        // Show only "Light", open its record, change price and km.
        pickCategory(main, R.id.category_selector, 2)
        // Selector index 2 is Light, although the form's picker has Light at 1, because the
        // selector's entry 0 is all categories, as its later use shows.
        assertEquals(listOf("\$300"), AppDriver.texts(main).filter { it.startsWith("$") })
        // Switch to a second vehicle, which has no records, and back; the category stays.
        tap(main, R.id.scooter_picker); AppDriver.pick(1)
        // The second vehicle, inserted at the start, has no maintenance rows, so the page shows
        // the no_data text.
        assertTrue(AppDriver.texts(main).containsAll(listOf("Vespa", main.getString(R.string.no_data))))
        tap(main, R.id.scooter_picker); AppDriver.pick(0)
        // Light appears twice: once as the selector's label and once in the row.
        assertEquals(listOf("ScooterHelper", "Light", "Light", "\$300"), AppDriver.texts(main).filter { it in listOf("ScooterHelper", "Light") || it.startsWith("$") })
        row(main, R.id.list, 1).performClick(); AppDriver.settle()
        // Opening an existing record fills the form, so the price pad starts from $300 before fill
        // clears it.
        assertEquals("\$300", AppDriver.page(main).requireView().findViewById<android.widget.TextView>(R.id.txt_dollar).text.toString())
        // A null category keeps Light, and the row count stays at two afterwards, so saving
        // updates the record rather than inserting a new one.
        fill(main, null, "350", "1300", null)
        assertEquals(listOf("Light:350:1300:0:Brand350:Note350:$today:ScooterHelper", "Tyre:150:1000:0:Brand150:Note150:2024-03-05:ScooterHelper"), records(main))
        assertTrue(AppDriver.texts(main).containsAll(listOf("Light", "\$350")))

        // Delete it from the list's long-press menu: the filtered list is left empty.
        row(main, R.id.list, 1).performLongClick(); AppDriver.pick(1); confirm()
        // Entry 1 of the long-press menu leads to the delete confirmation; once it is accepted,
        // only the Tyre row remains.
        assertEquals(1, records(main).size)
        assertTrue(AppDriver.texts(main).contains(main.getString(R.string.no_data)))

        // Back to all categories; delete the other one from its edit page.
        pickCategory(main, R.id.category_selector, 0)
        row(main, R.id.list, 1).performClick(); AppDriver.settle()
        // The trash item on the edit page asks for the same confirmation before deleting.
        AppDriver.menuTap(main, R.id.trash); confirm()
        assertEquals(emptyList<String>(), records(main))
        assertFalse(AppDriver.texts(main).contains("\$150"))
    }

    @Test fun theCategoryPickerOpenDuringARotationStillPicks() {
        AppDriver.start()
        // A controller of its own is needed so that this activity can be recreated, as on a
        // rotation.
        val screen = Robolectric.buildActivity(MainActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)).setup()
        AppDriver.open(screen.get(), R.id.nav_maintenance)
        tap(screen.get(), R.id.category_selector)
        // The category dialog is open while the activity is rebuilt; the dialog that survives must
        // still deliver its pick to the new page.
        screen.recreate(); AppDriver.settle()
        val main = screen.get()
        lastDialog(main).findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        AppDriver.settle()
        // Light has no records here, so the filtered list shows no_data.
        assertTrue(AppDriver.texts(main).containsAll(listOf("Light", main.getString(R.string.no_data))))
    }

    @Test fun savingWithoutKmIsRefusedAndWithoutPriceOrCategorySavesZeroInTheFirstCategory() {
        val main = AppDriver.start()
        AppDriver.open(main, R.id.nav_maintenance)
        tap(main, R.id.fab)
        // Saving an untouched form is refused with the empty-km toast, and the form stays open.
        AppDriver.menuTap(main, R.id.done)
        assertEquals(main.getString(R.string.empty_msg_km), ShadowToast.getTextOfLatestToast())
        assertTrue(AppDriver.page(main) is MaintenanceRecordFragment)
        type(main, R.id.et_km, "800")
        AppDriver.menuTap(main, R.id.done)
        // With no price or category given, the row stores price 0, the first category Tyre, an
        // empty brand and note, and today's date.
        assertEquals(listOf("Tyre:0:800:0:::${app.util2.DateUtils.getToday()}:ScooterHelper"), records(main))
        assertTrue(AppDriver.texts(main).containsAll(listOf("Tyre", "\$0")))
    }

    @Test fun anEditFormTheSystemRebuildsStillUpdatesItsRecord() {
        val c = Robolectric.buildActivity(MainActivity::class.java, Intent(AppDriver.start(), MainActivity::class.java)).setup()
        var main = c.get()
        // One Tyre row is seeded directly; its empty brand and note give the empty fields in the
        // expected string.
        ScooterDatabaseHelper(main).use { it.insertMaintainRecord(150, "Tyre", null, 1000f, "", "2024-03-05", 0, 0f, "ScooterHelper", "") }
        AppDriver.open(main, R.id.nav_maintenance)
        row(main, R.id.list, 1).performClick(); AppDriver.settle()
        type(main, R.id.et_km, "1100")
        // The typed km must outlive recreation, and the rebuilt form must still know which record
        // it edits: one row with km 1100, not a second row.
        main = c.recreate().get(); AppDriver.settle()
        AppDriver.menuTap(main, R.id.done)
        assertEquals(listOf("Tyre:150:1100:0:::2024-03-05:ScooterHelper"), records(main))
    }
}
