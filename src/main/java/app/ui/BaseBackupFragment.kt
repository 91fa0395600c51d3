/*
 * Shows a list of backups, lets the user restore or delete one through dialogs, and switches into
 * a multi-select action mode for deleting many at once. Subclasses supply the restore and delete
 * work through three hooks, which run only after the user confirms a dialog. The action mode
 * callback holds the fragment weakly. On entering and leaving the mode it toggles the fab and
 * import button, the parent's interaction, the status bar color and a redraw of every row. The
 * companion object picks the backup directory by probing whether the external storage root is
 * writable, builds unique timestamped names there, and copies old backups once into the downloads
 * folder.
 */
package app.ui

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.adapters.BackupAdapter
import app.binding.BackupListBinding
import app.util.setStatusBarColor
import app.util2.Clock
import app.util2.DateUtils
import app.util2.FileUtils
import app.util2.NetworkUtils
import app.util2.PreferenceStore
import com.DalmeVia.ScooterHelper.R
import java.io.File
import java.lang.ref.WeakReference
import java.util.UUID

abstract class BaseBackupFragment : BaseFragment() {

    /**
     * Assigned in onCreateView, so reading it earlier throws.
     */
    lateinit var binding: BackupListBinding
    /**
     * Lazy, so one callback instance serves every action mode the fragment starts.
     */
    private val actionCallback by lazy { ActionModeCallback(this) }

    /**
     * Set by startActionMode and again inside onCreateActionMode. It is cleared by
     * finishActionMode and onDestroyActionMode, and isActionModeActive depends on it.
     */
    var actionMode: ActionMode? = null
    /**
     * Read only by updateButtons, so set it before calling that method.
     */
    var isLoggedIn = false

    protected abstract fun onRestoreItem(id: String)
    protected abstract fun onDeleteItem(id: String)
    /**
     * Called after the trash confirmation in action mode; the items to delete are read from
     * getSelectedItems.
     */
    protected abstract fun onDeleteAll()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = BackupListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fab and import button each get their own listener, so both hide and show on scroll.
        binding.includeRecyclerView.recyclerView.addOnScrollListener(ScrollHideListener(binding.fab))
        binding.includeRecyclerView.recyclerView.addOnScrollListener(ScrollHideListener(binding.btnImport))
    }

    /**
     * Touches only the no-data layout: it is hidden when a network is available and shows the
     * no-internet text otherwise.
     */
    fun updateNoInternetState(context: Context) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            binding.includeNoData.noDataLayout.visibility = View.INVISIBLE
        } else {
            binding.includeNoData.noDataLayout.visibility = View.VISIBLE
            binding.includeNoData.noDataText.setText(R.string.no_internet)
        }
    }

    /**
     * If the adapter is not a BackupAdapter, this returns a new empty set, so changes made to it
     * are not kept anywhere.
     */
    fun getSelectedItems(): MutableSet<String> = selectionAdapter?.getSelectedIds() ?: mutableSetOf()

    val recyclerView: RecyclerView get() = binding.includeRecyclerView.recyclerView
    val selectionAdapter: BackupAdapter? get() = recyclerView.adapter as? BackupAdapter
    val isActionModeActive: Boolean get() = actionMode != null

    fun updateActionModeTitle() {
        // The title is just the count of selected ids, for example three selected gives "3".
        actionMode?.title = getSelectedItems().size.toString()
    }

    fun showBackupChooser(id: String) {
        val activity = activity ?: return
        if (activity.isFinishing) return

        // Choice index 0 means restore and any other index means delete. Each choice asks for a
        // second confirmation before calling its hook with the same id.
        AlertDialog.Builder(activity).setItems(R.array.restore) { _, which: Int ->
            if (which == 0) {
                AlertDialog.Builder(activity).setTitle(R.string.restore).setMessage(R.string.restore_msg).setPositiveButton(R.string.restore) { _, _ -> onRestoreItem(id) }.setNegativeButton(R.string.btn_cancel, null).show()
            } else {
                AlertDialog.Builder(activity).setTitle(R.string.delete).setMessage(R.string.delete_msg_backup).setPositiveButton(R.string.delete) { _, _ -> onDeleteItem(id) }.setNegativeButton(R.string.btn_cancel, null).show()
            }
        }.show()
    }

    fun startActionMode() {
        getActivityOrNull()?.takeIf { !it.isFinishing }?.let {
            // The platform calls onCreateActionMode here, which also stores the mode. If that
            // returns false, the result assigned here is null.
            actionMode = it.startActionMode(actionCallback)
        }
    }

    fun finishActionMode() {
        // finish triggers onDestroyActionMode, which clears the selection and restores the
        // buttons.
        actionMode?.finish()
        actionMode = null
    }

    fun updateButtons(context: Context) {
        if (isLoggedIn) {
            binding.includeNoData.btnLogin.visibility = View.INVISIBLE
            binding.fab.visibility = View.VISIBLE
            // Import is offered only in LocalBackupFragment and only when the storage root cannot be
            // written.
            binding.btnImport.visibility = if (!canWriteExternal() && this is LocalBackupFragment) View.VISIBLE else View.GONE
        } else {
            binding.includeNoData.btnLogin.visibility = View.VISIBLE
            binding.fab.visibility = View.INVISIBLE
            binding.btnImport.visibility = View.INVISIBLE
            // The no-data text is shown only when online. Offline, updateNoInternetState sets the
            // no-internet text instead.
            if (NetworkUtils.isNetworkAvailable(context)) {
                binding.includeNoData.noDataLayout.visibility = View.VISIBLE
                binding.includeNoData.noDataText.setText(R.string.no_data)
            }
        }
    }

    private class ActionModeCallback(fragment: BaseBackupFragment) : ActionMode.Callback {
        /**
         * If the fragment has been collected, every callback method returns early without touching
         * any views.
         */
        private val fragmentRef = WeakReference(fragment)

        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            val fragment = fragmentRef.get() ?: return false
            fragment.actionMode = mode
            fragment.binding.fab.visibility = View.GONE
            fragment.binding.btnImport.visibility = View.GONE
            // With no parent fragment the mode is not created (false is returned), although the
            // fab and import button are already hidden by then.
            fragment.parentFragment?.let { parent ->
                if (parent is BackupFragment) {
                    parent.setInteractionEnabled(false)
                }
            } ?: return false
            mode.menuInflater.inflate(R.menu.delete, menu)
            fragment.getActivityOrNull()?.setStatusBarColor(R.color.orange)
            // Redraws every row so each one can reflect that selection mode is active.
            fragment.selectionAdapter?.notifyItemRangeChanged(0, fragment.selectionAdapter?.itemCount ?: 0)
            return true
        }

        /**
         * Returning false tells the framework the menu was not changed.
         */
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean = false

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            if (item.itemId == R.id.trash) {
                val fragment = fragmentRef.get() ?: return false
                val activity = fragment.getActivityOrNull()?.takeIf { !it.isFinishing } ?: return false
                AlertDialog.Builder(activity)
                    .setTitle(R.string.delete)
                    .setMessage(activity.getString(R.string.delete_msg_backups, fragment.getSelectedItems().size))
                    .setPositiveButton(R.string.delete) { _, _ -> fragment.onDeleteAll() }
                    .setNegativeButton(R.string.btn_cancel, null)
                    .show()
                return true
            }
            // Any item other than trash is reported as not handled.
            return false
        }

        override fun onDestroyActionMode(mode: ActionMode) {
            val fragment = fragmentRef.get() ?: return
            // The selection is emptied before the redraw below, so rows show as unselected.
            fragment.getSelectedItems().clear()
            fragment.actionMode = null
            fragment.binding.fab.visibility = View.VISIBLE
            // The same rule as updateButtons: the import button shows only in LocalBackupFragment
            // when the storage root is not writable.
            fragment.binding.btnImport.visibility = if (!canWriteExternal() && fragment is LocalBackupFragment) View.VISIBLE else View.GONE
            fragment.parentFragment?.let { parent ->
                if (parent is BackupFragment) {
                    parent.setInteractionEnabled(true)
                }
            } ?: return
            fragment.getActivityOrNull()?.setStatusBarColor(R.color.colorPrimary)
            fragment.selectionAdapter?.notifyItemRangeChanged(0, fragment.selectionAdapter?.itemCount ?: 0)
        }
    }

    companion object BackupStorage {
        private const val DATABASE_NAME = "scooter_helper_database"
        /**
         * The path is built from a fixed package directory under the data directory rather than
         * from a Context.
         */
        private val databaseFile = File("${Environment.getDataDirectory()}/data/com.DalmeVia.ScooterHelper/databases/$DATABASE_NAME")

        val databaseDir: File get() = databaseFile
        val legacyDownloadDir: File get() = File("${Environment.getExternalStorageDirectory()}/${Environment.DIRECTORY_DOWNLOADS}", "VehicleHelper")
        /**
         * Each read probes writability again and creates the chosen directory if it is missing.
         */
        val backupDir: File get() = (if (!canWriteExternal()) legacyDownloadDir else scooterStorageDir).apply { mkdirs() }

        private fun getAppFilesDir(context: Context): File = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "ScooterHelper")
        val scooterStorageDir: File get() = File(Environment.getExternalStorageDirectory(), "ScooterHelper")

        // Probes whether a directory can be created in the root of external storage.
        fun canWriteExternal(): Boolean {
            // Below Android 10 the root is treated as writable without probing.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return true
            val dummyName = UUID.randomUUID().toString()
            val dummyFile = File(Environment.getExternalStorageDirectory(), dummyName)
            // A random name keeps the probe from matching an existing entry. mkdirs returns false
            // when the directory cannot be created.
            val successful = dummyFile.mkdirs()
            dummyFile.delete()
            return successful
        }

        fun buildBackupName(fullPath: Boolean): String {
            // The result has the form backupDir/scooter-helper-<timestamp>.
            val baseName = String.format("%s/%s-%s", backupDir.absolutePath, "scooter-helper", DateUtils.formatTimestamp(Clock.now(), DateUtils.fileTimestampPattern))
            var backupName = baseName
            var i = 0
            var file = File(backupName)
            // A counter is appended until the name is free. If the base name and base-1 both
            // exist, the result is base-2.
            while (file.exists()) {
                backupName = "$baseName-${++i}"
                file = File(backupName)
            }
            if (fullPath) return backupName
            // The last path segment is the bare file name, for example "/dir/scooter-helper-T-1"
            // gives "scooter-helper-T-1".
            val parts = Regex("/").split(backupName, 0).toTypedArray()
            return parts[parts.size - 1]
        }

        fun migrateBackups(context: Context) {
            // Migration happens only when the storage root is not writable.
            if (canWriteExternal()) return
            val prefs = PreferenceStore
            if (prefs.isMoveBackupDir()) return
            // The flag is set before any copying, so this runs at most once, even if the old
            // folder is missing or a copy fails.
            prefs.setMoveBackupDir(true)
            val oldDir = getAppFilesDir(context)
            if (!oldDir.exists() || !oldDir.isDirectory) return
            val newDir = legacyDownloadDir
            newDir.mkdirs()
            // A null listing counts as empty. Names already present in the new folder are skipped,
            // so existing files are never overwritten.
            val newFiles = newDir.listFiles()?.map { it.name }?.toHashSet() ?: hashSetOf()
            val oldFiles = oldDir.listFiles() ?: return
            for (file in oldFiles) {
                val name = file.name
                // Files are copied, not moved, so the originals stay in the old folder.
                if (!newFiles.contains(name)) FileUtils.copyFile(file, File(newDir, name))
            }
        }
    }
}
