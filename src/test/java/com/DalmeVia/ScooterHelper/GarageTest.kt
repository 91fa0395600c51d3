package com.DalmeVia.ScooterHelper

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.database.DatabaseUtils
import android.view.View
import android.view.Window
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.database.ScooterDatabaseHelper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import prefs.PreferenceStore
import stubs.server.FuelPriceServer
import stubs.server.InspectionServer

@RunWith(RobolectricTestRunner::class)
class GarageTest {
    fun menu(main: MainActivity, id: Int) {
        main.invalidateOptionsMenu(); AppDriver.settle()
        val item = main.findViewById<Toolbar>(R.id.toolbar).menu.findItem(id)
        println("MENU $id visible=${item.isVisible}")
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item)
    }
    fun waitFor(done: () -> Boolean) { repeat(400) { if (done()) return; AppDriver.idle(); Thread.sleep(25) }; error("timeout") }

    fun add(main: MainActivity, name: String, plate: String) {
        main.findViewById<View>(R.id.fab).performClick()
        AppDriver.settle()
        val d = AppDriver.page(main).requireView()
        d.findViewById<EditText>(R.id.et_scooter).setText(name)
        d.findViewById<EditText>(R.id.et_brand).setText("KYMCO")
        d.findViewById<EditText>(R.id.et_license).setText(plate)
        d.findViewById<EditText>(R.id.et_date).performClick()
        AppDriver.settle()
        val dp = ShadowDialog.getLatestDialog() as DatePickerDialog
        dp.updateDate(2019, 4, 20)
        dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppDriver.settle()
        println("DATE " + d.findViewById<EditText>(R.id.et_date).text)
        menu(main, R.id.done)
        waitFor { AppDriver.page(main).javaClass.simpleName == "ScooterListFragment" }
        AppDriver.settle()
        println("LIST " + AppDriver.page(main) + " " + AppDriver.texts(main))
    }

    @Test fun garage() {
        val server = InspectionServer()
        val fuel = FuelPriceServer()
        RuntimeEnvironment.getApplication().getSharedPreferences("Prefs", 0).edit()
            .putString("inspection_url", server.start() + InspectionServer.PAGE)
            .putString("fuel_price_url", fuel.start() + FuelPriceServer.PAGE).commit()
        val main = AppDriver.start()
        AppDriver.open(main, R.id.nav_garage)
        add(main, "Alpha", "ABC-1234")
        add(main, "Beta", "XYZ-0001")
        println("INSP " + PreferenceStore.getString("inspection_data"))
        val db = ScooterDatabaseHelper(main)
        db.insertFuelRecord(100, 1000f, "95", 30f, "2026-01-02", "Alpha", "", 3.3f, 0f)
        db.insertMaintainRecord(200, "oil", "u", 900f, "", "2026-01-01", 0, 0f, "Alpha", "")
        fun rv() = AppDriver.page(main).requireView().findViewById<RecyclerView>(R.id.recycler_view)
        fun row(name: String): View { for (i in 0 until rv().adapter!!.itemCount) { rv().scrollToPosition(i); AppDriver.settle()
            val h = rv().findViewHolderForAdapterPosition(i) ?: continue
            if (h.itemView.findViewById<android.widget.TextView>(R.id.txt_scooter).text == name) return h.itemView }; error(name) }
        row("Alpha").performClick(); AppDriver.settle()
        println("EXPANDED " + AppDriver.texts(main))
        AppDriver.shot(main, "garage")
        row("Alpha").findViewById<View>(R.id.btn_settings).performClick(); AppDriver.settle()
        println("EDIT " + AppDriver.texts(main))
        AppDriver.page(main).requireView().findViewById<EditText>(R.id.et_scooter).setText("Gamma")
        menu(main, R.id.done); AppDriver.settle()
        println("RENAMED " + AppDriver.page(main) + AppDriver.texts(main))
        println("FUEL " + DatabaseUtils.dumpCursorToString(db.queryAllFuel()))
        println("MAINT " + DatabaseUtils.dumpCursorToString(db.queryAllMaintain()))
        row("Beta").performLongClick(); AppDriver.settle()
        var dlg = ShadowDialog.getLatestDialog() as AlertDialog
        dlg.listView.performItemClick(null, 1, 1); AppDriver.settle()
        dlg = ShadowDialog.getLatestDialog() as AlertDialog
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); AppDriver.settle()
        println("DELETED " + AppDriver.texts(main))
        main.findViewById<androidx.drawerlayout.widget.DrawerLayout>(R.id.drawer_layout).openDrawer(androidx.core.view.GravityCompat.START, false)
        AppDriver.settle()
        main.findViewById<View>(R.id.nav_header_text).performClick(); AppDriver.settle()
        dlg = ShadowDialog.getLatestDialog() as AlertDialog
        println("CHOICES " + (0 until dlg.listView.adapter.count).map { dlg.listView.adapter.getItem(it) })
        dlg.listView.performItemClick(null, 1, 1); AppDriver.settle()
        val next = shadowOf(main).nextStartedActivity
        println("NEXT " + next)
        val main2 = org.robolectric.Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        AppDriver.settle()
        println("MAIN2 " + AppDriver.texts(main2))
        AppDriver.shot(main2, "home")
        println("DB " + DatabaseUtils.dumpCursorToString(db.queryScooters()))
        server.stop()
    }
}
