package app.ratedialog;

import android.app.Activity;
import android.content.Context;

import java.util.Date;

/**
 * The public API for managing and displaying the rate dialog.
 */
public final class RateManager {

    private final Context appContext;
    private final DialogConfig config = new DialogConfig();

    private int minDaysSinceInstall = 10;
    private int minLaunches = 10;
    private int minDaysSinceLast = 1;
    private boolean forceShow = false;

    private static RateManager sInstance;

    private RateManager(Context context) {
        // Keeps the application context, so the singleton never holds on to the Activity or
        // Context it was created with.
        appContext = context.getApplicationContext();
    }

    /** Check if at least the given number of days have elapsed since {@code timeMillis}. */
    private static boolean daysElapsed(long timeMillis, int days) {
        long elapsed = new Date().getTime() - timeMillis;
        // The cast to long comes before multiplying, so large day counts do not overflow int. For
        // example, 30 days is 2,592,000,000 ms, which is above Integer.MAX_VALUE.
        return elapsed >= (long) days * 24 * 60 * 60 * 1000;
    }

    /** Check if the app was installed at least {@link #minDaysSinceInstall} days ago. */
    private boolean installedLongEnough() {
        return daysElapsed(RateStorage.getInstallTime(appContext), minDaysSinceInstall);
    }

    /** Check if the app was launched at least {@link #minLaunches} times. */
    private boolean enoughLaunches() {
        return RateStorage.getLaunchCount(appContext) >= minLaunches;
    }

    /** Check if the last prompt was at least {@link #minDaysSinceLast} days ago. */
    private boolean lastPromptOld() {
        return daysElapsed(RateStorage.getLastPromptTime(appContext), minDaysSinceLast);
    }

    /**
     * Shows the rate dialog when it is forced or when {@link #shouldShow()} returns true.
     *
     * @return whether the dialog was requested
     */
    public static boolean showIfNeeded(Activity activity) {
        // Relies on getInstance having been called first; otherwise sInstance is null. When
        // forceShow is set, every condition in shouldShow is skipped.
        boolean show = sInstance.forceShow || sInstance.shouldShow();
        if (show) {
            sInstance.showDialog(activity);
        }
        return show;
    }

    /**
     * The first caller's context builds the instance. Later calls return that same instance and
     * ignore their argument.
     */
    public static RateManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (RateManager.class) {
                if (sInstance == null) {
                    sInstance = new RateManager(context);
                }
            }
        }
        return sInstance;
    }

    /** Counts a launch and stores the install time if it is missing. */
    public void recordLaunch() {
        // The install time is written only once, on the first recorded launch, and the day count
        // starts from then.
        if (RateStorage.isInstallTimeMissing(appContext)) {
            RateStorage.saveInstallTime(appContext);
        }
        RateStorage.setLaunchCount(appContext, RateStorage.getLaunchCount(appContext) + 1);
    }

    public RateManager setForceShow(boolean forceShow) {
        this.forceShow = forceShow;
        return this;
    }

    public RateManager setMinDaysSinceInstall(int days) {
        this.minDaysSinceInstall = days;
        return this;
    }

    public RateManager setMinLaunches(int launches) {
        this.minLaunches = launches;
        return this;
    }

    public RateManager setMinDaysSinceLast(int days) {
        this.minDaysSinceLast = days;
        return this;
    }

    public RateManager setNeutralEnabled(boolean enabled) {
        config.setNeutralEnabled(enabled);
        return this;
    }

    public boolean shouldShow() {
        // All four conditions must hold. The stored enabled flag is checked first, and evaluation
        // stops at the first false.
        return RateStorage.isRateEnabled(appContext)
                && enoughLaunches()
                && installedLongEnough()
                && lastPromptOld();
    }

    public void showDialog(Activity activity) {
        // No dialog is built or shown for an activity that is already finishing.
        if (!activity.isFinishing()) {
            RateDialogBuilder.buildDialog(activity, config).show();
        }
    }
}
