/*
 * Hosts the backup pages in a swipeable pager, links that pager to an icon tab strip when storage
 * tabs are enabled, and owns the auto-backup settings dialog. onCreateView finds the views and
 * onActivityCreated builds the pager adapter and tabs, so setupViewPager needs the view to exist.
 * The dialog writes its choices to AppPrefs and passes the same values to UpdateAlarmScheduler,
 * and it asks the adapter's cached Drive page whether sign-in is done. onBackupModeChanged locks
 * or unlocks swiping, the tab strip and the drawer together.
 */
package com.DalmeVia.ScooterHelper.fragment;

import app.util.AppPrefs;
import app.util2.BillingManager;
import app.util.PermissionHelper;
import app.scheduler.UpdateAlarmScheduler;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.DalmeVia.ScooterHelper.MainActivity;
import com.DalmeVia.ScooterHelper.R;
import com.google.android.material.tabs.TabLayout;
import com.shawnlin.numberpicker.NumberPicker;
import com.qualevo.ui.QualevoViewPager;

/**
 * Backup screen with a pager. It has two pages (Drive and phone storage) when internal storage is
 * enabled, and one page otherwise.
 */
public class BackupTabsFragment extends BaseFragment {

    /**
     * Static, so the last selected tab is shared by every instance.
     */
    public static int currentTab = 0;

    /**
     * Found in onCreateView; setupViewPager and onBackupModeChanged both use them, so both need
     * the view.
     */
    private TabLayout tabLayout;
    private QualevoViewPager viewPager;
    /**
     * Null until setupViewPager runs; onGoogleDriveChecked returns early while it is null.
     */
    private BackupPagerAdapter pagerAdapter;
    /**
     * Read once when the fragment is constructed, and used for the page count, the tab strip and
     * the storage checkbox.
     */
    private final boolean tabsEnabled = BaseBackupFragment.isExternalStorageWritable();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The pager is built here, after onCreateView has found its views.
        super.onActivityCreated(savedInstanceState);
        setupViewPager();
    }

    private void setupViewPager() {
        Context context = getContext();
        // Without a context, no adapter is set and no tabs are added.
        if (context == null) return;

        // With tabs disabled only page 0, the Drive page, exists.
        pagerAdapter = new BackupPagerAdapter(getChildFragmentManager(), context, tabsEnabled ? 2 : 1);
        viewPager.setAdapter(pagerAdapter);
        // Keeps the tab strip in step with swipes. getTabAt returns null when no tabs were added.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                TabLayout.Tab tab = tabLayout.getTabAt(position);
                if (null == tab) return;

                tabLayout.selectTab(tab);
            }
        });

        if (tabsEnabled) {
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    int position = tab.getPosition();
                    viewPager.setCurrentItem(position);
                    currentTab = position;
                    // Opening the phone tab asks for storage permission on behalf of the adapter's
                    // page 1.
                    if (position == 1) PermissionHelper.requestStoragePermissionWithRationale(getHostActivity(), pagerAdapter.getItem(1));
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

            // Tab order must match getItem: 0 is Drive, 1 is phone storage.
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                // One new tab per page, with its icon from getTabIcon: Drive for index 0, the
                // phone icon for any other.
                TabLayout.Tab tab = tabLayout.newTab();
                tab.setIcon(ContextCompat.getDrawable(context, getTabIcon(i)));
                tabLayout.addTab(tab, i);
            }
        } else {
            tabLayout.setVisibility(View.GONE);
            // Removes any tab listener, so a one-page pager never reacts to the strip.
            tabLayout.clearOnTabSelectedListeners();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_backup, container, false);
        tabLayout = view.findViewById(R.id.table_layout);
        viewPager = view.findViewById(R.id.view_pager);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the dialog but still returns the super result.
        if (item.getItemId() == R.id.auto_backup) {
            showBackupDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showBackupDialog() {
        MainActivity activity = getMainActivity();
        // Nothing is shown while the activity is missing or finishing.
        if (activity == null || activity.isFinishing()) return;

        // Users who have not purchased go to the subscription screen instead of the dialog.
        if (!BillingManager.isPurchased()) {
            activity.openSubscriptionActivity();
            return;
        }

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_auto_backup, null);

        NumberPicker numberPicker = view.findViewById(R.id.number_picker);
        // The picker starts at the saved hour, and onBackupConfirmed later passes the chosen value
        // to the scheduler.
        numberPicker.setValue(AppPrefs.getAutoBackupHour());

        AppCompatCheckBox internalStorageCheckbox = view.findViewById(R.id.cb_backup_internal_storage);
        if (tabsEnabled) {
            // The storage option is offered only with tabs enabled. onBackupConfirmed also ANDs it
            // with tabsEnabled.
            internalStorageCheckbox.setChecked(AppPrefs.isAutoBackupToStorageEnabled());
            internalStorageCheckbox.setVisibility(View.VISIBLE);
        } else {
            internalStorageCheckbox.setChecked(false);
            internalStorageCheckbox.setVisibility(View.GONE);
        }

        AppCompatCheckBox googleDriveCheckBox = view.findViewById(R.id.cb_backup_google_drive);
        googleDriveCheckBox.setChecked(AppPrefs.isAutoBackupToDriveEnabled());

        // Made visible only by onGoogleDriveChecked, when the Drive page is not signed in.
        TextView googleDriveMessageTxt = view.findViewById(R.id.txt_google_drive_message);

        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setView(view)
                .setPositiveButton(R.string.btn_done, (dialog, which) -> onBackupConfirmed(internalStorageCheckbox, googleDriveCheckBox, numberPicker, dialog, which))
                .setNegativeButton(R.string.btn_cancel, null)
                .create();
        // Attached after the initial setChecked, so loading the saved preference does not run the
        // sign-in check.
        googleDriveCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onGoogleDriveChecked(googleDriveCheckBox, googleDriveMessageTxt, buttonView, isChecked));
        alertDialog.show();
    }

    private int getTabIcon(int position) {
        // Any position other than 0 gets the phone icon.
        return position == 0 ? R.drawable.ic_google_drive : R.drawable.ic_phone;
    }

    /**
     * newMode serves as a visibility value (View.VISIBLE is 0) and as the swipe flag: swiping is
     * allowed only for 0.
     */
    void onBackupModeChanged(int newMode) {
        // Stored before anything that can return early, so the mode is saved even when the
        // activity is gone.
        BackupScreenState.mode = newMode;
        boolean swipeEnabled = (0 == newMode);
        viewPager.setSwipeEnabled(swipeEnabled);
        // newMode is used directly as the visibility. For example, View.GONE (8) hides the tab
        // strip and turns swiping off, while 0 shows it and turns swiping on.
        tabLayout.setVisibility(!tabsEnabled ? View.GONE : newMode);
        MainActivity activity = getMainActivity();
        if (activity == null || activity.isFinishing()) return;
        // The drawer is locked and unlocked together with swiping.
        activity.setDrawerEnabled(swipeEnabled);
    }

    private void onBackupConfirmed(AppCompatCheckBox internalStorageCheckbox, AppCompatCheckBox googleDriveCheckBox, NumberPicker numberPicker, DialogInterface dialog, int which) {
        // Without tabs, the storage target is always saved as off, whatever the hidden checkbox
        // holds.
        boolean isStorageChecked = tabsEnabled && internalStorageCheckbox.isChecked();
        boolean isGoogleDriveChecked = googleDriveCheckBox.isChecked();
        AppPrefs.setAutoBackupToStorageEnabled(isStorageChecked);
        AppPrefs.setAutoBackupToDriveEnabled(isGoogleDriveChecked);

        int backupHour = numberPicker.getValue();
        AppPrefs.setAutoBackupHour(backupHour);

        // The scheduler gets the same values that were just saved to preferences.
        UpdateAlarmScheduler.scheduleAutoBackup(getHostActivity(), isStorageChecked, isGoogleDriveChecked, backupHour, false);
    }

    /**
     * Only checking the box is checked. If the Drive page is not signed in, the box reverts and
     * the message appears.
     */
    private void onGoogleDriveChecked(AppCompatCheckBox googleDriveCheckBox, TextView googleDriveMessageTxt, CompoundButton buttonView, boolean isChecked) {
        // Unchecking is always accepted, and nothing happens before the pager exists.
        if (!isChecked) return;
        if (null == pagerAdapter) return;

        // getItem returns the cached page for position 0, creating it if absent.
        Fragment sub = pagerAdapter.getItem(0);
        // Only a Drive page can undo the check; any other fragment at position 0 leaves the box
        // checked.
        if (!(sub instanceof DriveBackupFragment))  return;

        // backupEnabled is read straight from the page fragment as the sign-in state.
        boolean logon = ((DriveBackupFragment) sub).backupEnabled;
        if (logon) return;

        // setChecked(false) runs this listener again with isChecked false, and that call returns
        // at once.
        googleDriveCheckBox.setChecked(false);
        googleDriveMessageTxt.setVisibility(View.VISIBLE);
    }

    /**
     * Caches one fragment per position, so callers outside the pager get the same instance the
     * pager uses.
     */
    private static class BackupPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Used only to build the page fragments.
         */
        private final Context context;
        private final int pageCount;
        /**
         * Page fragments by position; the first getItem call for a position creates the fragment
         * and stores it here.
         */
        private final SparseArray<Fragment> fragmentCache = new SparseArray<>();

        private BackupPagerAdapter(FragmentManager fm, Context context, int pageCount) {
            super(fm);
            this.context = context;
            this.pageCount = pageCount;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        @NonNull
        public Fragment getItem(int position) {
            Fragment fragment = fragmentCache.get(position);
            // Position 0 is the Drive page; any other position is the phone storage page.
            if (0 == position) {
                if (null == fragment) {
                    fragment = DriveBackupFragment.newInstance(context, false);
                    fragmentCache.put(position, fragment);
                }
            } else {
                if (null == fragment) {
                    fragment = BackupFragment.newInstance(context);
                    fragmentCache.put(position, fragment);
                }
            }

            return fragment;
        }
    }
}
