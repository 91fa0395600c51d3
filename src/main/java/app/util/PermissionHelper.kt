/*
 * Starts runtime permission requests for storage, camera, location and calling, each with its own
 * request code from 1000 to 1003, which the result callback receives back. Storage can first go
 * through a rationale dialog: when the platform says a rationale should be shown, the request is
 * sent only after the user taps OK; otherwise it is sent at once. Requests made through a fragment
 * report back to that fragment, while the camera request reports to the activity.
 */
package app.util

import android.Manifest
import android.app.Activity
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import com.DalmeVia.ScooterHelper.R

/**
 * Handles runtime permission requests with optional pre-permission rationale dialogs.
 */
object PermissionHelper {

    /** Shows a rationale dialog if needed, then requests WRITE_EXTERNAL_STORAGE. */
    @JvmStatic
    fun requestStoragePermissionWithRationale(activity: Activity?, fragment: Fragment) {
        // A null or finishing activity gets neither a dialog nor a request.
        if (activity != null && !activity.isFinishing) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AlertDialog.Builder(activity)
                    .setMessage(R.string.dialog_permission_storage)
                    .setPositiveButton(R.string.btn_ok) { _, _ -> onRationaleConfirmed(fragment) }
                    .show()
            } else {
                requestStoragePermission(fragment)
            }
        }
    }

    private fun onRationaleConfirmed(fragment: Fragment) {
        requestStoragePermission(fragment)
    }

    @JvmStatic
    fun requestCameraPermission(activity: Activity) {
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), 1003)
    }

    @JvmStatic
    fun requestLocationPermission(fragment: Fragment) {
        fragment.requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1001)
    }

    @JvmStatic
    fun requestCallPermission(fragment: Fragment) {
        fragment.requestPermissions(arrayOf(Manifest.permission.CALL_PHONE), 1000)
    }

    @JvmStatic
    fun requestStoragePermission(fragment: Fragment) {
        fragment.requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1002)
    }
}
