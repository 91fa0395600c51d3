/*
 * Runs startup once when the process is created: it stores the app, plants a debug logger,
 * initializes analytics and billing, enables Crashlytics and applies the saved theme.
 */
package com.DalmeVia.ScooterHelper

import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDexApplication
import app.log.Logger
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.util2.AnalyticsLogger
import app.util2.BillingManager
import app.util2.PreferenceStore

class ScooterHelperApp : MultiDexApplication() {
    override fun onCreate() {
        super.onCreate()
        instance = this
        Logger.plant(Logger.DebugTree())
        AnalyticsLogger.initialize(this)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        PreferenceStore.resetPreferences(this)
        // A theme value of 2 selects night mode; any other value forces day mode.
        AppCompatDelegate.setDefaultNightMode(if (PreferenceStore.getTheme() == 2) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO)
        BillingManager.initialize(this)
    }

    companion object {
        /**
         * Set in onCreate; reading it before then throws, because it is lateinit.
         */
        lateinit var instance: ScooterHelperApp
    }
}
