package com.DalmeVia.ScooterHelper

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import app.database.ScooterDatabaseHelper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import prefs.PreferenceStore

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeTest {
    private fun text(main: MainActivity, id: Int) = main.findViewById<TextView>(id).text.toString()

    @Test fun explore() {
        val main = AppDriver.start()
        AppDriver.waitFor { PreferenceStore.getString("fuel_update_date").isNotEmpty() }
        AppDriver.settle()
        println("HOME1 " + AppDriver.texts(main))
        AppDriver.open(main, R.id.nav_fuel)
        for ((km, vol) in listOf("1000" to "4", "1100" to "5")) {
            main.findViewById<View>(R.id.fab).performClick(); AppDriver.settle()
            println("PREFILL " + text(main, R.id.price))
            main.findViewById<EditText>(R.id.price).setText("30"); main.findViewById<EditText>(R.id.km).setText(km)
            main.findViewById<EditText>(R.id.delivery).setText(vol)
            AppDriver.menuTap(main, R.id.done)
        }
        AppDriver.open(main, R.id.nav_home)
        println("HOME2 " + AppDriver.texts(main))
        AppDriver.shot(main, "home")
        ScooterDatabaseHelper(main).insertScooter("Alpha", "", "ABC-1234", "", "ic_scooter", "", "", "false")
        main.findViewById<androidx.drawerlayout.widget.DrawerLayout>(R.id.drawer_layout).openDrawer(androidx.core.view.GravityCompat.START, false)
        AppDriver.settle()
        main.findViewById<View>(R.id.nav_header_text).performClick(); AppDriver.settle()
        AppDriver.pick(1)
        val next = org.robolectric.Shadows.shadowOf(main).nextStartedActivity
        println("NEXT " + next)
        val main2 = org.robolectric.Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        AppDriver.settle()
        println("HOME3 " + AppDriver.texts(main2))
        AppDriver.waitFor { PreferenceStore.getString("inspection_data").contains("ABC-1234") }
        AppDriver.open(main2, R.id.nav_home)
        println("HOME4 " + AppDriver.texts(main2))
        AppDriver.shot(main2, "home2")
        // bottom nav
        val bn = main2.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottom_navigation)
        for (id in listOf(R.id.nav_garage, R.id.nav_maintenance, R.id.nav_fuel, R.id.nav_report)) {
            AppDriver.open(main2, R.id.nav_home)
            main2.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottom_navigation).selectedItemId = id
            AppDriver.settle()
            println("BN " + AppDriver.page(main2).javaClass.simpleName)
        }
        // grid via settings
        AppDriver.open(main2, R.id.nav_settings)
        val sf = AppDriver.page(main2) as androidx.preference.PreferenceFragmentCompat
        sf.onPreferenceTreeClick(sf.findPreference<androidx.preference.Preference>(main2.getString(R.string.main_ui))!!)
        AppDriver.settle()
        AppDriver.pick(1)
        println("MAINUI " + PreferenceStore.getInt("main_ui"))
        for (i in 0 until 6) {
            AppDriver.open(main2, R.id.nav_home)
            val rv = main2.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_main_grid)
            if (i == 0) { println("GRID " + AppDriver.texts(main2)); AppDriver.shot(main2, "grid") }
            rv.findViewHolderForAdapterPosition(i)!!.itemView.performClick(); AppDriver.settle()
            println("GRIDPAGE " + AppDriver.page(main2).javaClass.simpleName)
        }
    }
}
