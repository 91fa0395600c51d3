/*
 * Shows gas stations of one city and type as map markers and fills an info card when a marker is
 * tapped. loadStationsAt queries Firestore, clears the map on a successful result and adds one
 * marker per station with valid coordinates, packing the station's details into the marker
 * snippet. The marker click listener from setMapListeners splits that snippet back into fields to
 * fill the card, colour the fuel badges and wire the call button. applyMarkerIcon pairs entry i of
 * a names array with entry i of its marker array, both read lazily from resources.
 */
package app.map

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.binding.GasStationMapBinding
import app.maps.MarkerBuilder
import app.station.StationTypeRenderer
import app.util.callPhone
import app.util.hasCallPhonePermission
import app.util.showCallPermissionDialog
import app.util2.DrawableUtils
import app.util2.PermissionHelper
import com.DalmeVia.ScooterHelper.R
import com.DalmeVia.ScooterHelper.model.GasStation
import com.google.android.gms.maps.model.LatLng
import java.util.Locale
import u1.b_2

class GasStationFragment : BaseMapFragment() {
    private lateinit var binding: GasStationMapBinding

    /**
     * These are read from resources on first use. applyMarkerIcon looks for cpcNames[i] as a
     * substring of the station name, then takes entry i of cpcMarkers as the name of the marker
     * drawable.
     */
    private val cpcNames by lazy { mActivity.resources.getStringArray(R.array.fuel_station_name_array) }
    private val cpcDrawables by lazy { mActivity.resources.obtainTypedArray(R.array.fuel_station_drawable_array) }
    private val cpcMarkers by lazy { mActivity.resources.obtainTypedArray(R.array.fuel_station_marker_array) }
    /**
     * This second set of arrays is used the same way, but for stations of type 2.
     */
    private val fpcNames by lazy { mActivity.resources.getStringArray(R.array.fuel_station_name_array_2) }
    private val fpcDrawables by lazy { mActivity.resources.obtainTypedArray(R.array.fuel_station_drawable_array_2) }
    private val fpcMarkers by lazy { mActivity.resources.obtainTypedArray(R.array.fuel_station_marker_array_2) }

    @Synchronized
    override fun loadStations(city: String) {

    }

    /**
     * The lock covers only starting the query; the completion listener runs later, outside it.
     */
    @Synchronized
    override fun loadStationsAt(city: String, stationType: Int) {
        showProgressBar()
        GasStation.getQuery(firestore, city, stationType).get().addOnCompleteListener { task ->
            hideProgressBar()
            // The progress bar is hidden whatever the outcome. On failure or a null snapshot the
            // map keeps the markers it already had.
            if (task.isSuccessful) {
                val snapshot = task.result
                if (snapshot != null) {
                    // Old markers are cleared only once new results are in hand, so a reload
                    // replaces them instead of adding to them.
                    googleMap!!.clear()
                    for (document in snapshot) {
                        if (document != null) {
                            val station = document.toObject(GasStation::class.java)
                            // Stations whose coordinates fail isValidCoordinate get no marker.
                            if (!isValidCoordinate(station.latitude, station.longitude)) continue
                            val markerBuilder = MarkerBuilder()
                            val position = LatLng( station.latitude, station.longitude )
                            markerBuilder.setPosition(position)
                            markerBuilder.setTitle(station.name)
                            // The click listener reads these twelve fields by position: 0 phone,
                            // 1-3 city, county and address, 4 type, 5-10 fuel flags, 11 opening
                            // hours. They are parted by the unit separator U+001F, which no value
                            // holds, so a comma in an address or in the hours stays in its field.
                            val snippet =
                                 "%s\u001F%s\u001F%s\u001F%s\u001F%d\u001F%b\u001F%b\u001F%b\u001F%b\u001F%b\u001F%b\u001F%s".format(station.tel,station.city,station.county,station.address,station.type,station.fuel_98,station.fuel_95,station.fuel_92,station.fuel_super_diesel,station.self_diesel,station.self_gas,station.opening)
                            // %b writes each flag as true or false, the two words
                            // setFuelBackground matches.
                            markerBuilder.setSnippet(snippet)
                            // The icon depends on the type and on the name; applyMarkerIcon
                            // explains the choice.
                            applyMarkerIcon(markerBuilder, station.type, station.name)
                            googleMap!!.addMarker(markerBuilder)
                        }
                    }
                }
            }
        }
    }

    override fun setMapListeners() {
        // Tapping empty map hides the info card.
        googleMap?.setOnMapClickListener { binding.mapInfo.cardView.setVisibility(View.GONE) }
        googleMap?.setOnMarkerClickListener { marker ->
            if (marker == null) {
                return@setOnMarkerClickListener false
            }
            val name = marker.title
            // The user's own location marker gets no card. Returning false lets the map run its
            // default click handling.
            if (marker.isMyLocation || name == getString(R.string.marker_my_location)) {
                return@setOnMarkerClickListener false
            }
            val snippet = marker.snippet
            // A limit of 0 sets no limit, and Kotlin's split keeps trailing empty parts, so empty
            // opening hours still give info[11] as an empty string.
            val info = Regex("\u001F").split(snippet, 0).toTypedArray()
            // Field 4 was written with %d, so it parses as an Int; a value of 2, for example,
            // picks the type-2 icon and labels.
            val stationType = info[4].toInt()
            binding.mapInfo.cardView.setVisibility(View.VISIBLE)
            val layout = binding.mapInfo.stationInfo
            layout.txtName.setText(name)
            layout.txtTel.setText(info[0])
            // City, county and address are joined with no separator between them.
            layout.txtAddress.setText(info[1] + info[2] + info[3])
            StationTypeRenderer.render(layout.txtCpcType, stationType, name, cpcNames, cpcDrawables, fpcNames, fpcDrawables)
            // Type 2 shows the fpc icon; every other type shows the cpc icon.
            layout.ivType.setBackgroundResource(if (stationType == 2) R.drawable.ic_gas_station_fpc else R.drawable.ic_gas_station_cpc)
            setFuelBackground(layout.txtFuel98, info[5])
            setFuelBackground(layout.txtFuel95, info[6])
            setFuelBackground(layout.txtFuel92, info[7])
            setFuelBackground(layout.txtFuelSuper, info[8])
            setFuelBackground(layout.txtSelfDiesel, info[9])
            setFuelBackground(layout.txtSelfGas, info[10])
            layout.txtOpening.setText(info[11])
            // Each marker click sets a new listener, replacing the previous one, so the button
            // dials the most recently tapped station.
            layout.callLayout.btnCall.setOnClickListener { view ->
                if (!hasCallPhonePermission(mActivity)) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                        showCallPermissionDialog(mActivity, this@GasStationFragment)
                    } else {
                        PermissionHelper.requestCallPhonePermission(this@GasStationFragment)
                    }
                } else {
                    // Field 0 of the snippet is the phone number, split out again at tap time.
                    callPhone(mActivity, Regex("\u001F").split(marker.snippet, 0).toTypedArray()[0])
                }
            }
            // Returning false keeps the map's default marker behaviour as well as showing the
            // card.
            false
        }
    }

    /**
     * Type 0 gets one fixed icon. Types 1 and 2 take the marker of the first listed name contained
     * in the station name, falling back to a default icon when none matches; any other type sets
     * no icon. For example, a type-1 name containing cpcNames[3] gets the drawable named by entry
     * 3 of cpcMarkers.
     */
    private fun applyMarkerIcon(markerBuilder: MarkerBuilder, stationType: Int, name: String) {
        when (stationType) {
            0 -> markerBuilder.setIcon(b_2.b(R.drawable.ic_map_marker_cpc_1))
            1 -> {
                run {
                    var i = 0
                    val len = cpcNames.size
                    while (i < len) {
                        val cName = cpcNames[i]
                        if (name.contains(cName)) {
                            markerBuilder.setIcon(DrawableUtils.getDescriptorByName(activity, cpcMarkers.getString(i)))
                            // The run lambda is inline, so this return leaves applyMarkerIcon and
                            // skips the fallback icon.
                            return
                        }
                        i++
                    }
                }
                markerBuilder.setIcon(b_2.b(R.drawable.ic_map_marker_cpc_2))
            }
            2 -> {
                run {
                    var i = 0
                    val len = fpcNames.size
                    while (i < len) {
                        val fName = fpcNames[i]
                        if (name.contains(fName)) {
                            markerBuilder.setIcon(DrawableUtils.getDescriptorByName(activity, fpcMarkers.getString(i)))
                            return
                        }
                        i++
                    }
                }
                markerBuilder.setIcon(b_2.b(R.drawable.ic_map_marker_fpc_formosa))
            }
        }
    }

    /**
     * Matching ignores case. A value that is neither true nor false leaves the background
     * unchanged.
     */
    private fun setFuelBackground(view: TextView, value: String) {
        if (value.lowercase(Locale.getDefault()) == "true") {
            view.setBackgroundResource(R.drawable.rounded_square_blue)
        } else if (value.lowercase(Locale.getDefault()) == "false") {
            view.setBackgroundResource(R.drawable.rounded_square_gray)
        }
    }


    /**
     * binding is lateinit, so the click listeners that read it need this to have run first.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = GasStationMapBinding.inflate(inflater, container, false)
        val clusterButton = binding.includeMap.ivCluster
        initClusterButton(R.string.menu_gas_station, clusterButton)
        return binding.root
    }
}
