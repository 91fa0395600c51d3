package com.DalmeVia.ScooterHelper

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.database.ScooterDatabaseHelper
import com.DalmeVia.ScooterHelper.fragment.BackupFragment
import com.DalmeVia.ScooterHelper.fragment.BackupFragment2
import com.DalmeVia.ScooterHelper.fragment.BaseBackupFragment
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class BackupTest {
    /** BaseBackupFragment reads the database at Environment.getDataDirectory()/data/<package> (the build
     *  points ANDROID_DATA at a folder of its own): link that to this run's data folder. */
    @Before fun linkDataDir() {
        val link = BaseBackupFragment.databaseFile.parentFile!!.parentFile!!.toPath()
        Files.createDirectories(link.parent)
        Files.deleteIfExists(link)
        Files.createSymbolicLink(link, RuntimeEnvironment.getApplication().dataDir.toPath())
    }

    private fun rows(page: View) = page.findViewById<RecyclerView>(R.id.recycler_view).let { rv ->
        rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
        (0 until rv.childCount).map { rv.getChildAt(it) } }
    private fun button(which: Int) { (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick(); AppDriver.settle() }
    private fun categories(main: MainActivity) = ScooterDatabaseHelper(main).queryCategories().count

    @Test fun localBackupIsMadeListedRestoredAndDeleted() {
        val main = AppDriver.start()
        AppDriver.open(main, R.id.nav_backup)
        val pager = AppDriver.page(main) as BackupFragment2
        val tabs = pager.requireView().findViewById<TabLayout>(R.id.table_layout)
        println("TABS " + tabs.tabCount)
        tabs.getTabAt(1)!!.select(); AppDriver.settle()
        val local = pager.childFragmentManager.fragments.first { it is BackupFragment } as BackupFragment
        val req = shadowOf(main).lastRequestedPermission
        println("REQ " + req?.requestCode + " " + req?.requestedPermissions?.toList())
        shadowOf(main.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        main.onRequestPermissionsResult(req!!.requestCode, req.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        AppDriver.settle()
        val page = local.requireView()
        page.findViewById<View>(R.id.btn_backup).performClick(); AppDriver.settle()
        println("ROWS " + rows(page).size + " " + AppDriver.texts(main))
        println("DB " + BaseBackupFragment.databaseFile + " exists=" + BaseBackupFragment.databaseFile.exists() + " cats=" + categories(main))
        // a record deleted after the backup comes back with the restore, and the app starts over
        ScooterDatabaseHelper(main).let { it.deleteCategory(it.queryCategories(), 0) }
        println("cats after delete " + categories(main))
        rows(page)[0].performClick(); AppDriver.settle()
        AppDriver.pick(0)
        button(DialogInterface.BUTTON_POSITIVE)
        println("cats after restore " + categories(main))
        val next = shadowOf(main).nextStartedActivity
        println("NEXT " + next)
        // two backups, both selected by a long press and a tap, deleted from the action bar
        page.findViewById<View>(R.id.btn_backup).performClick(); AppDriver.settle()
        println("ROWS2 " + AppDriver.texts(main))
        rows(page)[0].performLongClick(); rows(page)[1].performClick(); AppDriver.settle()
        val mode = BaseBackupFragment::class.java.getDeclaredField("actionMode").apply { isAccessible = true }.get(local) as android.view.ActionMode
        mode.menu.performIdentifierAction(R.id.trash, 0); AppDriver.settle()
        button(DialogInterface.BUTTON_POSITIVE)
        println("ROWS3 " + rows(page).size + " " + AppDriver.texts(main))
        println("FILES " + java.io.File(BaseBackupFragment.createBackupFileName(true)).parentFile!!.list()!!.toList())
    }
}
