/*
 * Shows service or inspection stations on the base map, depending on the isEpa argument. When the
 * base class asks for a city, a Firestore query runs and each valid result becomes a marker whose
 * snippet packs tel, city and address. Tapping a marker fills an info card from that snippet and
 * arms a call button, and closing the info window hides the card.
 */
package app.map

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.DalmeVia.ScooterHelper.R
import com.DalmeVia.ScooterHelper.model.MotorStation
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.QuerySnapshot
import app.binding.MotorMapBinding
import app.util.callPhone
import app.util.hasCallPhonePermission
import app.util.showCallPermissionDialog
import app.util2.PermissionHelper
import icons.MarkerIcons
import maps.MapMarker
import maps.MarkerBuilder

class MotorStationMapFragment : BaseMapFragment() {
    private lateinit var binding: MotorMapBinding
    /**
     * Kept in arguments by newInstance, so a recreated fragment keeps it. It selects the title,
     * the query, and the marker and card icons.
     */
    private val isEpa: Boolean get() = arguments?.getBoolean("isEpa") ?: false

    /**
     * initClusterButton sets the header title and wires the cluster toggle in the included map
     * layout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = MotorMapBinding.inflate(inflater, container, false)
        val title = if (isEpa) R.string.menu_inspection_station else R.string.menu_motor_station
        initClusterButton(title, binding.includeMap.ivCluster)
        return binding.root
    }

    /**
     * The progress bar is hidden in onStationsLoaded, which runs on success and failure alike.
     */
    override fun loadStations(city: String) {
        showProgressBar()
        MotorStation.getQuery(firestore, city, isEpa).get().addOnCompleteListener(::onStationsLoaded)
    }

    /**
     * The base class calls this only for a GasStationFragment, so here it has no work.
     */
    @Synchronized
    override fun loadStationsAt(city: String, index: Int) {
        // no-op
    }

    override fun setMapListeners() {
        googleMap?.setOnInfoWindowCloseListener(::hideInfoCard)
        googleMap?.setOnMarkerClickListener(::showInfoCard)
    }

    private fun onStationsLoaded(task: Task<QuerySnapshot>) {
        hideProgressBar()
        // Progress is hidden before these checks so a failed result never leaves it showing; a
        // missing map drops the result.
        if (!task.isSuccessful) return
        val snapshot = task.result ?: return
        val googleMap = googleMap ?: return
        googleMap.clear()
        for (document in snapshot) {
            // Null documents and coordinates outside the valid latitude and longitude ranges are
            // skipped instead of placed.
            if (document == null) continue
            val station = document.toObject(MotorStation::class.java)
            if (!isValidCoordinate(station.latitude, station.longitude)) continue
            val markerBuilder = MarkerBuilder().apply {
                position(LatLng(station.latitude, station.longitude))
                title(station.name)
                // snippet holds tel, city and address for the info card, parted by the unit
                // separator U+001F, which no value holds, so a comma in an address stays in it
                snippet(String.format("%s\u001F%s\u001F%s", station.tel, station.city, station.address))
                icon(MarkerIcons.fromResource(if (isEpa) R.drawable.ic_map_marker_epa else R.drawable.ic_map_marker_service))
            }
            googleMap.addMarker(markerBuilder)
        }
    }

    private fun showInfoCard(marker: MapMarker?): Boolean {
        if (marker == null) return false
        val title = marker.title
        // Cluster and user-location markers leave the card unchanged. Every path returns false,
        // leaving the click unconsumed.
        if (marker.cluster() || title == getString(R.string.marker_my_location)) return false
        // Fields follow the snippet order. For "0212", "CityA" and "Road 5" the tel is "0212" and
        // the address "CityARoad 5".
        val info = marker.snippet.split("\u001F".toRegex()).toTypedArray()
        binding.includeMapInfo.cardView.visibility = View.VISIBLE
        val stationInfo = binding.includeMapInfo.stationInfo
        stationInfo.name.text = title
        stationInfo.tel.text = info[0]
        stationInfo.address.text = info[1] + info[2]
        stationInfo.icon.setBackgroundResource(if (isEpa) R.drawable.ic_epa else R.drawable.ic_motor)

        // Replaced on each marker tap so the button calls the station now shown.
        stationInfo.callButton.button.setOnClickListener { view -> onCallClicked(marker, view) }
        return false
    }

    private fun hideInfoCard(marker: MapMarker?) {
        binding.includeMapInfo.cardView.visibility = View.GONE
    }

    private fun onCallClicked(marker: MapMarker, view: View) {
        // Without permission the call is not placed; a rationale dialog or a system request is
        // shown instead.
        if (!mActivity.hasCallPhonePermission()) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                mActivity.showCallPermissionDialog(this)
            } else {
                PermissionHelper.requestCallPhonePermission(this)
            }
            return
        }

        val snippet = marker.snippet.split("\u001F".toRegex()).toTypedArray()
        // The first snippet field is the tel.
        mActivity.callPhone(snippet[0])
    }

    companion object {
        fun newInstance(isEpa: Boolean): MotorStationMapFragment = MotorStationMapFragment().also { fragment ->
            fragment.arguments = Bundle().apply { putBoolean("isEpa", isEpa) }
        }
    }
}
