/*
 * Shows the backup screen as a two-page pager with matching icon tabs: the first page is a Drive
 * backup fragment and the second a local backup fragment, both created lazily and cached by the
 * private adapter. Tab taps and page swipes are wired both ways so the pager and the tab strip
 * stay in step, and the last tapped tab is kept in the shared selectedTab. The auto-backup menu
 * item opens a dialog for premium users only, and its Done button writes the choices to
 * PreferenceStore and then starts a backup with them. The tab layout and pager use binding, so
 * setupTabs and setInteractionEnabled need onCreateView to have run.
 */
package app.ui

import android.content.Context
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import app.binding.BackupPagerBinding
import app.util2.BillingManager
import app.util2.PreferenceStore
import com.DalmeVia.ScooterHelper.R
import com.DalmeVia.ScooterHelper.ui.MainActivity
import com.google.android.material.tabs.TabLayout
import com.shawnlin.numberpicker.NumberPicker
import backup.BackupManager

class BackupFragment : BaseFragment() {
    /**
     * Holds the tab views that disableTouchables turned off, so enableTouchables restores exactly
     * those views and then empties the list.
     */
    private val disabledViews = ArrayList<View>()
    private var pagerAdapter: BackupPagerAdapter? = null
    lateinit var binding: BackupPagerBinding

    private fun disableTouchables() {
        (binding.tableLayout).touchables.forEach {
            disabledViews.add(it)
            it.isClickable = false
            it.setBackgroundResource(R.color.orange)
        }
    }

    private fun enableTouchables() {
        disabledViews.forEach {
            it.isClickable = true
            it.setBackgroundResource(R.color.colorPrimary)
        }
        disabledViews.clear()
    }

    @DrawableRes
    private fun getTabIcon(position: Int): Int {
        return if (position == 0) {
            R.drawable.ic_google_drive
        } else {
            R.drawable.ic_phone
        }
    }

    private fun setupTabs() {
        val context = context ?: return

        // The adapter is kept in pagerAdapter so the dialog and refreshSecondTab can reach its
        // cached page fragments.
        val adapter = BackupPagerAdapter(childFragmentManager, context, 2).also {
            pagerAdapter = it
        }
        (binding.viewPager).apply {
            this.adapter = adapter
            addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    // A swipe selects the tab at the same index, which then runs onTabSelected
                    // below and records selectedTab.
                    binding.tableLayout.getTabAt(position)?.let {
                        binding.tableLayout.selectTab(it)
                    }
                }
            })
        }

        (binding.tableLayout).apply layout@{
            visibility = View.VISIBLE
            // The listener is registered before the tabs are added, so adding the first tab to the
            // empty layout selects it and fires onTabSelected, leaving the pager on page 0 and
            // selectedTab at 0.
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab) {
                }

                override fun onTabSelected(tab: TabLayout.Tab) {
                    val selectedItem = tab.position
                    binding.viewPager.currentItem = selectedItem
                    selectedTab = selectedItem
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                }
            })

            pagerAdapter?.run {
                // One tab per page, currently 2, each inserted at its own index with the icon from
                // getTabIcon.
                repeat(count) {
                    val tab = newTab()
                    tab.icon = ContextCompat.getDrawable(context, getTabIcon(it))
                    this@layout.addTab(tab, it)
                }
            }
        }
    }


    private fun showAutoBackupDialog() {
        val activity = getActivityOrNull() ?: return
        if (activity.isFinishing) return
        // Users without the purchase are sent to the subscription screen and no dialog is shown.
        val isPremium = BillingManager.isPurchased
        if (!isPremium) {
            activity.openSubscription()
            return
        }

        val dialogView =
            LayoutInflater.from(activity).inflate(R.layout.dialog_auto_backup, null)

        val picker: NumberPicker = dialogView.findViewById(R.id.number_picker)
        val pref = PreferenceStore.instance
        // The picker, both checkboxes and the Drive message start from the stored preferences.
        picker.value = pref.autoBackupDays

        val localCheckbox =
            dialogView.findViewById<AppCompatCheckBox>(R.id.cb_backup_internal_storage).apply {
                isChecked = pref.backupToInternalStorage
                visibility = View.VISIBLE
            }

        val driveCheckbox =
            dialogView.findViewById<AppCompatCheckBox>(R.id.cb_backup_google_drive).apply {
                isChecked = pref.backupToGoogleDrive
            }

        val txtGoogleDriveMsg = dialogView.findViewById<TextView>(R.id.txt_google_drive_message)

        val dialog = AlertDialog.Builder(activity)
            .setView(dialogView)
            .setPositiveButton(R.string.btn_done) { _, _ ->
                saveBackupSettings(localCheckbox, driveCheckbox, picker, activity)
            }
            .setNegativeButton(R.string.btn_cancel, null)
            .create()

        // The listener is attached after the checkbox is pre-filled, so loading a stored true
        // value does not run the login check.
        driveCheckbox.setOnCheckedChangeListener { _, isChecked ->
            onBackupChecked(driveCheckbox, txtGoogleDriveMsg, isChecked)
        }
        dialog.show()
    }

    private fun saveBackupSettings(
        localCheckbox: AppCompatCheckBox,
        driveCheckbox: AppCompatCheckBox,
        picker: NumberPicker,
        activity: MainActivity
    ) {
        val isLocal = localCheckbox.isChecked
        val isDrive = driveCheckbox.isChecked
        val days = picker.value

        PreferenceStore.instance.run {
            backupToInternalStorage = isLocal
            backupToGoogleDrive = isDrive
            autoBackupDays = days
        }
        // The same three values just stored are passed to BackupManager, so the saved settings and
        // the started backup always agree.
        BackupManager.instance.startBackup(activity, isLocal, isDrive, days, false)
    }

    // Drive backup can only stay checked when the drive page reports a signed-in account
    private fun onBackupChecked(
        driveCheckbox: AppCompatCheckBox,
        txtGoogleDriveMsg: TextView,
        isChecked: Boolean
    ) {
        // Unchecking does nothing; if the adapter is not set the box simply stays checked.
        if (isChecked) {
            pagerAdapter?.let {
                val fragment = it.getItem(0) as? DriveBackupFragment
                val isLoggedIn = fragment?.isLoggedIn() ?: false
                if (isLoggedIn) return
                // Setting the box to false fires this listener again with false, which is ignored,
                // and the message explains why the box was cleared.
                driveCheckbox.isChecked = false
                txtGoogleDriveMsg.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Blocks or allows both tab taps and swiping between pages together.
     */
    fun setInteractionEnabled(enabled: Boolean) {
        if (enabled) {
            enableTouchables()
        } else {
            disableTouchables()
        }
        (binding.viewPager).setPagingEnabled(enabled)
    }

    fun refreshSecondTab() {
        (pagerAdapter?.getItem(1) as? LocalBackupFragment)?.refreshBackupList()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = BackupPagerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.auto_backup) {
            showAutoBackupDialog()
        }
        // Returns the base class result even when the auto-backup item was handled here.
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHeaderTitle(R.string.menu_backup)
        // Runs after onCreateView, so binding is ready for setupTabs.
        setupTabs()
    }

    private class BackupPagerAdapter(
        fm: FragmentManager,
        private val context: Context,
        private val pageCount: Int
    ) : FragmentStatePagerAdapter(fm) {
        /**
         * Caches one fragment per position so repeated getItem calls, including the ones made from
         * the dialog and refreshSecondTab, return the same instance.
         */
        private val fragments = SparseArray<Fragment>()

        override fun getCount() = pageCount

        override fun getItem(position: Int): Fragment {
            var fragment = fragments.get(position)
            if (position == 0) {
                if (fragment == null) {
                    fragment = DriveBackupFragment.newInstance(context, false)
                    fragments.put(position, fragment)
                }
            } else {
                if (fragment == null) {
                    fragment = LocalBackupFragment.newInstance(context)
                    fragments.put(position, fragment)
                }
            }
            return fragment
        }
    }

    companion object {
        /**
         * Shared by all instances and updated on every tab selection.
         */
        var selectedTab = 0
    }
}
