/*
 * Walks the settings page through theme, language, gas-station tables, price formula, discount,
 * feedback and home layout, following the relaunch that a theme or language change starts. Each
 * choice is then checked where it takes effect: the configuration, the home page, the fuel form
 * and the stored preferences. A second test connects a Google account through the account
 * chooser's result and then disconnects it. Preferences are found by their key strings, and the
 * settings page is opened first whenever another page is showing.
 */
package com.DalmeVia.ScooterHelper

import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.view.View
import com.google.android.material.navigation.NavigationView
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import com.google.firebase.auth.FirebaseAuth
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * Settings is opened only when another page is showing; the !! fails the test when no
     * preference has that key.
     */
    private fun pref(main: MainActivity, id: Int): Preference {
        if (AppDriver.page(main) !is PreferenceFragmentCompat) AppDriver.open(main, R.id.nav_settings)
        return (AppDriver.page(main) as PreferenceFragmentCompat).findPreference(main.getString(id))!!
    }
    private fun choose(main: MainActivity, id: Int, vararg picks: Int) {
        // Each pick answers the next list dialog in turn, so a chain of picks selects an entry and
        // then a sub-entry.
        pref(main, id).performClick(); AppDriver.settle(); picks.forEach { AppDriver.pick(it) }
    }
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    /** Follows the relaunch a language or theme change starts. */
    private fun relaunch(main: MainActivity) =
        Robolectric.buildActivity(MainActivity::class.java, shadowOf(main).nextStartedActivity).setup().get().also { AppDriver.settle() }

    @Test fun eachSettingIsKeptAndApplied() {
        var main = AppDriver.start()
        assertEquals("2.8.3", pref(main, R.string.version).summary)
        choose(main, R.string.theme, 1)
        main = relaunch(main)
        // The night bits of uiMode show that the dark theme was applied.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, main.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
        assertEquals("Dark", pref(main, R.string.theme).summary)
        choose(main, R.string.language, 1)
        main = relaunch(main)
        // Language entry 1 gives the Taiwan locale, and the summary is then written in that
        // language.
        assertEquals(Locale.TAIWAN, main.resources.configuration.locales[0])
        assertEquals("繁體中文", pref(main, R.string.language).summary)
        choose(main, R.string.gas_stations_ui, 0) // leaves only FPCC's table
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        choose(main, R.string.formula, 1)
        choose(main, R.string.discount)
        // The discount is typed into the dialog's own field and confirmed.
        dialog().findViewById<EditText>(R.id.discount_edit_text)!!.setText("1.5")
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        pref(main, R.string.feedback).performClick()
        // Feedback starts a send-to intent, taken off the queue here.
        assertEquals(Intent.ACTION_SENDTO, shadowOf(main).nextStartedActivity.action)
        fun shown(vararg ids: Int) = ids.map { main.findViewById<View>(it).visibility == View.VISIBLE }
        AppDriver.open(main, R.id.nav_home)
        // The dashboard and the second price table show; the first table is hidden.
        assertEquals(listOf(true, false, true), shown(R.id.layout_dashboard, R.id.layout_price_table_1, R.id.layout_price_table_2))
        // isShown also requires every ancestor to be visible, unlike the visibility checks above.
        assertEquals(listOf(false, true), listOf(R.id.txt_cpc_95, R.id.txt_fpc_95).map { main.findViewById<View>(it).isShown })
        choose(main, R.string.main_ui, 1)
        assertEquals("格狀", pref(main, R.string.main_ui).summary)  // the app's texts follow the language
        AppDriver.open(main, R.id.nav_home)
        // The grid layout replaces both the dashboard and the vehicle card.
        assertEquals(listOf(true, false, false), shown(R.id.rv_main_grid, R.id.layout_dashboard) + main.findViewById<View>(R.id.card_scooter).isShown)
        AppDriver.open(main, R.id.nav_fuel)
        main.findViewById<View>(R.id.fab).performClick(); AppDriver.settle()
        // The stored discount is prefilled in a new fuel record's form.
        assertEquals("1.5", main.findViewById<EditText>(R.id.discount).text.toString())
        // Formula choice 1 is stored as int 1 under formula in Prefs.
        assertEquals(1, main.getSharedPreferences("Prefs", 0).getInt("formula", 0))
    }

    @Test fun googleSignInTransfersThePurchaseAndStaysUnpaid() {
        val main = AppDriver.start()
        assertEquals(main.getString(R.string.google_account_unconnected), pref(main, R.string.google_account).summary)
        pref(main, R.string.google_account).performClick(); AppDriver.settle()
        // The tap starts the account chooser for a result; answering it with an account name
        // completes the sign-in.
        val chooser = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "rider@example.com"))
        AppDriver.settle()
        // The signed-in Firebase user is no longer anonymous.
        assertEquals(false, FirebaseAuth.getInstance().currentUser!!.isAnonymous)
        assertNotEquals(main.getString(R.string.google_account_unconnected), pref(main, R.string.google_account).summary)
        // The purchase server answers unpaid: the VIP views stay as for an unpaid user.
        assertEquals(true, main.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_vip).isVisible)
        pref(main, R.string.google_account).performClick(); AppDriver.settle()
        // A second tap asks to disconnect; accepting restores the unconnected summary.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); AppDriver.settle()
        assertEquals(main.getString(R.string.google_account_unconnected), pref(main, R.string.google_account).summary)
    }
}
