package com.DalmeVia.ScooterHelper.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.scheduler.UpdateAlarmScheduler
import app.util2.PreferenceStore

class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        // A null or empty action returns at once, so such broadcasts do nothing.
        if (action.isNullOrEmpty()) {
            return
        }
        if (action == Intent.ACTION_BOOT_COMPLETED) {
            // Preferences are reset first, so the switches and the hour passed to schedule are
            // read after the reset.
            PreferenceStore.apply {
                resetPreferences(context)
                UpdateAlarmScheduler.scheduleAutoBackup(
                    context,
                    isAutoBackupToStorageEnabled(),
                    isAutoBackupToDriveEnabled(),
                    getAutoBackupHour(),
                    true
                )
            }
        }
    }
}
