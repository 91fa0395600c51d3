/*
 * Checks what separates an unpaid user from a paid one, and the promo and rate dialogs that appear
 * on later launches. Paid state is switched through `BillingManager.setResultCode`, a static
 * setting reset after every test, and the `RateManager` singleton is cleared by reflection before
 * each test. Time passing is simulated by `later`, which moves the stored timestamps back; each
 * further launch builds a new MainActivity that reads them. Started activities are read with
 * `opened`, which takes the next intent off the activity's queue.
 */
package com.DalmeVia.ScooterHelper

import android.content.Intent
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import app.util2.BillingManager
import com.google.android.material.navigation.NavigationView
import org.junit.After
import org.junit.Before
import app.ratedialog.RateManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlayServicesOnDevice::class], instrumentedPackages = ["com.google.android.gms.common"])
class PremiumTest {
    /**
     * A test that pays through setResultCode(1) would otherwise leave the next test paid.
     */
    @After fun unpaid() = BillingManager.setResultCode(0)
    /** Each run is a fresh install: RateManager's singleton must not keep an earlier run's context. */
    @Before fun freshRateManager() = RateManager::class.java.getDeclaredField("sInstance").run { isAccessible = true; set(null, null) }

    /** Days pass: the times the app stored (first start, last promo, rate dialog's install and prompt) move back. */
    private fun later(main: MainActivity, days: Long) {
        // Only the keys listed here are moved, in two preference files; the Prefs keys are used as
        // they stand.
        for ((file, keys) in listOf("Prefs" to listOf("10000000", "40000001"), "rate_dialog" to listOf("install_time", "last_prompt_time"))) {
            val p = main.getSharedPreferences(file, 0)
            // Keys not yet written are skipped, so no timestamp is created; 8 days lowers each
            // stored value by 691200000 ms. commit writes synchronously, so the next launch reads
            // the moved value.
            keys.filter(p::contains).forEach { p.edit().putLong(it, p.getLong(it, 0) - Duration.ofDays(days).toMillis()).commit() }
        }
    }
    private fun launch(main: MainActivity): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, Intent(main, MainActivity::class.java)).setup().also { AppDriver.settle() }
    /** What the VIP gates show: banner, VIP drawer item. */
    private fun gates(main: MainActivity) = listOf(main.findViewById<View>(R.id.ad_banner_layout).visibility == View.VISIBLE,
        main.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_vip).isVisible)
    /** The report page's native ad card shows. */
    private fun reportAd(main: MainActivity) = AppDriver.open(main, R.id.nav_report).let { main.findViewById<View>(R.id.native_ad).visibility == View.VISIBLE }
    private fun autoBackup(main: MainActivity) {
        AppDriver.open(main, R.id.nav_backup)
        // Calls the menu handler directly with the toolbar's own item, as a toolbar tap would.
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, main.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.auto_backup))
        AppDriver.settle()
    }
    /**
     * nextStartedActivity removes the intent it returns, so each call sees only activities started
     * since the previous call, or null if none were.
     */
    private fun opened(main: MainActivity) = shadowOf(main).nextStartedActivity?.component?.className

    @Test fun unpaidUserMeetsTheGatesAndAPaidUserNone() {
        val main = AppDriver.start()
        // An unpaid user sees the banner, the VIP drawer item and the report ad.
        assertEquals(listOf(true, true, true), gates(main) + reportAd(main))
        autoBackup(main)
        assertEquals(SubscriptionActivity::class.java.name, opened(main))
        // Moving eight days back makes the next launch show the free-trial promo.
        later(main, 8)
        val again = launch(main).get()
        val promo = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(again.getString(R.string.start_free_trial), promo.findViewById<TextView>(R.id.txt_title)!!.text)
        promo.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); AppDriver.settle()
        assertEquals(SubscriptionActivity::class.java.name, opened(again))

        val c = launch(again)
        BillingManager.setResultCode(1) // a test's own call: this user has paid
        // Pause and resume let the running activity pick up the paid state without a relaunch.
        c.pause().resume(); AppDriver.settle()
        assertEquals(listOf(false, false, false), gates(c.get()) + reportAd(c.get()))
        autoBackup(c.get())
        // For a paid user, auto backup starts no subscription page.
        assertNull(opened(c.get()))
    }

    @Test fun rateDialogComesAfterLaunchesAndDaysAndKeepsTheChoice() {
        val main = AppDriver.start()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        // The first launch shows no rate dialog; after two days, the next launch does.
        later(main, 2)
        launch(main)
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick(); AppDriver.settle() // later
        // reset clears the latest dialog, so the following null checks only see dialogs shown
        // after this point.
        ShadowAlertDialog.reset()
        launch(main)
        // Right after choosing later, a launch on the same day shows nothing; three more days
        // bring the dialog back.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        later(main, 3)
        launch(main)
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick(); AppDriver.settle() // no thanks
        ShadowAlertDialog.reset()
        // After no thanks, even three further days bring no dialog.
        later(main, 3)
        launch(main)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test fun plansListAndAPurchaseAttemptLeavesTheUserUnpaid() {
        val main = AppDriver.start()
        AppDriver.open(main, R.id.nav_vip)
        val sub = Robolectric.buildActivity(SubscriptionActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        AppDriver.settle()
        // The regex keeps currency, amounts, plan names and the saving label. 720 against twelve
        // months at 90, which is 1080, saves one third, shown as 33%.
        assertEquals(listOf("TWD", "90", "Monthly", "TWD", "720", "Yearly", "Save 33%"), AppDriver.texts(sub).filter { it.matches(Regex("\\d+|TWD|Monthly|Yearly|Save.*")) })
        sub.findViewById<View>(R.id.subscribe_button).performClick(); AppDriver.settle()
        // The yearly plan (selected at first) went to billing, which did not sell it.
        assertEquals(true, androidx.preference.PreferenceManager.getDefaultSharedPreferences(sub).all.containsValue("subs:premium_12m"))
        // Still not purchased, the feature flag is off, and the subscription page stays open.
        assertEquals(listOf(false, false, false), listOf(BillingManager.isPurchased(), app.util.AppPrefs.isFeature50000000Enabled, sub.isFinishing))
    }
}
