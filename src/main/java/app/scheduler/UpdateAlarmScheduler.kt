/*
 * Turns the backup settings into WorkManager work. With both targets off it cancels the unique
 * "one_time" and "periodic" work; otherwise it enqueues one delayed BackupWorker run whose input
 * data carries the "one_time" flag.
 */
package app.scheduler

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Data
import com.DalmeVia.ScooterHelper.worker.BackupWorker
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * Schedules the automatic backup: one BackupWorker run ("one_time") at the next [hour] o'clock,
 * which then starts BackupWorker's daily chain.
 */
object UpdateAlarmScheduler {

    @JvmStatic
    fun scheduleAutoBackup(context: Context?, local: Boolean, drive: Boolean, hour: Int, onBoot: Boolean) {
        // A null context schedules and cancels nothing.
        context ?: return
        val workManager = WorkManager.getInstance(context)
        // With both backups off nothing is left scheduled.
        if (!local && !drive) {
            workManager.cancelUniqueWork("one_time")
            workManager.cancelUniqueWork("periodic")
            return
        }
        val now = Calendar.getInstance()
        val next = (now.clone() as Calendar).apply {
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            // If the hour has already passed today, or is exactly now, the run moves to tomorrow;
            // at 14:30 with hour 3 the run is tomorrow at 03:00, a delay of 12.5 hours.
            if (!after(now)) add(Calendar.DAY_OF_MONTH, 1)
        }
        val request = OneTimeWorkRequest.Builder(BackupWorker::class.java)
            .setInitialDelay(next.timeInMillis - now.timeInMillis, TimeUnit.MILLISECONDS)
            .setInputData(Data.Builder().putBoolean("one_time", true).build())
            .build()
        // After a reboot WorkManager still holds the work it had, so a boot keeps it.
        workManager.enqueueUniqueWork(
            "one_time",
            if (onBoot) ExistingWorkPolicy.KEEP else ExistingWorkPolicy.REPLACE,
            request
        )
    }
}
