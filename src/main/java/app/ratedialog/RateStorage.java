/*
 * Static helpers over the private "rate_dialog" preferences file, which holds the rate prompt's
 * enabled flag, install time, launch count and last prompt time. Every getter has a default for a
 * missing key, and every setter writes with apply(), which saves to disk asynchronously.
 */
package app.ratedialog;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

/** The rate dialog's state, kept in its own preferences file. */
final class RateStorage {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("rate_dialog", Context.MODE_PRIVATE);
    }

    /** False once the user rated or declined: the dialog is not shown again. */
    static boolean isRateEnabled(Context context) {
        // Defaults to true, so the prompt stays enabled until false is stored.
        return prefs(context).getBoolean("rate_enabled", true);
    }

    static void setRateEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("rate_enabled", enabled).apply();
    }

    /**
     * Reports whether install_time was never saved; in that case getInstallTime returns 0.
     */
    static boolean isInstallTimeMissing(Context context) {
        return !prefs(context).contains("install_time");
    }

    static void saveInstallTime(Context context) {
        // Stores the current wall-clock time in milliseconds since the epoch.
        prefs(context).edit().putLong("install_time", new Date().getTime()).apply();
    }

    static long getInstallTime(Context context) {
        return prefs(context).getLong("install_time", 0);
    }

    static int getLaunchCount(Context context) {
        return prefs(context).getInt("launch_count", 0);
    }

    static void setLaunchCount(Context context, int count) {
        prefs(context).edit().putInt("launch_count", count).apply();
    }

    /** "Remind me later": the wait starts again from now. */
    static void postponePrompt(Context context) {
        prefs(context).edit().putLong("last_prompt_time", new Date().getTime()).apply();
    }

    static long getLastPromptTime(Context context) {
        return prefs(context).getLong("last_prompt_time", 0);
    }
}
