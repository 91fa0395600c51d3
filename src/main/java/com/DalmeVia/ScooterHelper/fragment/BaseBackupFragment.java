/*
 * Shared base for backup list screens: fixed file locations, backup file naming, the list views,
 * the option dialogs and multi-select mode. Subclasses supply restore and delete through three
 * abstract hooks and must assign adapter so selection changes can redraw the rows. selectedItems
 * holds selected positions, and actionMode is non-null while selection mode runs.
 * ActionModeCallback holds the fragment weakly, and on start and end it toggles the backup button,
 * the parent tabs and the status bar colour, then sends payload 0 to every row. A tap goes through
 * showBackupOptions: choice 0 confirms a restore and any other confirms a delete, each ending in a
 * hook.
 */
package com.DalmeVia.ScooterHelper.fragment;

import app.util2.DateUtils;
import app.util.NetworkUtils;
import app.util.TimeUtils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseIntArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.DalmeVia.ScooterHelper.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.UUID;

public abstract class BaseBackupFragment extends BaseFragment
{
    /**
     * Static, so it is read once when the class loads and shared by all instances.
     */
    final static File externalStorageDir = Environment.getExternalStorageDirectory();
    /**
     * The folder where backups are written and listed; onActivityCreated creates it if it is
     * missing.
     */
    final static File backupDir = new File(externalStorageDir, "ScooterHelper");
    /**
     * With the usual "/data" data directory this is
     * "/data/data/com.DalmeVia.ScooterHelper/databases/scooter_helper_database".
     */
    public final static File databaseFile = new File(String.format("%s/data/%s/databases/%s",
            Environment.getDataDirectory(), "com.DalmeVia.ScooterHelper", "scooter_helper_database"));

    /**
     * These views are bound in onCreateView and stay null before it runs.
     */
    RecyclerView recyclerView;
    LinearLayout noDataLayout;
    TextView noDataText;
    RelativeLayout buttonLayout;
    View loginButton;
    View backupButton;
    View backupPathText;
    TextView loginStatusText;
    /**
     * Raw type so any subclass adapter fits; must be set for the action mode callback to redraw
     * rows.
     */
    RecyclerView.Adapter adapter;

    /**
     * Set by onCreateActionMode and startSelectionMode, and cleared by onDestroyActionMode and
     * finishSelectionMode.
     */
    ActionMode actionMode;
    /**
     * Chooses between the login button (false) and the backup button (true) in updateViewState.
     */
    boolean backupEnabled = false;
    /**
     * Holds the fragment only through a weak reference, and each callback method gives up when it
     * has been collected.
     */
    private final ActionModeCallback actionModeCallback = new ActionModeCallback(this);
    /**
     * Keys are selected adapter positions; each value equals its key.
     */
    SparseIntArray selectedItems = new SparseIntArray();

    /**
     * Builds <backupDir>/scooter-helper-<timestamp> and, if taken, tries -1, then -2, and so on;
     * with fullPath false the result is cut after the last slash, e.g.
     * scooter-helper-<timestamp>-1. No file is created, so two calls before a copy give the same
     * name.
     */
    public static String createBackupFileName(boolean fullPath)
    {
        String name = String.format("%s/%s-%s", backupDir.getAbsolutePath(),
                "scooter-helper", getBackupTimestamp());
        String baseName = name;
        File file = new File(name);
        int index = 0;
        // append a counter until the name is not taken: name-1, name-2, ...
        while (file.exists())
        {
            ++index;
            name = baseName + "-" + index;
            file = new File(name);
        }

        if (fullPath)
            return name;

        String[] slices = name.split("/");
        return slices[slices.length - 1];
    }

    /**
     * Current time formatted with DateUtils' file timestamp pattern.
     */
    private static String getBackupTimestamp()
    {
        long time = TimeUtils.getCurrentTimeMillis();
        return DateUtils.formatTimestamp(time, DateUtils.fileTimestampPattern);
    }

    /**
     * Below Android Q it returns true without checking; from Q on it tries to create and remove a
     * folder with a random UUID name, and the result of mkdirs is the answer.
     */
    public static boolean isExternalStorageWritable()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            return true;

        // probe by creating and removing a temporary folder
        String folderName = UUID.randomUUID().toString();
        File tempFolder = new File(Environment.getExternalStorageDirectory(), folderName);
        boolean canWrite = tempFolder.mkdirs();
        tempFolder.delete();
        return canWrite;
    }

    private static class ActionModeCallback implements ActionMode.Callback
    {
        private WeakReference<BaseBackupFragment> fragmentRef;

        /**
         * The dialog arguments are ignored; the fragment's onDeleteItems reads selectedItems
         * itself.
         */
        private static void onDeleteConfirmed(BaseBackupFragment fragment, DialogInterface dialog, int which)
        {
            fragment.onDeleteItems();
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem item)
        {
            // Only the trash item is handled; it asks for confirmation, quoting the number of
            // selected rows, and deletes only on the positive button.
            if (item.getItemId() == R.id.trash)
            {
                BaseBackupFragment fragment = fragmentRef.get();
                if (fragment == null)
                    return false;

                Activity activity = fragment.getMainActivity();
                if (activity == null || activity.isFinishing())
                    return false;

                new AlertDialog.Builder(activity)
                        .setTitle(R.string.delete)
                        .setMessage(activity.getString(R.string.delete_msg_backups, fragment.selectedItems.size()))
                        .setIcon(R.drawable.ic_delete_blue)
                        .setPositiveButton(R.string.delete,
                                (dialog, which) -> onDeleteConfirmed(fragment, dialog, which))
                        .setNegativeButton(R.string.btn_cancel, null)
                        .show();

                return true;
            }

            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu)
        {
            // Returning false here aborts the action mode.
            BaseBackupFragment fragment = fragmentRef.get();
            if (fragment == null)
                return false;

            fragment.actionMode = actionMode;
            fragment.backupButton.setVisibility(View.GONE);

            Fragment parent = fragment.getParentFragment();
            if (parent == null)
                return false;

            if (parent instanceof BackupTabsFragment)
                ((BackupTabsFragment) parent).onBackupModeChanged(View.GONE);

            Activity activity = fragment.getMainActivity();
            if (activity != null && !activity.isFinishing())
            {
                int colorAccent = ContextCompat.getColor(activity, R.color.colorAccent);
                activity.getWindow().setStatusBarColor(colorAccent);
            }

            MenuInflater menuInflater = actionMode.getMenuInflater();
            menuInflater.inflate(R.menu.delete, menu);

            if (fragment.adapter != null)
            {
                int count = fragment.adapter.getItemCount();
                // Payload 0 makes each row update only its checkbox, which becomes visible now
                // that actionMode is set.
                fragment.adapter.notifyItemRangeChanged(0, count, 0);
            }

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu)
        {
            // False tells the framework that the menu was not changed.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode)
        {
            BaseBackupFragment fragment = fragmentRef.get();
            if (fragment == null)
                return;

            // Clears the selection and actionMode before the rows are redrawn, so every checkbox
            // is hidden and unchecked.
            fragment.selectedItems.clear();
            fragment.actionMode = null;
            fragment.backupButton.setVisibility(View.VISIBLE);

            Fragment parent = fragment.getParentFragment();
            if (parent == null)
                return;

            if (parent instanceof BackupTabsFragment)
                ((BackupTabsFragment) parent).onBackupModeChanged(View.VISIBLE);

            Activity activity = fragment.getMainActivity();
            if (activity != null && !activity.isFinishing())
            {
                int colorPrimaryDark = ContextCompat.getColor(activity, R.color.colorPrimaryDark);
                activity.getWindow().setStatusBarColor(colorPrimaryDark);
            }

            if (fragment.adapter != null)
            {
                int count = fragment.adapter.getItemCount();
                fragment.adapter.notifyItemRangeChanged(0, count, 0);
            }
        }

        private ActionModeCallback(BaseBackupFragment backupFragment)
        {
            fragmentRef = new WeakReference<>(backupFragment);
        }
    }

    static class BackupViewHolder extends RecyclerView.ViewHolder
    {
        TextView fileNameView;
        CheckedTextView checkBox;

        public BackupViewHolder(View view)
        {
            super(view);
            fileNameView = view.findViewById(R.id.txt_scooter);
            checkBox = view.findViewById(R.id.checkbox);
        }

        /**
         * The checkbox is visible only while selection mode runs.
         */
        void updateCheckbox(boolean isChecked, ActionMode actionMode)
        {
            checkBox.setVisibility(actionMode == null ? View.GONE : View.VISIBLE);
            checkBox.setChecked(isChecked);
        }
    }

    private void onRestoreConfirmed(int position, DialogInterface dialog, int which)
    {
        onRestoreItem(position);
    }

    private void onDeleteConfirmed(int position, DialogInterface dialog, int which)
    {
        onDeleteItem(position);
    }

    protected abstract void onRestoreItem(int position);

    protected abstract void onDeleteItem(int position);

    /**
     * which is the index chosen from R.array.restore: 0 leads to the restore dialog, any other
     * value to the delete dialog.
     */
    private void onBackupOptionSelected(int position, DialogInterface dialog, int which)
    {
        if (which == 0)
        {
            // restore
            new AlertDialog.Builder(getHostActivity())
                    .setTitle(R.string.restore)
                    .setMessage(R.string.restore_msg)
                    .setIcon(R.drawable.ic_backup_blue)
                    .setPositiveButton(R.string.restore,
                            (d, w) -> onRestoreConfirmed(position, d, w))
                    .setNegativeButton(R.string.btn_cancel, null)
                    .show();
        }
        else
        {
            // delete
            new AlertDialog.Builder(getHostActivity())
                    .setTitle(R.string.delete)
                    .setMessage(R.string.delete_msg_backup)
                    .setIcon(R.drawable.ic_delete_blue)
                    .setPositiveButton(R.string.delete,
                            (d, w) -> onDeleteConfirmed(position, d, w))
                    .setNegativeButton(R.string.btn_cancel, null)
                    .show();
        }
    }

    protected abstract void onDeleteItems();

    void showBackupOptions(int position)
    {
        // A list dialog of options for one row; the choice goes to onBackupOptionSelected with the
        // row's position.
        new AlertDialog.Builder(getHostActivity())
                .setItems(R.array.restore, (dialog, which) ->
                        onBackupOptionSelected(position, dialog, which))
                .show();
    }

    void toggleSelection(@NonNull BackupViewHolder holder, int position)
    {
        // Example: position 3 not selected: put(3, 3) and check it; a second call on 3 deletes it
        // and unchecks.
        if (selectedItems.indexOfKey(position) < 0)
        {
            selectedItems.put(position, position);
            holder.checkBox.setChecked(true);
        }
        else
        {
            selectedItems.delete(position);
            holder.checkBox.setChecked(false);
        }
    }

    void startSelectionMode()
    {
        // Nothing starts while the activity is missing or finishing; startActionMode runs
        // onCreateActionMode, which sets actionMode too.
        Activity activity = getMainActivity();
        if (activity != null && !activity.isFinishing())
            actionMode = activity.startActionMode(actionModeCallback);
    }

    void finishSelectionMode()
    {
        // finish runs onDestroyActionMode, which clears the selection; actionMode is nulled here
        // anyway for the case where none was running.
        if (actionMode != null)
            actionMode.finish();
        actionMode = null;
    }

    /**
     * When backup is disabled the no-data message appears only while the network is connected.
     */
    void updateViewState(Context context)
    {
        if (!backupEnabled)
        {
            loginButton.setVisibility(View.VISIBLE);
            backupButton.setVisibility(View.INVISIBLE);

            if (NetworkUtils.isNetworkConnected(context))
            {
                noDataLayout.setVisibility(View.VISIBLE);
                noDataText.setText(R.string.no_data);
            }
        }
        else
        {
            loginButton.setVisibility(View.INVISIBLE);
            backupButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The result of mkdirs is not checked.
        if (!backupDir.exists())
            backupDir.mkdirs();

        // recyclerView must already be bound, so onCreateView has to run first.
        recyclerView.addOnScrollListener(new ScrollHideListener(buttonLayout));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Subclasses call this first and then wire their own buttons on the returned view.
        View view = inflater.inflate(R.layout.fragment_backup_list, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        noDataLayout = view.findViewById(R.id.no_data_layout);
        noDataText = view.findViewById(R.id.no_data_text_view);
        buttonLayout = view.findViewById(R.id.rl_button);
        loginButton = view.findViewById(R.id.btn_login);
        backupButton = view.findViewById(R.id.btn_backup);
        backupPathText = view.findViewById(R.id.txt_backup_path);
        loginStatusText = view.findViewById(R.id.txt_login_status);

        return view;
    }

    /**
     * Without a network the no-data layout shows the no_internet text; otherwise it is hidden.
     */
    void showOfflineState(Context context)
    {
        if (!NetworkUtils.isNetworkConnected(context))
        {
            noDataLayout.setVisibility(View.VISIBLE);
            noDataText.setText(R.string.no_internet);
        }
        else
        {
            noDataLayout.setVisibility(View.INVISIBLE);
        }
    }
}
