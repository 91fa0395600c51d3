/*
 * Exercises the backup pages end to end on Robolectric: local backups on the storage tab, Drive
 * backups against a local DriveServer, and scheduled auto-backup through WorkManager. Before each
 * test the folder the backup code takes its database from is symlinked to this run's data folder,
 * and the backup folder is emptied. After each test the billing result code and the WorkManager
 * delegate are reset. Rows are read from a RecyclerView that the test lays out by hand. Restore
 * and delete go through each row's picker and a confirm dialog, the way a user does them.
 */
package com.DalmeVia.ScooterHelper

import android.Manifest
import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import app.database.ScooterDatabaseHelper
import app.util2.BillingManager
import com.DalmeVia.ScooterHelper.fragment.BackupFragment
import com.DalmeVia.ScooterHelper.fragment.BackupTabsFragment
import com.DalmeVia.ScooterHelper.fragment.DriveBackupFragment
import com.DalmeVia.ScooterHelper.fragment.BaseBackupFragment
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.DriveServer
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class BackupTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The backup folder is taken as the parent of a freshly generated backup file name.
     */
    private val backups = File(BaseBackupFragment.createBackupFileName(true)).parentFile!!

    /** BaseBackupFragment takes the database from Environment.getDataDirectory()/data/<package> (the build
     *  points ANDROID_DATA at a folder of its own): link that to this run's data folder. */
    @Before fun linkDataDir() {
        // Two levels above the database file is the per-package folder. The symlink replaces it,
        // so backups read the very database the helper writes.
        val link = BaseBackupFragment.databaseFile.parentFile!!.parentFile!!.toPath()
        // Refuses to replace anything under the real /data.
        check(!link.startsWith("/data")) { "ANDROID_DATA must name a folder of the build" }
        Files.createDirectories(link.parent)
        // createSymbolicLink fails when the path exists, so the previous test's link is removed
        // first.
        Files.deleteIfExists(link)
        Files.createSymbolicLink(link, app.dataDir.toPath())
        // listFiles is null while the folder does not exist, and the ?. skips that case.
        backups.listFiles()?.forEach { it.delete() }
    }

    @After fun reset() { BillingManager.setResultCode(0); WorkManagerImpl.setDelegate(null) }

    /**
     * Each round advances 2.5 s of simulated time and also sleeps 25 ms of real time, so network
     * threads can finish too.
     */
    private fun waitFor(done: () -> Boolean) { repeat(400) { if (done()) return; AppDriver.settle(); Thread.sleep(25) }; error("timeout") }
    /**
     * Measuring and laying out to 1000 x 2000 by hand makes the RecyclerView bind rows. Only rows
     * that fit that height are returned.
     */
    private fun rows(page: View) = page.findViewById<RecyclerView>(R.id.recycler_view).let { rv ->
        rv.measure(0, 0); rv.layout(0, 0, 1000, 2000); (0 until rv.childCount).map { rv.getChildAt(it) } }
    private fun names(page: View) = rows(page).map { it.findViewById<TextView>(R.id.txt_scooter).text.toString() }
    private fun button(which: Int) { (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick(); AppDriver.settle() }
    private fun categories() = ScooterDatabaseHelper(app).queryCategories().count
    /** Deletes the first category and gives its name. */
    private fun deleteCategory() = ScooterDatabaseHelper(app).let { db -> db.queryCategories().let { it.moveToFirst(); db.deleteCategory(it, 0); it.getString(1) } }
    private fun backupPage(main: MainActivity): BackupTabsFragment { AppDriver.open(main, R.id.nav_backup); return AppDriver.page(main) as BackupTabsFragment }
    /**
     * Throws NoSuchElementException when no child fragment of type T exists.
     */
    private inline fun <reified T> tab(pager: BackupTabsFragment) = pager.childFragmentManager.fragments.first { it is T } as T

    /** Restores row 0 through its options and confirms; the app starts over. */
    private fun restore(main: MainActivity, page: View) {
        // Row tap opens the picker, item 0 is restore, and the positive button confirms it.
        rows(page)[0].performClick(); AppDriver.settle()
        AppDriver.pick(0)
        button(DialogInterface.BUTTON_POSITIVE)
    }

    /** Taps the Drive tab's sign-in and picks the device's Google account in the chooser. */
    private fun signIn(main: MainActivity, drive: DriveBackupFragment) {
        val account = Account("user@example.com", "com.google")
        shadowOf(AccountManager.get(app)).addAccount(account)
        // The token is stored for the drive.file scope ahead of time, so the app's token request
        // completes without showing any screen.
        AccountManager.get(app).setAuthToken(account, "oauth2: https://www.googleapis.com/auth/drive.file", "token-1")
        drive.requireView().findViewById<View>(R.id.btn_login).performClick(); AppDriver.settle()
        // Answers the account chooser the fragment started for a result, as the chooser would.
        val chooser = shadowOf(main).nextStartedActivityForResult.intent
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name))
        AppDriver.settle()
    }

    private fun grantStorage(main: MainActivity) {
        // This is the storage request the app made when the tab opened. It is granted and then
        // delivered back.
        val req = shadowOf(main).lastRequestedPermission
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        main.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        AppDriver.settle()
    }

    @Test fun localBackupIsMadeListedRestoredAndDeleted() {
        val main = AppDriver.start()
        val pager = backupPage(main)
        // Tab 1 holds the local BackupFragment.
        pager.requireView().findViewById<TabLayout>(R.id.table_layout).getTabAt(1)!!.select(); AppDriver.settle()
        grantStorage(main)
        val page = tab<BackupFragment>(pager).requireView()
        fun shown(id: Int) = page.findViewById<TextView>(id).let { if (it.isShown) it.text.toString() else null }
        // The local tab shows the backup path and hides the login status, which reads as null.
        assertEquals(listOf(app.getString(R.string.backup_path), null), listOf(shown(R.id.txt_backup_path), shown(R.id.txt_login_status)))
        page.findViewById<View>(R.id.btn_backup).performClick(); AppDriver.settle()
        val name = names(page).single()
        // The name is scooter-helper- followed by eight digits, a dash and six digits.
        assertTrue(name, name.matches(Regex("scooter-helper-\\d{8}-\\d{6}")))
        assertEquals(listOf(name), backups.list()!!.toList())

        val deleted = deleteCategory()
        restore(main, page)
        // Back to 15 categories means the deleted category came back from the file.
        assertEquals(15, categories())
        // Restore starts MainActivity again, so the check runs on that new activity.
        val restarted = Robolectric.buildActivity(MainActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        AppDriver.open(restarted, R.id.nav_category)
        assertTrue(deleted, deleted in AppDriver.texts(restarted))

        // a second backup, listed first; both are picked and deleted from the action bar
        page.findViewById<View>(R.id.btn_backup).performClick(); AppDriver.settle()
        // The new backup is listed first, which pushes the earlier one to row 1.
        assertEquals(listOf(name), names(page).drop(1))
        // A long click starts selection, and the click on row 1 adds the second row.
        rows(page)[0].performLongClick(); rows(page)[1].performClick(); AppDriver.settle()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START))  // no drawer while picking
        // actionMode is private in BaseBackupFragment, so it is read through reflection.
        val mode = BaseBackupFragment::class.java.getDeclaredField("actionMode").apply { isAccessible = true }.get(tab<BackupFragment>(pager)) as android.view.ActionMode
        mode.menu.performIdentifierAction(R.id.trash, 0); AppDriver.settle()
        button(DialogInterface.BUTTON_POSITIVE)
        assertEquals(0, rows(page).size)
        assertEquals(0, backups.list()!!.size)
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START))

        // a backup gone from the folder is not restored, and the user is told
        page.findViewById<View>(R.id.btn_backup).performClick(); AppDriver.settle()
        // Deleting the file leaves the row listed, so the restore runs against a file that is
        // gone.
        backups.listFiles()!!.single().delete()
        // Clears older intents so that the null check below reflects only this restore.
        shadowOf(main).clearNextStartedActivities()
        restore(main, page)
        assertEquals(app.getString(R.string.restore_failed), ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(main).nextStartedActivity)
    }

    @Test fun driveBackupIsUploadedListedRestoredAndDeleted() {
        val server = DriveServer()
        app.getSharedPreferences("Prefs", 0).edit().putString("drive_root_url", server.start()).commit()
        val main = AppDriver.start()
        val drive = tab<DriveBackupFragment>(backupPage(main))
        assertEquals(app.getString(R.string.login), drive.requireView().findViewById<TextView>(R.id.txt_login_status).text.toString())
        signIn(main, drive)
        val page = drive.requireView()
        assertEquals("user@example.com", page.findViewById<TextView>(R.id.txt_login_status).text.toString())
        page.findViewById<View>(R.id.btn_backup).performClick()
        // The upload runs off the main thread, so the test waits for the row to appear.
        waitFor { rows(page).size == 1 }
        assertTrue(names(page)[0].startsWith("scooter-helper-"))

        deleteCategory()
        restore(main, page)
        // A restarted MainActivity shows the download and restore finished before the count is
        // taken.
        waitFor { shadowOf(main).nextStartedActivity?.component?.className == MainActivity::class.java.name }
        assertEquals(15, categories())

        rows(page)[0].performClick(); AppDriver.settle()
        // Item 1 of the row picker deletes the backup, as the empty list then shows.
        AppDriver.pick(1)
        button(DialogInterface.BUTTON_POSITIVE)
        waitFor { rows(page).isEmpty() }
        // With the server stopped, the next upload fails.
        server.stop()
        // with the server gone the upload fails, and the user is told
        page.findViewById<View>(R.id.btn_backup).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.upload_failed) }
    }

    @Test fun autoBackupIsForPremiumAndItsWorkerBacksUp() {
        // WorkManager as the app's process would have it, running its work at once on this thread
        val config = Configuration.Builder().setExecutor { it.run() }.build()
        // With the delegate set, WorkManager.getInstance returns this instance for the whole test.
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, config, WorkManagerTaskExecutor(config.executor), true))
        val server = DriveServer()
        app.getSharedPreferences("Prefs", 0).edit().putString("drive_root_url", server.start()).commit()
        val main = AppDriver.start()
        val pager = backupPage(main)
        AppDriver.menuTap(main, R.id.auto_backup)
        // Without premium the tap opens SubscriptionActivity instead of the settings dialog.
        assertEquals(SubscriptionActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // From here the billing stub answers with result code 1, and the same tap opens the
        // dialog.
        BillingManager.setResultCode(1)
        // signed out, Drive stays unticked and the dialog says where to sign in
        AppDriver.menuTap(main, R.id.auto_backup)
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<CheckBox>(R.id.cb_backup_google_drive)!!.apply { performClick(); assertEquals(false, isChecked) }
        dialog.findViewById<TextView>(R.id.txt_google_drive_message)!!.apply { assertEquals(app.getString(R.string.google_drive_sign_in_first), if (isShown) text.toString() else null) }
        dialog.dismiss()
        signIn(main, tab<DriveBackupFragment>(pager))
        AppDriver.menuTap(main, R.id.auto_backup)
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Both targets are ticked, Drive now signed in, and confirmed.
        dialog.findViewById<View>(R.id.cb_backup_internal_storage)!!.performClick()
        dialog.findViewById<View>(R.id.cb_backup_google_drive)!!.performClick()
        button(DialogInterface.BUTTON_POSITIVE)
        val work = WorkManager.getInstance(app)
        // Confirming enqueues exactly one unique work named one_time.
        val scheduled = work.getWorkInfosForUniqueWork("one_time").get().single()
        assertEquals(WorkInfo.State.ENQUEUED, scheduled.state)

        // its time comes: the worker makes a backup and sets up the daily run
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        (work as WorkManagerImpl).startWork(scheduled.id.toString())
        AppDriver.settle()
        // Storage was granted above, so the worker's local copy lands in the folder.
        assertEquals(1, backups.list()!!.size)
        val drive = tab<DriveBackupFragment>(backupPage(main)).requireView()
        waitFor { rows(drive).size == 1 }
        server.stop()
        // After the run, the daily periodic work is enqueued.
        assertEquals(WorkInfo.State.ENQUEUED, work.getWorkInfosForUniqueWork("periodic").get().single().state)

        // after a reboot BootReceiver schedules it again
        work.cancelAllWork()
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED)); AppDriver.settle()
        // The cancelled entry stays as finished, so single picks the newly enqueued one.
        assertEquals(WorkInfo.State.ENQUEUED, work.getWorkInfosForUniqueWork("one_time").get().single { !it.state.isFinished }.state)
    }
}
