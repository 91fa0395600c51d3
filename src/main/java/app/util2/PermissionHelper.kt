/*
 * Starts runtime permission requests, each under its own request code; the two fragment methods
 * deliver their results to the fragment's onRequestPermissionsResult, the camera method to the
 * activity's.
 */
package app.util2

import android.Manifest
import android.app.Activity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment

object PermissionHelper {

   fun requestCallPhonePermission(fragment: Fragment) {
      fragment.requestPermissions(arrayOf(Manifest.permission.CALL_PHONE), 1000)
   }

   /**
    * Fine and coarse location are requested together under one code.
    */
   fun requestLocationPermissions(fragment: Fragment) {
      fragment.requestPermissions(
         arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
         ),
         1001
      )
   }

   fun requestCameraPermission(activity: Activity) {
      ActivityCompat.requestPermissions(
         activity,
         arrayOf(Manifest.permission.CAMERA),
         1003
      )
   }
}
