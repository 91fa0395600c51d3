/*
 * Backs up settings to the user's Google Drive and restores, lists and deletes those backups, on
 * top of the shared backup screen in BaseBackupFragment. newInstance stores the context and the
 * silent flag. onActivityCreated wires the login text and calls checkSignIn, which either builds
 * the Drive client in initDrive from an account holding both Drive scopes or launches the Google
 * sign-in screen, whose result comes back through onActivityResult and onSignInResult. Once Drive
 * is ready, silent mode uploads at once with no feedback, while normal mode shows the account and
 * lists backups that can be restored, deleted or multi-selected. The files field is the shared
 * list that rows, restore and delete all index into.
 */
package com.DalmeVia.ScooterHelper.fragment;

import app.util2.DriveBackupManager;
import app.util2.GoogleSignInHelper;
import app.util.IntentHelper;
import app.util.NetworkUtils;
import app.util.ToastHelper;

import app.log.Logger;

import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.DalmeVia.ScooterHelper.MainActivity;
import com.DalmeVia.ScooterHelper.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.firebase.auth.FirebaseAuth;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import prefs.PreferenceStore;

/**
 * 備份/復原設定的片段
 */
public class DriveBackupFragment extends BaseBackupFragment {
    /**
     * Set by the first checkSignIn that finds no account. That call returns early, and only a
     * later call goes on to launch sign-in.
     */
    private boolean signInPending;
    /**
     * Once set, checkSignIn does not launch the sign-in screen again; only retrySignIn clears it.
     */
    private boolean signInCancelled;
    /**
     * Null until the first listing arrives and again after a successful sign-out. Rows, restore
     * and delete positions all index into it.
     */
    private List<File> files;
    private Context context;
    /**
     * Built in initDrive and used by every upload, listing, delete and download call.
     */
    private DriveBackupManager driveHelper;
    /**
     * 配置是否自動備份/載入設定
     */
    private boolean isSilent;
    private boolean isFirstResume = true;

    public static DriveBackupFragment newInstance(Context context, boolean isSilent) {
        DriveBackupFragment fragment = new DriveBackupFragment();
        // The context is kept only in this field, not in the fragment arguments.
        fragment.context = context;
        fragment.isSilent = isSilent;
        return fragment;
    }

    /**
     * 開始備份過程
     */
    private void startBackup() {
        // Without a network no upload is attempted, and the user is told by a toast.
        if (!NetworkUtils.isNetworkConnected(context)) {
            ToastHelper.showToast(context, R.string.no_internet);
            return;
        }
        this.uploadBackup();
    }

    /**
     * 重試登入
     */
    private void retrySignIn() {
        if (!NetworkUtils.isNetworkConnected(context)) {
            ToastHelper.showToast(context, R.string.no_internet);
            return;
        }
        // Clearing the cancelled flag lets checkSignIn launch the sign-in screen again.
        this.signInCancelled = false;
        this.checkSignIn();
    }

    /**
     * 登出
     */
    private void signOut() {
        // Sign-out runs only when an account is signed in and a sign-in client can be built;
        // otherwise nothing changes and no message is shown.
        final GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this.context);
        if (account == null) return;

        final GoogleSignInClient googleSignInClient = GoogleSignInHelper.createSignInClient(this.context);
        if (googleSignInClient == null) return;

        // The ad container is shown here and hidden again in onSignOutComplete, whether or not
        // sign-out succeeded.
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) mainActivity.showAdContainerOnUi();
        googleSignInClient.signOut().addOnCompleteListener((task) -> this.onSignOutComplete(task));
        // Firebase sign-out starts right after the Google sign-out request, without waiting for
        // that request's result.
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * 上傳備份
     */
    private void uploadBackup() {
        // On success the new file's id goes to onUploadSuccess. A failure is always logged, and
        // the toast depends on the silent flag.
        this.driveHelper.createBackup()
                .addOnSuccessListener((fileId) -> this.onUploadSuccess(fileId))
                .addOnFailureListener((e) -> {
                    logUploadFailed(e);
                    // Outside silent mode the user is told that no backup was stored.
                    if (!this.isSilent) ToastHelper.showToast(this.context, R.string.upload_failed);
                });
    }

    private static void logUploadFailed(@NonNull final Exception e) {
        Logger.error(e, "Error occurred while uploading file.");
    }

    /**
     * 刷新檔案清單
     */
    private void refreshFileList() {
        // On success the listing replaces files and the list is rebuilt. On failure only a log
        // line is written and the shown list stays as it was.
        this.driveHelper.listBackups()
                .addOnSuccessListener((fileList) -> this.onFilesListed(fileList))
                .addOnFailureListener((e) -> logListFailed(e));
    }

    private static void logListFailed(@NonNull final Exception e) {
        Logger.error(e, "Error occurred while retrieving files.");
    }

    /**
     * 檔案清單已檢索
     *
     * @param fileList 包含檔案的清單
     */
    private void onFilesListed(final FileList fileList) {
        Logger.debug("Successfully listed files.");
        // This replaces the list that delete and download positions refer to.
        this.files = fileList.getFiles();
        this.updateFileList();
    }

    /**
     * 刪除指定索引處的雲端備份，然後刷新檔案清單。
     *
     * @param position 要刪除的檔案的索引
     */
    private void deleteFile(final int position) {
        // An index past the end of the list, or a list not yet loaded, is ignored.
        if (this.files == null || position > this.files.size() - 1) return;

        final File fileToDelete = this.files.get(position);
        // A null entry in the listing is skipped with no message.
        if (fileToDelete == null) return;

        // On success the user gets a toast and the listing reloads; a failure is only logged.
        this.driveHelper.deleteBackup(fileToDelete.getId())
                .addOnSuccessListener(this::onFileDeleted)
                .addOnFailureListener(DriveBackupFragment::logDeleteFailed);
    }

    /**
     * 單一檔案刪除成功後通知用戶並刷新檔案清單
     *
     * @param result {@link Void}
     */
    private void onFileDeleted(Void result) {
        Logger.debug("Successfully deleted file.");
        ToastHelper.showToast(this.context, R.string.success_delete);
        // Reloading the listing realigns row positions with the cloud after the deletion.
        this.refreshFileList();
    }

    /**
     * 登入狀態文字按下：已登入時詢問是否登出，否則重試登入
     */
    private void onLoginClicked(View view) {
        // While not signed in, tapping the login text retries sign-in. While signed in, the tap
        // asks to log out, but it is ignored during selection mode.
        if (!this.backupEnabled) {
            this.retrySignIn();
            return;
        }

        if (this.actionMode != null) return;

        // Confirming leads to signOut, while cancelling just closes the dialog with no change.
        new AlertDialog.Builder(context)
                .setMessage(R.string.dialog_logout)
                .setPositiveButton(R.string.logout, (dialog, whichButton) -> this.onLogoutConfirmed(dialog, whichButton))
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }

    /**
     * 用戶決定登出
     */
    private void onLogoutConfirmed(DialogInterface dialog, int whichButton) {
        signOut();
    }

    /**
     * 登入按鈕按下
     */
    private void onLoginButtonClicked(View view) {
        this.retrySignIn();
    }

    /**
     * 備份按鈕按下
     */
    private void onBackupButtonClicked(View view) {
        this.startBackup();
    }

    /**
     * 連接到Drive服務，檢索檔案並刷新檔案清單。
     *
     * @param account 用戶登入帳戶
     */
    private void initDrive(GoogleSignInAccount account) {
        // The credential asks only for the Drive file scope, although checkSignIn requires the
        // account to hold both the file and app-data scopes before this is reached.
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(this.context, Collections.singleton("https://www.googleapis.com/auth/drive.file"));
        credential.setSelectedAccount(account.getAccount());

        // The client uses the platform's Java HTTP transport and Gson for JSON, and it carries the
        // app name in its requests.
        Drive googleDriveService = new Drive.Builder(
                new NetHttpTransport(), new GsonFactory(), credential)
                .setApplicationName(this.context.getString(R.string.app_name))
                .setRootUrl(PreferenceStore.getString("drive_root_url", Drive.DEFAULT_ROOT_URL))
                .build();
        this.driveHelper = new DriveBackupManager(googleDriveService);
        // Setting this flag makes the login text offer sign-out instead of a retry.
        this.backupEnabled = true;

        // Silent mode uploads at once and leaves the login text and file list untouched. Otherwise
        // the account is shown and the cloud list is loaded.
        if (this.isSilent) {
            this.startBackup();
        } else {
            this.loginStatusText.setText(account.getEmail());
            this.updateViewState(this.context);
            this.refreshFileList();
        }
    }

    /**
     * 檢查登入狀態。
     * 若帳戶已授權所需範圍則初始化Drive，否則在允許時啟動登入流程。
     */
    public void checkSignIn() {
        // Without a context or application context there is nothing to sign in with, so the check
        // stops at once.
        if (this.context == null || this.context.getApplicationContext() == null) return;

        final GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this.context);

        if (account != null) {
            final Set<Scope> requiredScopes = new HashSet<>(2);
            requiredScopes.add(new Scope("https://www.googleapis.com/auth/drive.file"));
            requiredScopes.add(new Scope("https://www.googleapis.com/auth/drive.appdata"));

            // Drive starts only when both scopes are present. An account missing either one falls
            // through to the interactive sign-in below.
            if (account.getGrantedScopes().containsAll(requiredScopes)) {
                this.initDrive(account);
                return;
            }
        } else if (!this.signInPending) {
            // With no account, the first call only marks sign-in as pending and returns. For
            // example, the call from onActivityCreated sets the flag, the first onResume is
            // skipped, and the next checkSignIn, from a later resume or from retrySignIn, goes on
            // to launch sign-in.
            this.signInPending = true;
            return;
        }
        // Silent mode never opens the interactive sign-in. Neither does any BackupScreenState.mode
        // other than 0, or an attempt that was cancelled, until retrySignIn clears the flag.
        if (BackupScreenState.mode != 0 || this.signInCancelled || this.isSilent) {
            return;
        }

        GoogleSignInClient client = GoogleSignInHelper.createSignInClient(this.context);
        // No client means no sign-in screen and no message.
        if (client == null) return;

        // Request code 0 must match the check in onActivityResult, or the result is never handled.
        this.startActivityForResult(client.getSignInIntent(), 0 /* request code */);
    }

    /**
     * 成功上傳備份後調用。
     * 非靜默模式時告訴用戶上傳已完成，然後刷新檔案清單。
     *
     * @param fileId 備份檔案的ID
     */
    private void onUploadSuccess(String fileId) {
        // In silent mode an upload ends with no toast and no list refresh.
        if (this.isSilent) return;
        ToastHelper.showToast(this.context, R.string.upload_finished);
        // Reloading the listing makes the new backup appear as a row.
        this.refreshFileList();
    }

    /**
     * 註銷流程完成後調用，檢查是否成功。
     * 如果是，清空檔案清單並更新畫面狀態。
     *
     * @param task sign-out {@link Task}物件
     */
    private void onSignOutComplete(final Task task) {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) mainActivity.hideAdContainerOnUi();

        // On failure the file list and login state are kept as they are.
        if (!task.isSuccessful()) return;

        // Clearing files makes the adapter report 0 items and shows the no-data layout.
        this.files = null;
        // The login text goes back to its sign-in prompt.
        this.loginStatusText.setText(R.string.login);
        this.updateFileList();

        // With backupEnabled false, a tap on the login text retries sign-in instead of offering
        // sign-out.
        this.backupEnabled = false;
        this.updateViewState(this.context);
    }

    /**
     * 下載指定索引處的備份檔案。
     *
     * @param index 要下載的檔案索引
     */
    private void downloadFile(final int index) {
        if (this.files == null) return;
        final File fileToDownload = this.files.get(index);
        if (fileToDownload == null) return;

        // The downloaded stream goes to onFileDownloaded. Failures are only logged, with no toast.
        this.driveHelper.downloadBackup(fileToDownload.getId())
                .addOnSuccessListener((is) -> this.onFileDownloaded(is))
                .addOnFailureListener((e) -> logDownloadFailed(e));
    }

    /**
     * 記錄下載失敗
     *
     * @param e 丟擲的異常
     */
    private static void logDownloadFailed(@NonNull final Exception e) {
        Logger.error(e, "Error occurred while downloading file.");
    }

    /**
     * 下載成功完成後調用，重新啟動主畫面。
     *
     * @param inputStream 下載檔案的InputStream
     */
    private void onFileDownloaded(InputStream inputStream) {
        // The main screen is relaunched after a download. The stream is not read here.
        IntentHelper.launchActivity(this.context, MainActivity.class);
    }

    /**
     * 點選還原按鈕後，開始下載過程
     *
     * @param position 選定的默認檔案位置
     */
    @Override
    protected void onRestoreItem(final int position) {
        // The position is a row index into files, which downloadFile turns into a Drive file id.
        this.downloadFile(position);
    }

    /**
     * 刪除所有選取的檔案
     */
    @Override
    protected void onDeleteItems() {
        // Selected positions are the keys of selectedItems, copied out so they can be sorted.
        final int len = this.selectedItems.size();

        final List<Integer> indices = new ArrayList<>(len);
        for (int i = 0; i < len; i++) {
            indices.add(this.selectedItems.keyAt(i));
        }
        // Indices are processed from largest to smallest. For example, a selection of 0, 3 and 1
        // is handled as 3, 1, 0.
        Collections.sort(indices, Collections.reverseOrder());

        // This counter is shared by every delete callback, which may finish in any order.
        final AtomicInteger deleteIterationCount = new AtomicInteger(0);

        // Each remaining file's delete starts at once, and none waits for the one before it.
        for (final int curIndex : indices) {
            if (this.files == null || curIndex >= this.files.size()) continue;

            final File fileToDelete = this.files.get(curIndex);
            if (fileToDelete == null) continue;

            // Every started delete, whether it succeeds or fails, reaches onDeleteStepDone through
            // the complete listener.
            this.driveHelper.deleteBackup(fileToDelete.getId())
                    .addOnSuccessListener((result) -> logFileDeleted(result))
                    .addOnFailureListener((e) -> logDeleteFailed(e))
                    .addOnCompleteListener(result -> onDeleteStepDone(deleteIterationCount, len, result));
        }
    }

    /**
     * 刪除個別檔案後的進度回撥
     *
     * @param deleteIterationCount 目前完成的刪除數
     * @param len                  要刪除的總數
     * @param result               {@link Task}
     */
    private void onDeleteStepDone(final AtomicInteger deleteIterationCount, final int len, final Task result) {
        // Only the callback that brings the count up to len refreshes the listing and leaves
        // selection mode. With three selected files, the first two completions just count to 1 and
        // 2, and the third triggers both.
        if (deleteIterationCount.incrementAndGet() == len) {
            this.refreshFileList();
            this.finishSelectionMode();
        }
    }

    /**
     * 記錄刪除相關活動的方法
     *
     * @param result {@link Void}
     */
    private static void logFileDeleted(Void result) {
        Logger.debug("Successfully deleted file.");
    }

    /**
     * 記錄刪除相關活動的方法
     *
     * @param e delete task引發的異常
     */
    private static void logDeleteFailed(@NonNull final Exception e) {
        Logger.error(e, "Error occurred while deleting file.");
    }

    @Override
    protected void onDeleteItem(final int position) {
        // A single delete goes through deleteFile, which checks the index against the list size
        // and shows a toast when done.
        this.deleteFile(position);
    }

    /**
     * 用於在列表中顯示雲端備份檔案的RecyclerView Adapter。
     */
    private class FileAdapter extends RecyclerView.Adapter<BackupViewHolder> {
        /**
         * Used only for inflating rows; each row's text comes from the outer fragment's files.
         */
        private final Context context;

        /**
         * 建構函式方法將Context設定為參數傳遞的內容，並將其儲存為類屬性。
         *
         * @param context {@link Context}
         */
        private FileAdapter(final Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public BackupViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(this.context).inflate(R.layout.item_backup, viewGroup, false);
            return new BackupViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final BackupViewHolder holder, final int position) {
            // The row shows the Drive file name at this position.
            holder.fileNameView.setText(DriveBackupFragment.this.files.get(position).getName());
            // A full bind always clears and hides the checkbox. The selection state is applied
            // only through the payload path.
            holder.checkBox.setChecked(false);
            holder.checkBox.setVisibility(View.GONE);
            // The listeners capture the position as it was at bind time.
            holder.itemView.setOnClickListener(
                    (v) -> this.onItemClick(position, holder, v)
            );
            holder.itemView.setOnLongClickListener(
                    (v) -> this.onItemLongClick(holder, position, v)
            );
        }

        @Override
        public void onBindViewHolder(
                @NonNull BackupViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
                return;
            }
            Object payload = payloads.get(0);
            // Only the first payload is read. An Integer payload of 0 updates just the checkbox
            // state, other Integer values change nothing, and any non-Integer payload triggers a
            // full rebind.
            if (payload instanceof Integer) {
                if ((Integer) payload == 0) {
                    // A position counts as checked when it is a key of selectedItems. The current
                    // action mode is passed to the holder along with that state.
                    boolean isChecked = DriveBackupFragment.this.selectedItems.indexOfKey(position) >= 0;
                    holder.updateCheckbox(isChecked, DriveBackupFragment.this.actionMode);
                }
            } else {
                onBindViewHolder(holder, position);
            }
        }

        /**
         * 返回檔案清單的大小。
         * 如果檔案清單為NULL，則返回0；否則返回清單的大小。
         *
         * @return int (存在的檔案數) or 0
         */
        @Override
        public int getItemCount() {
            return DriveBackupFragment.this.files == null ? 0 : DriveBackupFragment.this.files.size();
        }

        private void onItemClick(final int position, final BackupViewHolder holder, View v) {
            // Outside selection mode a tap opens the row's backup options; inside it, the tap
            // flips the row's selection.
            if (DriveBackupFragment.this.actionMode == null)
                DriveBackupFragment.this.showBackupOptions(position);
            else {
                DriveBackupFragment.this.toggleSelection(holder, position);
            }
        }

        private boolean onItemLongClick(final BackupViewHolder holder, final int position, View v) {
            // A long press drops any earlier selection and selects this item alone, then enters
            // selection mode if it is not already active. Returning true consumes the event.
            DriveBackupFragment.this.selectedItems.clear();
            // The toggle runs after the clear, so the pressed row ends up selected whatever its
            // state before.
            DriveBackupFragment.this.toggleSelection(holder, position);
            if (DriveBackupFragment.this.actionMode == null) DriveBackupFragment.this.startSelectionMode();
            return true;
        }
    }

    /**
     * GoogleSignInClient登錄結束時觸發的回調。
     * 如果成功，則從結果中獲取登入帳戶。
     *
     * @param task The sign-in 工作
     */
    private void onSignInResult(Task<GoogleSignInAccount> task) {
        MainActivity mainActivity = getMainActivity();
        // The ad container shown in onActivityResult is hidden again here, on success and on
        // failure alike.
        if (mainActivity != null) mainActivity.hideAdContainerOnUi();

        // The button is enabled again before the result is checked, so a failed sign-in can be
        // retried from it.
        this.loginButton.setEnabled(true);

        if (!task.isSuccessful()) {
            Logger.error(task.getException(), "Sign-in failed.");
            return;
        }

        Logger.info("Sign-in succeed.");
        // A successful task with a null account leads to nothing further.
        if (task.getResult() != null) {
            this.initDrive(task.getResult());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 0 is the request code used by checkSignIn. Any other code goes straight to the
        // superclass.
        if (requestCode == 0) {
            if (resultCode != Activity.RESULT_OK) {
                Logger.warn("Sign-in failed.");
                this.signInCancelled = true;
                return;
            } else {
                // This flag is set on both the cancelled and the completed path. So once the
                // sign-in screen has returned, checkSignIn does not open it again until
                // retrySignIn resets the flag.
                this.signInCancelled = true;

                MainActivity mainActivity = getMainActivity();
                // The ad container is shown here and hidden again in onSignInResult. The login
                // button stays disabled until that result arrives, which blocks a second sign-in
                // while one is in flight.
                if (mainActivity != null) mainActivity.showAdContainerOnUi();
                this.loginButton.setEnabled(false);

                GoogleSignIn.getSignedInAccountFromIntent(data)
                        .addOnCompleteListener((task) -> this.onSignInResult(task));
            }
        }
        // This also runs for request code 0 after a completed sign-in, but not after a cancelled
        // one, which returns early.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called when the fragment's activity has been created, and {@link DriveBackupFragment#onCreateView(LayoutInflater, ViewGroup, Bundle)} has
     * returned.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The context is set only by newInstance. A fragment created any other way has none and
        // returns to the main screen instead of building this view.
        if (this.context == null) {
            this.refreshMainScreen();
            return;
        }

        // showOfflineState and updateViewState from BaseBackupFragment set the starting look
        // before any sign-in result is known.
        this.loginStatusText.setVisibility(View.VISIBLE);
        this.loginStatusText.setOnClickListener(
                v -> this.onLoginClicked(v)
        );
        this.showOfflineState(this.context);
        this.updateViewState(this.context);

        // This is the first sign-in check. For that reason onResume skips its first call.
        this.checkSignIn();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout comes from BaseBackupFragment, and only the login and backup button handlers
        // are added here, so both ids must exist in it.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        View btnLogin = view.findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(
                v -> this.onLoginButtonClicked(v)
        );

        View btnBackup = view.findViewById(R.id.btn_backup);
        btnBackup.setOnClickListener(
                v -> this.onBackupButtonClicked(v)
        );

        return view;
    }

    @Override
    public void onDestroy() {
        // The view state is updated before the superclass tears the fragment down.
        this.updateViewState(this.context);
        super.onDestroy();
    }

    /**
     * 返回這個片段時重新檢查登入狀態；第一次呼叫時略過。
     */
    @Override
    public void onResume() {
        super.onResume();
        // The first resume follows onActivityCreated, which has already called checkSignIn.
        if (this.isFirstResume) {
            this.isFirstResume = false;
            return;
        }
        this.checkSignIn();
    }

    private void updateFileList() {
        // The divider is added only when no decoration exists yet, so repeated refreshes do not
        // stack dividers.
        if (this.recyclerView.getItemDecorationCount() < 1) {
            // The divider drawable is loaded only while no decoration exists. If it is missing, no
            // divider is added and the next refresh tries again.
            Drawable divider = ContextCompat.getDrawable(this.context, R.drawable.divider);
            if (divider != null && this.recyclerView.getItemDecorationCount() <= 0) {
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                        this.context, DividerItemDecoration.VERTICAL);
                dividerItemDecoration.setDrawable(divider);
                this.recyclerView.addItemDecoration(dividerItemDecoration);
            }
        }

        // A new adapter is built on every refresh, so every visible row is rebound from the
        // current files.
        this.adapter = new FileAdapter(this.context);
        this.recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setAdapter(adapter);

        // The no-data layout is shown when files is null or empty.
        if ((this.files != null) && this.files.size() > 0) {
            // INVISIBLE hides the no-data layout but keeps its space in the layout.
            this.noDataLayout.setVisibility(View.INVISIBLE);
        } else {
            this.noDataLayout.setVisibility(View.VISIBLE);
            this.noDataText.setText(R.string.no_data);
        }
    }


}
