/*
 * WorkManager job that performs the app's automatic backups. When it is started with the input
 * flag "one_time", it first re-registers itself as the unique periodic work "periodic", running
 * every 24 hours. It then runs the local-storage backup and/or the Drive backup, depending on the
 * AppPrefs switches.
 */
package com.DalmeVia.ScooterHelper.worker;

import app.util.AppPrefs;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.DalmeVia.ScooterHelper.fragment.BackupFragment;
import com.DalmeVia.ScooterHelper.fragment.DriveBackupFragment;

import java.util.concurrent.TimeUnit;

public class BackupWorker extends Worker {

    public BackupWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        // AppPrefs is initialized here, before the flag reads below, because the worker runs with
        // only the application context.
        AppPrefs.initPreferences(context);

        boolean oneTime = getInputData().getBoolean("one_time", false);

        // A one-time run restarts the daily schedule, so the next periodic run is counted from
        // this moment and not from the old schedule.
        if (oneTime) {
            // 重新設定時間
            WorkManager.getInstance(context).cancelUniqueWork("periodic");

            // With a 5-minute flex, WorkManager may run each periodic execution within the last 5
            // minutes of every 24-hour interval.
            PeriodicWorkRequest periodicWorkRequest = new PeriodicWorkRequest.Builder(
                    BackupWorker.class,
                    24, TimeUnit.HOURS,
                    5, TimeUnit.MINUTES)
                    .addTag("periodic")
                    .build();
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                    "periodic",
                    ExistingPeriodicWorkPolicy.REPLACE,  // Overwrite existing work
                    periodicWorkRequest);
        }

        if (AppPrefs.isAutoBackupToStorageEnabled()) {
            // The fragment is created from the application context and its backup is started
            // directly, without being attached to any activity.
            BackupFragment backupFragment = BackupFragment.newInstance(context);
            backupFragment.startBackup();
        }

        if (AppPrefs.isAutoBackupToDriveEnabled()) {
            DriveBackupFragment cloudBackupFragment = DriveBackupFragment.newInstance(context, true);
            cloudBackupFragment.checkSignIn();
        }

        // Success is reported whatever the flags are; the outcome of the backup calls above is not
        // checked here.
        return Result.success();
    }
}
