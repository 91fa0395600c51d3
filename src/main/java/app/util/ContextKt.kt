/*
 * Context extensions for screen size, app version name and runtime permission checks. Width falls
 * back to 0 when no WindowManager is available, and the dp width divides that pixel width by
 * display density through Resources.pxToDp.
 */
package app.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.core.content.ContextCompat

fun Context.getDisplayMetrics(): DisplayMetrics? {
    val wm = (this.getSystemService(Context.WINDOW_SERVICE) as? WindowManager) ?: return null
    return DisplayMetrics().apply { wm.defaultDisplay.getMetrics(this) }
}

fun Context.getScreenWidth(): Int =
        getDisplayMetrics()?.widthPixels ?: 0

/**
 * Example: 1080 px at density 2.625 gives 411.43, truncated to 411 dp.
 */
fun Context.getScreenWidthDp(): Int =
        resources.pxToDp(getScreenWidth())

fun Context.getAppVersionName(): String =
        try {
            // A null versionName or a missing package both yield an empty string.
            packageManager.getPackageInfo(packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }

fun Context.hasCallPhonePermission(): Boolean =
        ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) ==
                PackageManager.PERMISSION_GRANTED

fun Context.hasCameraPermission(): Boolean =
        ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED

fun Context.hasFineLocationPermission(): Boolean =
        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
