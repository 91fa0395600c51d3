/*
 * Activity extensions for hiding the soft keyboard, tinting the status bar and showing dialogs
 * before dialing a number or asking for call or location permission. Each dialog helper returns at
 * once when the activity is finishing, and its positive button hands off to IntentHelper or
 * PermissionHelper, with permission requests going through the passed fragment.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.annotation.ColorRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.util2.IntentHelper
import app.util2.PermissionHelper
import com.DalmeVia.ScooterHelper.R

fun Activity.hideKeyboard() {
    // With no focused view there is no window token to hide the keyboard from, so nothing happens.
    val currentFocus = this.currentFocus ?: return
    (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(currentFocus.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
}

/**
 * colorRes is a color resource id, resolved to an actual color value before being set.
 */
fun Activity.setStatusBarColor(@ColorRes colorRes: Int) {
    window?.statusBarColor = ContextCompat.getColor(this, colorRes)
}

fun Activity.showCallPhoneDialog(tel: String) {
    if (isFinishing) return

    AlertDialog.Builder(this)
            .setTitle(R.string.call)
            .setMessage(R.string.call_msg)
            .setPositiveButton(R.string.call) { dialog, which ->
                IntentHelper.dialPhone(this, tel)
            }
            .setNegativeButton(R.string.btn_cancel, null)
            .show()
}

fun Activity.showCallPermissionDialog(fragment: Fragment) {
    if (isFinishing) return

    AlertDialog.Builder(this)
            .setMessage(R.string.dialog_permission_call)
            .setPositiveButton(R.string.btn_ok) { dialog, _ ->
                PermissionHelper.requestCallPhonePermission(fragment)
            }
            .show()
}

fun Activity.showLocationPermissionDialog(fragment: Fragment) {
    if (isFinishing) return

    AlertDialog.Builder(this)
            .setMessage(R.string.dialog_permission_location)
            .setPositiveButton(R.string.btn_ok) { dialog, _ ->
                PermissionHelper.requestLocationPermissions(fragment)
            }
            .show()
}
