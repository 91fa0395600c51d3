/*
 * Lists, creates, restores and deletes database backup files kept in backupDir, on top of the
 * screen that BaseBackupFragment provides. refreshBackupList reads the directory into backupFiles,
 * sorts it and installs a new BackupAdapter whose callbacks route clicks into the base class's
 * chooser and action mode; delete actions end in another refresh. Creating a backup copies
 * databaseDir to a newly named file, and restoring copies a chosen file back over databaseDir and
 * then starts the main activity.
 */
package app.ui

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import app.adapters.BackupAdapter
import app.util.ToastHelper
import app.util2.FileUtils
import com.DalmeVia.ScooterHelper.R
import com.DalmeVia.ScooterHelper.database.DatabaseManager
import com.DalmeVia.ScooterHelper.model.BackupItem
import org.zakariya.stickyheaders.StickyHeaderLayoutManager
import java.io.File

class LocalBackupFragment : BaseBackupFragment() {

    /**
     * Set only by newInstance(); a fragment rebuilt through the no-argument constructor has it null,
     * which sends onViewCreated to showMainPage.
     */
    private var context: Context? = null

    /**
     * Null until the first successful directory listing, and null again whenever listFiles fails.
     */
    private var backupFiles: MutableList<File>? = null

    private fun setupAdapter() {
        // Without the context set by newInstance, no adapter is installed.
        val currentContext = context ?: return

        recyclerView.apply {
            layoutManager = StickyHeaderLayoutManager()
            // The backups lambda rebuilds the item list from backupFiles each time the adapter
            // calls it, using each file's name as both id and time, so the ids passed back to
            // onDeleteItem and onRestoreItem are file names.
            adapter = BackupAdapter(
                    context = currentContext,
                    backups = {
                        backupFiles?.map { backup ->
                            BackupItem(
                                    id = backup.name,
                                    time = backup.name,
                                    storage = "",
                                    size = backup.length()
                            )
                        }?.toMutableList() ?: mutableListOf()
                    },
                    isActionMode = { isActionModeActive() },
                    onItemClick = { showBackupChooser(it) },
                    onItemLongClick = { startActionMode() },
                    actionModeFinished = { finishActionMode() },
                    actionModeTitle = { updateActionModeTitle() },
            )
        }
    }

    private fun pickLegacyBackupDir() {
        // Below Android Q this does nothing; 2000 is the request code passed to openDocumentTree.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Within this block this name holds the activity, which openDocumentTree is given,
            // rather than the fragment's context field.
            val context = getActivityOrNull()

            if (context == null || context.isFinishing) {
                return
            }

            Uri.parse(getLegacyBackupDir().toString()).let { uri ->
                FileUtils.openDocumentTree(context, uri, 2000)
            }
        }
    }

    override fun onDeleteItem(id: String) {
        // Deletes the file whose name equals id, then relists; nothing happens while backupFiles
        // is null.
        backupFiles?.also { files ->
            files.find { file -> file.name == id }?.delete()
            refreshBackupList()
        }
    }

    override fun onDeleteAll() {
        // Deletes every selected backup by name, then relists and ends action mode; with
        // backupFiles null, none of this runs and action mode stays open.
        backupFiles?.also { files ->
            getSelectedItems().sortedDescending().forEach { id ->
                files.find { file -> file.name == id }?.delete()
            }
            refreshBackupList()
            finishActionMode()
        }
    }

    /**
     * Overwrites the database file with the chosen backup. The main activity starts only when the
     * copy succeeds; otherwise a toast reports the failure and the screen stays.
     */
    override fun onRestoreItem(id: String) {
        try {
            DatabaseManager.getInstance()
            // copyTo throws on failure, where FileUtils.copyFile only prints it.
            File(backupDir, id).copyTo(databaseDir, true)
        } catch (e: Exception) {
            e.printStackTrace()
            ToastHelper.showToast(context, R.string.restore_failed)
            return
        }

        startMainActivity(context)
    }

    fun backupToLegacyDir() {
        try {
            DatabaseManager.getInstance()
            // Overwrites any file already at the built name, then relists so the new backup
            // appears.
            databaseDir.copyTo(File(buildBackupName(true)), true)
            refreshBackupList()
        } catch (e: Exception) {
            e.printStackTrace()
            ToastHelper.showToast(context, R.string.backup_failed)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        binding.backupButton.setOnClickListener {
            backupToLegacyDir()
        }

        binding.legacyButton.setOnClickListener {
            pickLegacyBackupDir()
        }
        return view
    }


    override fun onDestroy() {
        updateButtons(context)
        super.onDestroy()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only a fragment made by newInstance loads the list; the path text depends on
        // canWriteExternal, and loggedIn is set before the refresh.
        context?.let {
            binding.backupPathText.isVisible = true
            binding.backupPathText.setText(if (canWriteExternal()) R.string.backup_path_old else R.string.backup_path_new)
            loggedIn = true
            refreshBackupList()
            updateButtons(it)
        } ?: showMainPage()
    }

    fun refreshBackupList() {
        // listFiles() returns null when the directory is missing or unreadable; backupFiles is
        // then null and the list, adapter and empty view are left unchanged. Hidden files are
        // excluded.
        backupFiles = backupDir.listFiles()?.filter { file -> !file.isHidden }?.toMutableList()
        backupFiles?.apply {
            // File order compares pathnames, so names are sorted in reverse, for example "b"
            // before "a".
            sortDescending()
            // The no-data layout is shown exactly when the list is empty.
            binding.includeNoData.noDataLayout.isVisible = isEmpty().also { isEmpty ->
                if (isEmpty) {
                    binding.includeNoData.noDataText.setText(R.string.no_data)
                }
            }
            // Each refresh installs a new adapter, so the list is rebuilt from the freshly sorted
            // files.
            setupAdapter()
        }
    }

    companion object {
        /**
         * Use this rather than the constructor, because the context it stores is what every
         * operation here reads.
         */
        fun newInstance(context: Context): LocalBackupFragment {
            return LocalBackupFragment().apply {
                this.context = context
            }
        }
    }
}
