package app.ratedialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;

final class DialogCompat {
    static AlertDialog.Builder createBuilder(Context context) {
        // The constructor that takes a theme exists only from Honeycomb on, so older versions use
        // the plain constructor.
        return isPreHoneycomb()
                ? new AlertDialog.Builder(context)
                : new AlertDialog.Builder(context, getThemeRes());
    }

    static int getThemeRes() {
        // Returns 0 on other versions, which leaves the context's default alert dialog theme in
        // place.
        return isBuggyLollipop() ? ThemeIds.alertDialogTheme : 0;
    }

    /**
     * Returns <code>true</code> if {@link Build.VERSION#SDK_INT} is 21 or 22,
     * <code>false</code> otherwise.
     */
    static boolean isBuggyLollipop() {
        return Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT == 22;
    }

    /**
     * Returns <code>true</code> if {@link Build.VERSION#SDK_INT} is lower than 11 (Honeycomb),
     * <code>false</code> otherwise.
     */
    static boolean isPreHoneycomb() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }
}
