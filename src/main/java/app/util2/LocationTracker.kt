/*
 * Finds the device position once: construction starts GPS and network listeners plus a
 * once-a-second timer, and each fix is reverse-geocoded. The first fix that yields an address
 * stops the listeners and passes that address's coordinates to the callback. The timer and the
 * geocoding path share locationFound, and the timer stops the listeners after its limit even when
 * nothing was reported.
 */
package app.util2

import app.log.Logger

import android.content.Context
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import app.util.hasFineLocationPermission
import com.google.android.gms.maps.model.LatLng
import java.util.Locale

class LocationTracker(
   private val context: Context,
   private val listener: LocationCallback
) {

   /**
    * Only the timer increments it and nothing resets it, so each tracker runs a single search.
    */
   private var retryCount: Int = 0
   /**
    * Set on success or on timeout; it only stops the timer from posting itself again.
    */
   private var locationFound: Boolean = false
   private val locationManager: LocationManager by lazy {
      context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
   }
   /**
    * Lists providers whether enabled or not, hence the isProviderEnabled checks before requesting.
    */
   private val providerList: List<String> by lazy {
      locationManager.allProviders
   }
   private val gpsListener = object : LocationListener {
      override fun onLocationChanged(location: Location) {
         resolveAddress(location)
      }

      override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
         Logger.debug("onStatusChanged")
      }

      override fun onProviderDisabled(provider: String) {
         Logger.debug("onProviderDisabled")
      }

      override fun onProviderEnabled(provider: String) {
         Logger.debug("onProviderEnabled")
      }
   }
   private val networkListener = object : LocationListener {
      override fun onLocationChanged(location: Location) {
         resolveAddress(location)
      }

      override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
         Logger.debug("onStatusChanged")
      }

      override fun onProviderDisabled(provider: String) {
         Logger.debug("onProviderDisabled")
      }

      override fun onProviderEnabled(provider: String) {
         Logger.debug("onProviderEnabled")
      }
   }
   /**
    * Bound to the constructing thread's Looper, so the timer runs on that thread, which must have
    * one.
    */
   private val handler = Handler()

   // Ticks once a second and stops listening after 20 ticks without a result
   private val retryRunnable = object : Runnable {
      override fun run() {
         retryCount++
         if (retryCount > 20) {
            removeLocationUpdates()
            locationFound = true
         }
         if (!locationFound) handler.postDelayed(this, 1000L)
      }
   }

   private fun resolveAddress(location: Location) {
      Logger.info("(latitude, longitude) = (%s, %s)", location.latitude, location.longitude)

      var lat: Double? = null
      var lon: Double? = null
      var displayName: String? = null

      // Asks for one result; an empty list makes get(0) throw, which the catch absorbs, so that
      // fix is dropped and the next one is tried.
      try {
         (Geocoder(context, Locale.getDefault())
            .getFromLocation(location.latitude, location.longitude, 1))
            ?.get(0)?.let { address ->
               lat = address.latitude
               lon = address.longitude
               displayName = address.getAddressLine(0)
            }
      } catch (e: Exception) {
         e.printStackTrace()
      }
      // A match without an address line is also dropped; the LatLng reported is the geocoded
      // address's, not the raw fix's.
      if (lat != null && lon != null && displayName != null) {
         removeLocationUpdates()
         locationFound = true
         // The vars are captured by the lambda above, so Kotlin cannot smart-cast them and needs
         // the !! operators.
         listener.onLocationFound(LatLng(lat!!, lon!!))
      }
   }

   private fun removeLocationUpdates() {
      if (!context.hasFineLocationPermission()) return
      locationManager.removeUpdates(networkListener)
      locationManager.removeUpdates(gpsListener)
   }

   private fun requestLocationUpdates() {
      // Without the permission nothing is requested, yet the timer still runs out its ticks.
      if (!context.hasFineLocationPermission()) return

      if (providerList.contains(LocationManager.GPS_PROVIDER)) {
         if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(
               LocationManager.GPS_PROVIDER,
               0,
               0f,
               gpsListener
            )
         }
      }

      // The network provider is used only when connectivity is present at construction.
      if (NetworkUtils.isNetworkAvailable(context) && providerList.contains(LocationManager.NETWORK_PROVIDER)) {
         if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(
               LocationManager.NETWORK_PROVIDER,
               0,
               0f,
               networkListener
            )
         }
      }
   }

   init {
      // Runs after every property initializer above, so the handler, the listeners and the
      // runnable exist before they are used.
      handler.postDelayed(retryRunnable, 1000L)
      requestLocationUpdates()
   }

   companion object

   interface LocationCallback {
      fun onLocationFound(latLng: LatLng)
   }
}
