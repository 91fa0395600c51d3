/*
 * Test helpers that run the app on Robolectric's main looper the way a user would. start() first
 * prepares the environment: local servers in Prefs, no leftover AsyncTask results, and a billing
 * service to bind. It then follows LoginActivity's started intent into MainActivity. open, menuTap
 * and pick feed taps straight into the app's listeners and then settle, which advances simulated
 * time so that animations and posted work finish. waitFor alternates idling with real sleeps so
 * that background threads can finish as well.
 */
package com.DalmeVia.ScooterHelper

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/** Drives the app as a user would: from the launcher's LoginActivity into MainActivity. */
object AppDriver {
    /**
     * Runs only what is already due on the main looper; time does not advance.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Starts LoginActivity with the launcher intent and follows it into MainActivity. */
    fun start(): MainActivity {
        // The order matters: the Prefs addresses, the drain of older tasks and the billing service
        // all have to be in place before LoginActivity reads or starts anything.
        useLocalServers(); dropEarlierTasks(); playBilling()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val login = Robolectric.buildActivity(LoginActivity::class.java, launch).setup().get()
        idle()
        // nextStartedActivity consumes the intent, so it is read only once here.
        val next = shadowOf(login).nextStartedActivity ?: error("LoginActivity opened nothing")
        // MainActivity gets the exact intent LoginActivity sent, extras included.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        idle()
        return main
    }

    /** Opens a drawer item as a tap on it would. */
    fun open(main: MainActivity, itemId: Int) {
        // Opening without animation makes the drawer shown at once, as it is when a user taps an
        // item.
        main.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START, false)
        idle()
        val nav = main.findViewById<NavigationView>(R.id.nav_view)
        // The listener is called directly, because a click on the menu view would need real
        // layout.
        main.onNavigationItemSelected(nav.menu.findItem(itemId))
        // The drawer's closing slide runs in draw passes, which this host does not make: end it.
        main.findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START, false)
        settle()
    }

    /** Lets animations and posted work run, as time passing would. */
    fun settle() = repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)) }

    /** The page MainActivity shows. */
    fun page(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.content_frame)!!

    /** The texts the screen shows, in layout order. */
    fun texts(activity: Activity): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            // Hidden views and their whole subtrees are skipped. The walk is depth-first, so texts
            // come out in layout order.
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out
    }

    /** Draws the window into target/screens/<name>.png. */
    fun shot(activity: Activity, name: String) {
        val v = activity.window.decorView
        // The size is kept at 1 or more, since createBitmap rejects zero when the window has not
        // been laid out.
        val bmp = Bitmap.createBitmap(maxOf(v.width, 1), maxOf(v.height, 1), Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bmp))
        File("target/screens").mkdirs()
        // The path is relative to the working directory. PNG is lossless, so 100 has no effect.
        FileOutputStream("target/screens/$name.png").use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Taps a toolbar menu item as a user would; it must be shown on the current page. */
    fun menuTap(main: MainActivity, itemId: Int) {
        // Rebuilding the menu and then settling lets the current page set each item's visibility
        // before the check.
        main.invalidateOptionsMenu(); settle()
        val item = main.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.findItem(itemId)
        check(item.isVisible) { "menu item not shown" }
        main.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, item)
        settle()
    }
}

/** Taps row [position] of the list in the dialog shown last (a picker), as a user would. */
fun AppDriver.pick(position: Int) {
    // The cast throws when the latest dialog is not an appcompat AlertDialog, so this only works
    // right after a picker opens.
    val d = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
    d.listView.performItemClick(null, position, position.toLong())
    settle()
}

/** Local replacements of the price table and the inspection query page, started once per run. */
private val localServerUrls by lazy {
    // The lazy block starts both servers on first use and only once per JVM. Each key maps to the
    // server's base address plus its PAGE.
    mapOf("fuel_price_url" to stubs.server.FuelPriceServer().start() + stubs.server.FuelPriceServer.PAGE,
        "inspection_url" to stubs.server.InspectionServer().start() + stubs.server.InspectionServer.PAGE)
}

/** Points the app's scraped addresses at the local servers (a test that set its own keeps it): no run reaches the internet. */
fun AppDriver.useLocalServers() {
    val prefs = org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("Prefs", 0)
    // commit writes synchronously, so the values are in place before the app reads them. The
    // contains check keeps any value a test stored first.
    localServerUrls.forEach { (key, url) -> if (!prefs.contains(key)) prefs.edit().putString(key, url).commit() }
}

/** Lets the main thread run until [done] holds, while background tasks (AsyncTask, servers) finish. */
fun AppDriver.waitFor(done: () -> Boolean) {
    // This tries up to 400 times, idling and then sleeping 25 ms of real time each round, so the
    // limit is about 10 s of wall time.
    repeat(400) { if (done()) return; idle(); Thread.sleep(25) }
    error("timed out")
}

/** Lets AsyncTasks an earlier test left running end and drops their results, which would otherwise reach this test. */
fun AppDriver.dropEarlierTasks() {
    val pool = android.os.AsyncTask.THREAD_POOL_EXECUTOR as java.util.concurrent.ThreadPoolExecutor
    var n = 0
    // Waits at most about 10 s for the pool to empty. Clearing AsyncTask's private main handler
    // afterwards drops the onPostExecute messages those tasks posted.
    while ((pool.activeCount > 0 || pool.queue.isNotEmpty()) && n++ < 400) Thread.sleep(25)
    (android.os.AsyncTask::class.java.getDeclaredMethod("getMainHandler").apply { isAccessible = true }
        .invoke(null) as android.os.Handler).removeCallbacksAndMessages(null)
}

/** Installs the Play Store's billing service (stand-in stubs.billing.PlayBillingService, unpaid) as the device has it. */
fun AppDriver.playBilling() {
    val host = org.robolectric.RuntimeEnvironment.getApplication()
    val bind = Intent(stubs.billing.PlayBillingService.ACTION).setPackage(stubs.billing.PlayBillingService.PACKAGE)
    val service = android.content.ComponentName(stubs.billing.PlayBillingService.PACKAGE, stubs.billing.PlayBillingService::class.java.name)
    // Makes the billing bind intent resolve to the stub's package and class, and bindService then
    // returns the stub instance.
    shadowOf(host.packageManager).addResolveInfoForIntent(bind, android.content.pm.ResolveInfo().apply {
        serviceInfo = android.content.pm.ServiceInfo().apply { packageName = service.packageName; name = service.className }
    })
    shadowOf(host).setComponentNameAndServiceForBindServiceForIntent(bind, service, stubs.billing.PlayBillingService())
    // Robolectric made the app before a test could install the Play Store: its billing start-up runs again, now with it.
    app.util2.BillingManager.initialize(host)
    // Returns only once BillingManager reports it is no longer initializing.
    waitFor { !app.util2.BillingManager.getInstance().isInitializing }
}

/** The device has Google Play services (Robolectric's has none), so the app asks for its ads: use with
 *  @Config(shadows = [PlayServicesOnDevice::class], instrumentedPackages = ["com.google.android.gms.common"]). */
@org.robolectric.annotation.Implements(com.google.android.gms.common.GoogleApiAvailability::class)
class PlayServicesOnDevice {
    /**
     * 0 is ConnectionResult.SUCCESS, so the app treats Play services as present.
     */
    @org.robolectric.annotation.Implementation fun isGooglePlayServicesAvailable(context: android.content.Context) = 0
}
