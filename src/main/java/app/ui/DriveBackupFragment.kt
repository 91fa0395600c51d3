/*
 * Backs up and restores app data on Google Drive from one tab of the backup screen. Sign-in starts
 * in onViewCreated through signInSilently. It either reuses a stored account that already holds
 * the Drive file and app-data scopes, or launches the sign-in activity, whose result arrives in
 * onActivityResult. Both paths end in onSignedIn, which builds the Drive client and a
 * DriveBackupManager. Later list, upload, delete and restore calls go through that manager, and
 * files feeds the adapter built in refreshList.
 */
package app.ui

import app.log.Logger

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import app.adapters.BackupAdapter
import app.util2.DriveBackupManager
import app.util2.GoogleSignInHelper
import app.util2.NetworkUtils
import app.util2.ToastUtils
import com.DalmeVia.ScooterHelper.R
import com.DalmeVia.ScooterHelper.model.BackupItem
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Scope
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import com.google.api.services.drive.model.File
import com.google.firebase.auth.FirebaseAuth
import java.util.concurrent.atomic.AtomicInteger
import org.zakariya.stickyheaders.StickyHeaderLayoutManager

class DriveBackupFragment : BaseBackupFragment() {

  /**
   * Set only by newInstance. A fragment created any other way has null here, so most methods
   * return at once and onViewCreated goes to the main page.
   */
  private var context: Context? = null
  /**
   * When true, a successful sign-in uploads a backup at once instead of filling the list, and
   * signInSilently never launches the sign-in activity.
   */
  private var silentSignIn: Boolean = false
  private var driveRepository: DriveBackupManager? = null
  /**
   * Null until the first successful listing, and null again after sign-out. refreshList treats
   * null and empty the same way.
   */
  private var files: MutableList<File>? = null
  /**
   * While true, signInSilently will not launch the sign-in activity; retrySignIn clears it.
   */
  private var signInFailed: Boolean = false
  /**
   * Lets the first check without a stored account pass quietly; a later check with no account may
   * go on to launch sign-in.
   */
  private var noAccountChecked: Boolean = false

  private fun onSignedIn(account: GoogleSignInAccount) {
    val context = this.context ?: return
    val scope = "https://www.googleapis.com/auth/drive.file"
    // Use the authenticated account to sign in to the Drive service.
    val credential = h2.a.d(
      context,
      setOf(scope)
    )
    credential.c(account.m())
    val googleDriveService = Drive.Builder(
      c2.a.a(),
      p2.a(), credential
    )
      .setApplicationName(context.getString(R.string.app_name))
      .build()
    // Until this assignment, every manager call below is skipped by the safe calls on a null
    // driveRepository.
    driveRepository = DriveBackupManager(googleDriveService)
    setLoggedIn(true)
    // Silent mode skips the label, buttons and file list, and only uploads.
    if (silentSignIn) {
      uploadBackup(true)
    } else {
      binding.g.text = account.z()
      updateButtons(context)
      loadFiles()
    }
  }

  private fun loadFiles() {
    showProgressBar()
    // On failure only the progress bar is hidden, so files and the shown list keep their previous
    // contents.
    driveRepository?.listBackups()?.addOnCompleteListener {
      hideProgressBar()
      if (it.isSuccessful) {
        files = it.result.files
        refreshList()
      }
    }
  }

  private fun uploadBackup(silent: Boolean) {
    val context = this.context ?: return
    if (!NetworkUtils.isNetworkAvailable(context)) {
      ToastUtils.showToast(context, R.string.no_internet)
      return
    }
    if (!silent) {
      showProgressBar()
    }
    driveRepository?.createBackup()?.addOnCompleteListener {
      // Silent uploads never show progress, so they hide nothing and report neither success nor
      // failure.
      if (silent) return@addOnCompleteListener
      hideProgressBar()
      if (!it.isSuccessful) {
        Logger.error(it.exception, "Error occurred while uploading file.")
        ToastUtils.showToast(context, R.string.upload_failed)
        return@addOnCompleteListener
      }
      ToastUtils.showToast(context, R.string.upload_finished)
      // Reloads so the new backup appears in the list.
      loadFiles()
    }
  }

  private fun retrySignIn() {
    if (!NetworkUtils.isNetworkAvailable(context)) {
      ToastUtils.showToast(context, R.string.no_internet)
      return
    }
    signInFailed = false
    signInSilently()
  }

  private fun signOut() {
    val context = this.context ?: return
    val client = GoogleSignInHelper.getClient(context) ?: return
    showProgressBar()
    client.w()
      .addOnCompleteListener {
        hideProgressBar()
        if (it.isSuccessful) {
          files = null
          binding.g.setText(R.string.login)
          refreshList()
          setLoggedIn(false)
          updateButtons(context)
        }
      }
    // Sign out from Firebase as well.
    FirebaseAuth.getInstance().j()
  }

  override fun onDeleteItem(id: String) {
    showProgressBar()
    driveRepository?.deleteBackup(id)?.addOnCompleteListener {
      hideProgressBar()
      if (it.isSuccessful) {
        ToastUtils.showToast(context, R.string.success_delete)
        loadFiles()
      }
    }
  }

  override fun onDeleteAll() {
    val repo: DriveBackupManager = driveRepository ?: return

    showProgressBar()
    // Sort in descending order
    val deletingIdList = getSelectedItems().toMutableList()
    val listSize = deletingIdList.size
    deletingIdList.sortDescending()
    // Each completion, success or failure, adds one. Only the completion that reaches listSize
    // hides progress, reloads and ends action mode, so with three ids the refresh happens once,
    // after the last of the three finishes in any order.
    val counter = AtomicInteger(0)

    for (id in deletingIdList) {
      repo.deleteBackup(id)
        .addOnSuccessListener {
          Logger.info("Successfully deleted file.")
        }
        .addOnFailureListener {
          Logger.error(it, "Error occurred while deleting file.")
        }
        .addOnCompleteListener {
          // If all tasks are completed, hide progress bar and refresh list
          if (counter.incrementAndGet() == listSize) {
            hideProgressBar()
            loadFiles()
            finishActionMode()
          }
        }
    }
  }

  fun signInSilently() {
    val context = this.context ?: return
    if (context.applicationContext == null) {
      return
    }

    val account: GoogleSignInAccount? = GoogleSignIn.getLastSignedInAccount(context)
    if (account != null) {
      val neededScopes: MutableSet<Scope> = HashSet(2)
      neededScopes.add(Scope(DriveScopes.DRIVE_FILE))
      neededScopes.add(Scope(DriveScopes.DRIVE_APPDATA))

      // If either scope is missing, the account is not used and control falls through to the
      // interactive path below.
      if (account.D().containsAll(neededScopes)) {
        onSignedIn(account)
        return
      }
    } else {
      // Without an account, skip the sign-in activity on the first check
      if (!noAccountChecked) {
        noAccountChecked = true
        return
      }
    }

    // Only start the sign-in activity on the first tab
    if (BackupFragment.selectedTab != 0 || signInFailed || silentSignIn) return

    // Reaching here means the stored account is missing or lacks a scope. The result comes back to
    // onActivityResult under request code 0.
    val client = GoogleSignInHelper.getClient(context) ?: return
    startActivityForResult(client.u(), 0)
  }

  override fun onRestoreItem(id: String) {
    val context = this.context ?: return
    showProgressBar()
    driveRepository?.downloadBackup(id)?.addOnCompleteListener {
      hideProgressBar()
      // On a failed download nothing is shown beyond hiding the progress bar.
      if (it.isSuccessful) {
        startMainActivity(context)
      }
    }
  }

  override fun onActivityResult(requestCode: Int, result: Int, data: Intent?) {
    // Request code 0 is the sign-in activity
    if (requestCode == 0) {
      // A cancelled or failed activity sets signInFailed, so signInSilently stops prompting until
      // retrySignIn is used.
      if (result != Activity.RESULT_OK) {
        Logger.error("Sign-in failed.")
        signInFailed = true
        return
      }
      signInFailed = true
      showProgressBar()
      // The retry button bound at onCreateView stays disabled while the account is read from the
      // result, so no second sign-in starts meanwhile.
      binding.d.b.isEnabled = false
      GoogleSignIn.getSignedInAccountFromIntent(data)
          .addOnCompleteListener {
            hideProgressBar()
            binding.d.b.isEnabled = true
            if (!it.isSuccessful) {
              Logger.error(it.exception, "Sign-in failed.")
              return@addOnCompleteListener
            }

            Logger.debug("Sign-in succeed.")
            val account = it.result
            if (account != null) {
              onSignedIn(account)
            }
          }
    }
    // Called for every request code, including 0.
    super.onActivityResult(requestCode, result, data)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View? {
    val view = super.onCreateView(inflater, container, savedInstanceState)
    binding.c
        .setOnClickListener { uploadBackup(false) }
    binding.d.b.setOnClickListener { retrySignIn() }
    return view
  }

  override fun onDestroy() {
    updateButtons(context)
    super.onDestroy()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Without a stored context the screen cannot work, so it returns to the main page instead.
    val context = this.context ?: return showMainPage()
    binding.g
        .apply {
          visibility = View.VISIBLE
          setOnClickListener {
            if (isLoggedIn()) {
              // While action mode is active, tapping the account label does nothing.
              getActionMode()?.run { return@setOnClickListener }
              AlertDialog.Builder(context)
                  .setMessage(R.string.dialog_logout)
                  .setPositiveButton(R.string.logout) { _, _ -> signOut() }
                  .setNegativeButton(R.string.btn_cancel, null)
                  .show()
            } else {
              retrySignIn()
            }
          }
        }
    // Setup the text before updating data
    updateNoInternetState(context)
    updateButtons(context)

    // Runs after the buttons are set up, since onSignedIn may change the label and buttons again.
    signInSilently()
  }

  private fun refreshList() {

    // Reads files each time the adapter calls it, so the adapter sees whatever files holds at that
    // moment.
    fun getItems(): List<BackupItem> {
      return files?.map {
        BackupItem(it.id, it.name, "", it.size.toLong())
      }?.toMutableList() ?: ArrayList()
    }

    val context = this.context ?: return

    recyclerView.apply {
      // A new layout manager and adapter are set on every refresh rather than updating the old
      // adapter.
      layoutManager = StickyHeaderLayoutManager()
      adapter = BackupAdapter(
        context,
        ::getItems,
        ::isActionModeActive,
        ::showBackupChooser,
        ::startActionMode,
        ::finishActionMode,
        ::updateActionModeTitle,
      )
    }.also {
      // Shows the empty-state view when files is null or empty. INVISIBLE rather than GONE keeps
      // its space in the layout.
      binding.d.c.visibility =
        if (files.isNullOrEmpty()) {
          binding.d.d.setText(R.string.no_data)
          View.VISIBLE
        } else {
          View.INVISIBLE
        }
    }
  }

  companion object {
    /**
     * The given context is kept in the private field and used by every method in place of the
     * host's context.
     */
    fun newInstance(context: Context, silentSignIn: Boolean): DriveBackupFragment {
      return DriveBackupFragment().apply {
        this.context = context
        this.silentSignIn = silentSignIn
      }
    }
  }
}
