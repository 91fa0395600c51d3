/*
 * Hosts a map child fragment and drives it from saved preferences: onResume requests the map
 * asynchronously, and once it arrives onMapReady applies the light or dark style, moves the camera
 * and reloads markers for the saved city. A city position saved in PreferencesUtils indexes two
 * parallel string arrays, one for the menu title and one passed to the subclass's loadStations or
 * loadStationsAt hooks. Location permission is requested in onViewCreated, and a found location is
 * kept so the user marker can be redrawn whenever markers reload. Subclasses supply station
 * loading and marker listeners, which loadMarkers runs after clearing the map.
 */
package app.map

import android.Manifest
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.RawRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.DalmeVia.ScooterHelper.R
import com.DalmeVia.ScooterHelper.model.CategoryItem
import com.DalmeVia.ScooterHelper.ui.MainActivity
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.firebase.firestore.FirebaseFirestore
import app.cluster.ClusterIconGenerator
import app.log.Logger
import app.picker.CategoryPickerFragment
import app.ui.BaseFragment
import app.util.hasFineLocationPermission
import app.util.showLocationPermissionDialog
import app.util2.LocationTracker
import app.util2.PermissionHelper
import app.util2.PreferencesUtils
import helpers.MapCameraUpdates
import maps.ClusterOptions
import maps.GoogleMapWrapper
import maps.MapMarker
import maps.MapViewFragment
import maps.MarkerBuilder

abstract class BaseMapFragment : BaseFragment() {
    private var mapFragment: MapViewFragment? = null
    var googleMap: GoogleMapWrapper? = null
        private set
    lateinit var mActivity: MainActivity
    private var userLocation: LatLng? = null
    /**
     * Read lazily because resources need an attached activity, and a missing activity yields an
     * empty list. Both arrays are indexed by the same saved position, so they must list cities in
     * the same order.
     */
    private val cityRegions: List<String> by lazy { getActivity()?.resources?.getStringArray(R.array.cities)?.toList() ?: emptyList() }
    private val cityRegionsTW: List<String> by lazy { getActivity()?.resources?.getStringArray(R.array.citiesTW)?.toList() ?: emptyList() }
    private var optionsMenu: Menu? = null
    protected val firestore: FirebaseFirestore by lazy { FirebaseFirestore.getInstance() }
    /**
     * Built once on first use. A pick updates the menu title, reloads markers with the entry at
     * the same position in cityRegionsTW, then saves that position, so position 2 shows
     * cityRegions[2] and queries cityRegionsTW[2].
     */
    private val cityPicker: CategoryPickerFragment by lazy {
        val items = cityRegions.mapTo(ArrayList()) { CategoryItem(it, "") }
        CategoryPickerFragment().also { fragment ->
            fragment.setCategories(items)
            fragment.onItemClick = { item, position ->
                showCityTitle(item.title)
                loadMarkers(cityRegionsTW[position])
                PreferencesUtils.city = position
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // mActivity is assigned only here; with no activity available the fragment calls
        // showMainPage and leaves it unset.
        val mainActivity = getActivityOrNull()
        if (mainActivity == null) {
            showMainPage()
            return
        }
        mActivity = mainActivity
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Kept so showCityTitle can rename the city item later; titles set before the menu exists
        // are dropped, so the saved city title is applied again here.
        optionsMenu = menu
        showCityTitle(cityRegions[PreferencesUtils.city])
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.city -> {
                cityPicker.showIfNotAdded(activity?.supportFragmentManager)
            }
            R.id.light -> {
                // Flips the saved dark flag, then swaps the bulb icon and the map style to match
                // the new value.
                val isDark = !PreferencesUtils.getIsMapDark()
                PreferencesUtils.setIsMapDark(isDark)
                item.icon = ContextCompat.getDrawable(mActivity, if (isDark) R.drawable.ic_action_bulb_off else R.drawable.ic_action_bulb)
                setMapStyle(if (isDark) R.raw.map_dark else R.raw.map_default)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reuses a map fragment already in the container, as after recreation, so a second one is
        // not added on top.
        val fragment = childFragmentManager.findFragmentById(R.id.map)
        if (fragment is MapViewFragment) {
            mapFragment = fragment
        } else {
            mapFragment = MapViewFragment.create()
            if (mapFragment != null) {
                childFragmentManager.beginTransaction().add(R.id.map, mapFragment!!).commitAllowingStateLoss()
            }
        }
        // Location is fetched right away only when fine location is already granted; otherwise a
        // rationale dialog or a system request is shown, and onRequestPermissionsResult continues
        // the flow.
        if (!mActivity.hasFineLocationPermission()) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                mActivity.showLocationPermissionDialog(this)
            } else {
                PermissionHelper.requestLocationPermissions(this)
            }
        } else {
            requestCurrentLocation()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // 1001: location permission request
        if (requestCode == 1001) {
            // An empty result array, as when the request is cancelled, is treated as denied.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestCurrentLocation()
            }
        }
    }

    private fun requestCurrentLocation() {
        LocationTracker(mActivity, object : LocationTracker.LocationCallback {
            override fun onLocationFound(latLng: LatLng) {
                // Saved even if the map is not ready yet, so loadMarkers can add the user marker
                // once markers load.
                userLocation = latLng
                googleMap?.let { map ->
                    animateCamera(latLng, 14)
                    addUserLocationMarkerTo(map)
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        initMap()
    }

    fun initClusterButton(@StringRes title: Int, clusterImageView: ImageView) {
        setHeaderTitle(title)
        clusterImageView.updateClusterIcon(PreferencesUtils.getIsMapCluster())
        clusterImageView.setOnClickListener { view ->
            val isCluster = !PreferencesUtils.getIsMapCluster()
            PreferencesUtils.setIsMapCluster(isCluster)
            updateClusterSettings(isCluster)
            clusterImageView.updateClusterIcon(isCluster)
        }
    }

    private fun animateCamera(latLng: LatLng, zoom: Int) {
        googleMap?.run {
            // Refreshes the my-location layer from the current permission, then jumps to the point
            // and animates only the zoom, over 500 ms.
            isMyLocationEnabled = mActivity.hasFineLocationPermission()
            moveCamera(MapCameraUpdates.newLatLng(latLng))
            animateCamera(MapCameraUpdates.zoomTo(zoom), 500, null)
        }
    }

    private fun ImageView.updateClusterIcon(isCluster: Boolean) {
        setImageResource(if (isCluster) R.drawable.ic_bubble_chart else R.drawable.ic_bubble_chart_gray)
    }

    private fun setMapStyle(@RawRes res: Int) {
        try {
            googleMap?.setMapStyle(MapStyleOptions.loadRawResourceStyle(mActivity, res))
        } catch (e: Resources.NotFoundException) {
            Logger.error(e, "Can't find map style")
        }
    }

    private fun addUserLocationMarkerTo(googleMap: GoogleMapWrapper) {
        // Skipped with no known location or when the fragment is detached, since getString needs
        // an attached context.
        if (userLocation == null || !isAdded) return
        val markerBuilder = MarkerBuilder().apply {
            position(userLocation!!)
            title(getString(R.string.marker_my_location))
        }
        googleMap.addMarker(markerBuilder)
    }

    private fun restoreCity() {
        updateClusterSettings(PreferencesUtils.getIsMapCluster())
        val city = PreferencesUtils.city
        showCityTitle(cityRegions[city])
        loadMarkers(cityRegionsTW[city])
    }

    private fun initMap() {
        // onResume calls this each time; once a map is stored the request is not repeated.
        if (googleMap != null) return
        mapFragment?.getMapAsync { map ->
            onMapReady(map)
        }
    }

    private fun onMapReady(googleMap: GoogleMapWrapper?) {
        // Stored before the null check and before restoreCity, because cluster settings and marker
        // loading read googleMap.
        this.googleMap = googleMap
        if (googleMap == null) return
        setMapStyle(if (PreferencesUtils.getIsMapDark()) R.raw.map_dark else R.raw.map_default)
        animateCamera(DEFAULT_LATLNG, 7)
        restoreCity()
    }

    private fun showCityTitle(title: String) {
        optionsMenu?.findItem(R.id.city)?.title = title
    }

    private fun updateClusterSettings(isClusters: Boolean) {
        // A new options object replaces the previous one; with clustering off the options stay
        // enabled but hide clusters, and with it on the radius is the fifth ZOOM_LEVELS entry,
        // 96.0.
        googleMap?.setClusterOptions(ClusterOptions().apply {
            setEnabled(true)
            if (isClusters) {
                setIconGenerator(ClusterIconGenerator(mActivity, resources))
                setZoomRadius(ZOOM_LEVELS[4])
            } else {
                setShowClusters(false)
            }
        })
    }

    private fun loadMarkers(city: String) {
        val googleMap = googleMap ?: return
        // Clearing drops every marker, the user marker included, so it is added back after the
        // subclass starts loading stations.
        googleMap.clear()
        if (this is GasStationFragment) {
            loadStationsAt(city, 0)
        } else {
            loadStations(city)
        }
        addUserLocationMarkerTo(googleMap)
        googleMap.setInfoWindowAdapter(object : GoogleMapWrapper.InfoWindowAdapter {
            override fun getInfoWindow(marker: MapMarker?): View? {
                // Null and cluster markers get no custom window. The user marker is recognized by
                // its title and gets a person icon beside it.
                if (marker == null || marker.cluster()) {
                    return null
                }
                val title = marker.title
                return mActivity.layoutInflater.inflate(R.layout.view_map_marker, null, false).apply {
                    val txtTitle = findViewById<TextView>(R.id.txt_title)
                    txtTitle.text = title
                    if (title == getString(R.string.marker_my_location)) {
                        txtTitle.setCompoundDrawablesWithIntrinsicBounds(
                                ContextCompat.getDrawable(mActivity, R.drawable.ic_round_person), null, null, null)
                    }
                }
            }

            override fun getInfoContents(marker: MapMarker?): View? {
                return null
            }
        })
        setMapListeners()
    }

    protected abstract fun loadStations(city: String)
    protected abstract fun loadStationsAt(city: String, index: Int)
    protected abstract fun setMapListeners()

    /**
     * Bounds are inclusive: (90.0, -180.0) passes, while (90.5, 0.0) fails.
     */
    fun isValidCoordinate(lat: Double, lng: Double): Boolean {
        return lat >= -90.0 && lat <= 90.0 && lng >= -180.0 && lng <= 180.0
    }

    companion object {
        private val ZOOM_LEVELS = doubleArrayOf(180.0, 160.0, 144.0, 120.0, 96.0)
        private val DEFAULT_LATLNG = LatLng(23.5, 121.0)
    }
}
