/*
 * Lists the database backups kept in the shared backup folder, and lets the user make a new one or
 * restore or delete existing ones. Backup and restore both copy whole files with overwrite, and
 * loadBackupFiles then rebuilds fileNames and backupFiles in the same order, so one adapter
 * position indexes both. The context is set only by newInstance; without it, onActivityCreated
 * just refreshes the main screen. Listing and backing up both need the storage permission, and a
 * grant under request code 1002 reloads the list. Dialogs and selection mode come from the base
 * class, which calls back into onRestoreItem, onDeleteItem and onDeleteItems.
 */
package com.DalmeVia.ScooterHelper.fragment;

import app.util.IntentHelper;
import app.util.PermissionHelper;
import app.database.ScooterDatabaseHelper;
import app.util.ToastHelper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.DalmeVia.ScooterHelper.MainActivity;
import com.DalmeVia.ScooterHelper.R;

import java.io.File;

import kotlin.io.FilesKt;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BackupFragment extends BaseBackupFragment
{
    /**
     * Same folder name as the base class's backupDir; restoreDatabase builds backup paths from it.
     */
    private final static String BACKUP_DIR = "ScooterHelper";
    /**
     * Set only through newInstance, so it stays null when the fragment is made any other way,
     * which onActivityCreated checks for.
     */
    private Context context;
    /**
     * Null until onActivityCreated, and loadBackupFiles does nothing while it is null; the adapter
     * reads it directly for names and item count.
     */
    private ArrayList<String> fileNames;
    /**
     * Kept parallel to fileNames, so delete handlers can turn a list position into the file shown
     * at that row.
     */
    private File[] backupFiles;

    private void copyFile(File source, File dest)
    {
        // Overwrites dest. A failure is thrown on to the caller, which stops there.
        FilesKt.copyTo(source, dest, true, 8192);
    }

    /**
     * Does nothing when the external storage directory can't be written; any exception is only
     * printed, and then the list is not reloaded.
     */
    private void performBackup()
    {
        try
        {
            if (externalStorageDir.canWrite())
            {
                // A helper is created and closed at once before the copy, which then reads
                // databaseFile straight from disk.
                ScooterDatabaseHelper databaseHelper = new ScooterDatabaseHelper(context);
                databaseHelper.close();

                File currentDB = databaseFile;
                // createBackupFileName adds -1, -2, ... until the name is free, so the overwriting
                // copy never replaces an older backup.
                File backupDB = new File(createBackupFileName(true));
                copyFile(currentDB, backupDB);

                // Reloads the list so the new file shows up.
                loadBackupFiles();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The index is an adapter position into fileNames; the chosen backup is copied over
     * databaseFile, and any exception, including a bad index, gives false.
     */
    private boolean restoreDatabase(int index)
    {
        try
        {
            ScooterDatabaseHelper databaseHelper = new ScooterDatabaseHelper(context);
            databaseHelper.close();

            // For a row named scooter-helper-X this gives <external
            // storage>/ScooterHelper/scooter-helper-X, the folder that loadBackupFiles lists.
            File currentDB = new File(String.format("%s/%s/%s",
                    externalStorageDir, BACKUP_DIR, fileNames.get(index)));
            File backupDB = databaseFile;
            copyFile(currentDB, backupDB);
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Row data comes straight from the outer fragment's fileNames, and selection state from the
     * base class's selectedItems and actionMode.
     */
    private class BackupAdapter extends RecyclerView.Adapter<BackupViewHolder>
    {
        private final Context context;

        /**
         * Outside selection mode a tap opens the restore/delete dialog; inside it, the tap flips
         * that row's checkbox.
         */
        private void onItemClick(int position, BackupViewHolder viewHolder, View v)
        {
            if (actionMode == null)
                showBackupOptions(position);
            else
                toggleSelection(viewHolder, position);
        }

        /**
         * A long press drops any earlier selection, selects just this row and starts selection
         * mode if it isn't running; returning true consumes the event.
         */
        private boolean onItemLongClick(BackupViewHolder viewHolder, int position, View v)
        {
            selectedItems.clear();
            toggleSelection(viewHolder, position);
            if (actionMode == null)
                startSelectionMode();
            return true;
        }

        private BackupAdapter(Context context)
        {
            this.context = context;
        }

        @Override
        @NonNull
        public BackupViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType)
        {
            View view = LayoutInflater.from(context).inflate(R.layout.item_backup, viewGroup, false);
            return new BackupViewHolder(view);
        }

        /**
         * The action mode callback sends payload 0 to every row when selection mode starts or
         * ends, so only the checkbox is refreshed; other Integer payloads do nothing, and any
         * other payload does a full bind.
         */
        @Override
        public void onBindViewHolder(@NonNull BackupViewHolder holder, int position, @NonNull List<Object> payloads)
        {
            if (payloads.isEmpty())
            {
                onBindViewHolder(holder, position);
                return;
            }

            Object payload = payloads.get(0);
            if (payload instanceof Integer)
            {
                boolean isChecked = false;
                //noinspection UnnecessaryUnboxing
                switch (((Integer) payload).intValue())
                {
                    case 0:
                        // The row counts as checked when its position is a key in selectedItems.
                        isChecked = selectedItems.indexOfKey(position) >= 0;
                        holder.updateCheckbox(isChecked, actionMode);
                        break;
                }
            }
            else
            {
                onBindViewHolder(holder, position);
            }
        }

        /**
         * A full bind always hides and unchecks the checkbox; the listeners keep the position
         * given at bind time.
         */
        @Override
        public void onBindViewHolder(@NonNull BackupViewHolder holder, final int position)
        {
            holder.fileNameView.setText(fileNames.get(position));
            holder.checkBox.setChecked(false);
            holder.checkBox.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(v -> onItemClick(position, holder, v));
            holder.itemView.setOnLongClickListener(v -> onItemLongClick(holder, position, v));
        }

        @Override
        public int getItemCount()
        {
            return fileNames.size();
        }
    }

    /**
     * The divider is added only when the list has no decoration yet, so setting up again does not
     * stack dividers.
     */
    private void setupRecyclerView()
    {
        // line dividers
        Drawable divider = ContextCompat.getDrawable(context, R.drawable.divider);
        if (divider != null && recyclerView.getItemDecorationCount() <= 0) {
            DividerItemDecoration horizontalDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
            horizontalDecoration.setDrawable(divider);
            recyclerView.addItemDecoration(horizontalDecoration);
        }

        // Stored in the base class's adapter field so the action mode callback can redraw every
        // row.
        adapter = new BackupAdapter(context);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Sets backupEnabled whatever the permission state, so updateViewState shows the backup
     * button; the list loads only when write permission is already granted.
     */
    private void checkStoragePermission()
    {
        backupEnabled = true;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED)
        {
            loadBackupFiles();
        }
    }

    private void onBackupClick(View v)
    {
        startBackup();
    }

    /**
     * The context goes into a plain field, not into the arguments Bundle.
     */
    public static BackupFragment newInstance(Context context)
    {
        BackupFragment backupFragment = new BackupFragment();
        backupFragment.context = context;
        return backupFragment;
    }

    private void loadBackupFiles()
    {
        // fileNames doesn't exist before onActivityCreated, so earlier calls are skipped.
        if (fileNames == null)
            return;

        fileNames.clear();

        // listFiles gives null when the folder is missing or can't be read; the list is then left
        // empty and the views untouched.
        backupFiles = backupDir.listFiles();
        if (backupFiles == null)
            return;

        // Reverse of File's natural order, which compares path names, so names that sort later
        // come first.
        Arrays.sort(backupFiles, Collections.reverseOrder());
        for (File file : backupFiles)
            fileNames.add(file.getName());

        // When there are no backups the no-data layout shows the no_data text; otherwise it is
        // hidden.
        if (fileNames.size() < 1)
        {
            if (noDataLayout != null)
                noDataLayout.setVisibility(View.VISIBLE);

            if (noDataText != null)
                noDataText.setText(R.string.no_data);
        }
        else
        {
            if (noDataLayout != null)
                noDataLayout.setVisibility(View.INVISIBLE);
        }

        // Refreshes every row, because the whole list has been rebuilt.
        if (recyclerView != null && recyclerView.getAdapter() != null)
            recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void onRestoreItem(int position)
    {
        // A failed copy leaves the database as it was, and the app says so instead of starting over.
        if (!restoreDatabase(position))
        {
            ToastHelper.showToast(context, R.string.restore_failed);
            return;
        }
        // Runs only after a successful copy and relaunches MainActivity.
        IntentHelper.launchActivity(context, MainActivity.class);
    }

    @Override
    protected void onDeleteItem(int position)
    {
        // The position indexes backupFiles, which shares its order with fileNames; the delete
        // result is ignored, and the reload shows what actually remains.
        backupFiles[position].delete();
        loadBackupFiles();
    }

    @Override
    protected void onDeleteItems()
    {
        // Collects the selected positions, which are the keys of selectedItems.
        int count = selectedItems.size();
        List<Integer> indices = new ArrayList<>(count);
        for (int i = 0; i < count; i++)
            indices.add(selectedItems.keyAt(i));

        // Deletion runs from the highest position down; backupFiles isn't rebuilt until
        // loadBackupFiles, so each index still names the file shown at that row.
        Collections.sort(indices, Collections.reverseOrder());

        for (int index : indices)
            backupFiles[index].delete();

        loadBackupFiles();
        // Ending the action mode lets its destroy callback clear selectedItems and restore the
        // backup button.
        finishSelectionMode();
    }

    /**
     * Without permission it only asks for it; onRequestPermissionsResult then reloads the list but
     * doesn't start a backup, so the user taps again.
     */
    public void startBackup()
    {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
        {
            PermissionHelper.requestStoragePermissionWithRationale(getHostActivity(), this);
        }
        else
        {
            performBackup();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // No context means the fragment wasn't made through newInstance, so the list is not set
        // up.
        if (context == null)
        {
            refreshMainScreen();
            return;
        }

        backupPathText.setVisibility(View.VISIBLE);

        // Created before checkStoragePermission so the first load has a list to fill; that load
        // finds no adapter yet, and setupRecyclerView attaches the adapter to the filled list.
        fileNames = new ArrayList<>();
        checkStoragePermission();
        setupRecyclerView();
        // backupEnabled is already true here, so this shows the backup button and hides the login
        // button.
        updateViewState(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The base class inflates the layout and binds the shared views; the backup button is
        // wired here.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        view.findViewById(R.id.btn_backup).setOnClickListener(this::onBackupClick);
        return view;
    }

    @Override
    public void onDestroy()
    {
        // Uses views bound in onCreateView and the context from newInstance.
        updateViewState(context);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Only request code 1002 is handled, and a grant only reloads the list.
        if (requestCode == 1002)
        {
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (granted)
                loadBackupFiles();
        }
    }
}
