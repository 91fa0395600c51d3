/*
 * Shows the gas stations of the chosen city as map markers and a detail card for the tapped one.
 * addClusterMarkers starts a Firestore query built by GasStation.getQuery, and loadStations clears
 * the map and adds a marker for each station with valid coordinates, packing the station's details
 * into the marker snippet. Tapping a marker unpacks that snippet into the info card, and closing
 * the info window hides the card again. The card's call button checks the call permission, asks
 * for confirmation and dials the number kept as the snippet's first field. initCityData writes to
 * the selector view, so it needs onCreateView to have run first.
 */
package com.DalmeVia.ScooterHelper.fragment;

import app.util.AppPrefs;
import app.util.IntentHelper;
import app.util2.DrawableUtils;
import app.util.PermissionHelper;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.DalmeVia.ScooterHelper.R;
import com.DalmeVia.ScooterHelper.model.GasStation;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import app.dialog.GasStationDialog;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;


import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;

import prefs.PreferenceStore;

import java.util.Locale;

public class GasStationMapFragment  extends MapCityFragment {

    /** Separates the station fields in a marker's snippet (the unit separator, U+001F). */
    private static final String SNIPPET_SEPARATOR = "\u001F";

    /**
     * Station type names shown in the picker; the picker's index doubles as the station type
     * passed to the query.
     */
    private String[] stationNames;
    /**
     * Parallel to fuelStationDrawables and fuelStationMarkers: index i in each refers to the same
     * brand and is used for type 1 stations.
     */
    private String[] fuelStationNames;
    private TypedArray fuelStationDrawables;
    private TypedArray fuelStationMarkers;
    /**
     * Parallel to the two Alt typed arrays below, used in the same way for type 2 stations.
     */
    private String[] fuelStationNamesAlt;
    private TypedArray fuelStationDrawablesAlt;
    private TypedArray fuelStationMarkersAlt;

    /**
     * Shows the selected station type's name and opens the type picker when tapped.
     */
    private TextView stationSelector;
    /**
     * Visible only while a station marker's details are shown.
     */
    private View infoCard;

    @Override
    protected synchronized void addPlainMarkers(String[] namesTW, int city) {
        // Not used by this fragment
    }

    @Override
    protected synchronized void addClusterMarkers(String[] namesTW, int city, int stationType) {
        activity.showAdContainerOnUi();
        // The stationType argument selects which stations the query returns, and the result
        // arrives asynchronously in loadStations.
        GasStation.getQuery(firestore, namesTW, city, stationType).get()
                .addOnCompleteListener(this::loadStations);
    }

    private void loadStations(Task<QuerySnapshot> task) {
        // The loading overlay shown by addClusterMarkers goes once the query ends, either way.
        activity.hideAdContainerOnUi();
        if (task.isSuccessful() && task.getResult() != null) {
            // The map is cleared only on success, so a failed query leaves the previous markers in
            // place.
            map.clear();

            for (QueryDocumentSnapshot stationDoc : task.getResult()) {
                if (stationDoc == null) continue;
                GasStation station = stationDoc.toObject(GasStation.class);
                // Stations whose coordinates fail isValidLatLng get no marker and so cannot be
                // tapped.
                if (!isValidLatLng(station.latitude, station.longitude)) continue;

                MarkerOptions marker = new MarkerOptions();
                marker.position(new LatLng(station.latitude, station.longitude));
                marker.title(station.name);
                // The snippet carries the station details that the info card reads back, joined
                // with SNIPPET_SEPARATOR: an address or phone text may hold a comma, not that.
                marker.snippet(String.format(Locale.US, "%s\u001F%s\u001F%s\u001F%s\u001F%d\u001F%b\u001F%b\u001F%b\u001F%b\u001F%b\u001F%b\u001F%s",
                        station.tel, station.city, station.county, station.address, station.type,
                        station.fuel_98, station.fuel_95, station.fuel_92, station.fuel_super_diesel,
                        station.self_diesel, station.self_gas, station.opening));
                // The icon depends on both the type and the station name, and setMarkerIcon needs
                // the fuel arrays loaded by initCityData.
                setMarkerIcon(marker, station.type, station.name);
                map.addMarker(marker);
            }
        }
    }

    @Override
    protected void onMapDisabled() {
        // With the map switch off, the fragment is replaced by the list view.
        activity.showFragment(new GasStationListFragment());
    }

    @Override
    protected void initCityData() {
        super.initCityData();
        stationNames = getStringArray(R.array.gas_station_array);
        fuelStationNames = getStringArray(R.array.fuel_station_name_array);
        fuelStationDrawables = getTypedArray(R.array.fuel_station_drawable_array);
        fuelStationMarkers = getTypedArray(R.array.fuel_station_marker_array);
        fuelStationNamesAlt = getStringArray(R.array.fuel_station_name_array_2);
        fuelStationDrawablesAlt = getTypedArray(R.array.fuel_station_drawable_array_2);
        fuelStationMarkersAlt = getTypedArray(R.array.fuel_station_marker_array_2);

        // The saved gas station type must be a valid index into stationNames.
        stationSelector.setText(stationNames[AppPrefs.getGasStationType()]);
    }

    @Override
    protected void setupListeners() {
        // Together these two listeners keep the info card in step with the marker's info window.
        map.setOnMarkerClickListener(this::showStationInfo);
        map.setOnInfoWindowCloseListener(this::hideStationInfo);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gas_station_map, container, false);

        stationSelector = view.findViewById(R.id.tv_gas_station);
        stationSelector.setOnClickListener(this::showStationPicker);

        infoCard = view.findViewById(R.id.cv_gas_station);
        bindViews(view);

        return view;
    }

    private void showStationPicker(View view) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        // Items appear in stationNames order, so the tapped position maps directly to a station
        // type.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(activity, R.layout.item_text, stationNames);
        alertDialogBuilder.setAdapter(arrayAdapter, this::onStationSelected).show();
    }

    private void onStationSelected(final DialogInterface dialog, int which) {
        int region = AppPrefs.getMapRegion();
        int city = AppPrefs.getMapCity();

        // Region and city come from the saved map settings, so only the station type changes here.
        addClusterMarkers(cityGroups.get(region).namesTw, city, which);

        stationSelector.setText(stationNames[which]);
        // Saving the choice under "GasStation" lets the same type be chosen again later.
        PreferenceStore.putInt("GasStation", which);
    }

    private boolean showStationInfo(Marker marker) {
        // Returning false for ignored markers leaves the map's default click handling in place.
        if (marker == null) return false;
        String markerTitle = marker.getTitle();
        if (marker.isCluster() || markerTitle.equals(getString(R.string.marker_my_location)))
            return false;

        infoCard.setVisibility(View.VISIBLE);
        ImageView icon = infoCard.findViewById(R.id.iv_icon);
        TextView txtStationName = infoCard.findViewById(R.id.txt_station_name);
        TextView txtStationAddress = infoCard.findViewById(R.id.txt_station_address);
        TextView txtStationTel = infoCard.findViewById(R.id.txt_station_tel);
        TextView txtCPCType = infoCard.findViewById(R.id.txt_cpc_type);
        TextView txtFuel95 = infoCard.findViewById(R.id.txt_fuel_95);
        TextView txtFuel92 = infoCard.findViewById(R.id.txt_fuel_92);
        TextView txtFuel98 = infoCard.findViewById(R.id.txt_fuel_98);
        TextView txtFuelSuper = infoCard.findViewById(R.id.txt_fuel_super);
        TextView txtSelfDiesel = infoCard.findViewById(R.id.txt_self_diesel);
        TextView txtSelfGas = infoCard.findViewById(R.id.txt_self_gas);
        TextView txtOpening = infoCard.findViewById(R.id.txt_station_opening);
        View call = infoCard.findViewById(R.id.btn_call);

        String[] snippet = marker.getSnippet().split(SNIPPET_SEPARATOR, -1);
        // Field 4 is the station type: type 2 gets the fpc icon and every other type gets the cpc
        // icon.
        icon.setBackgroundResource(Integer.parseInt(snippet[4]) == 2 ? R.drawable.ic_gas_station_fpc : R.drawable.ic_gas_station_cpc);
        txtStationName.setText(markerTitle);
        txtStationTel.setText(snippet[0]);
        // City, county and address are joined with no separator between them.
        txtStationAddress.setText(String.format("%s%s%s", snippet[1], snippet[2], snippet[3]));
        GasStationDialog.setStationLabel(txtCPCType, Integer.parseInt(snippet[4]), markerTitle,
                fuelStationNames, fuelStationDrawables,
                fuelStationNamesAlt, fuelStationDrawablesAlt);
        // Fields 5 to 10 hold the fuel flags in the order they were formatted: 98, 95, 92, super
        // diesel, self diesel and self gas.
        setFuelBadge(txtFuel98, snippet[5]);
        setFuelBadge(txtFuel95, snippet[6]);
        setFuelBadge(txtFuel92, snippet[7]);
        setFuelBadge(txtFuelSuper, snippet[8]);
        setFuelBadge(txtSelfDiesel, snippet[9]);
        setFuelBadge(txtSelfGas, snippet[10]);
        txtOpening.setText(snippet[11]);
        // The listener is replaced on every tap, so the button always calls the marker currently
        // shown.
        call.setOnClickListener(view -> onCallClicked(marker, view));

        // Returning false lets the default info window open, and closing it later hides the card
        // through hideStationInfo.
        return false;
    }

    private void hideStationInfo(Marker marker) {
        infoCard.setVisibility(View.GONE);
    }

    private void onCallClicked(final Marker marker, View view) {
        // Without the permission, nothing is dialled on this tap: either a rationale dialog whose
        // OK button requests the permission, or a direct request, and the user taps again once it
        // is granted.
        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(android.Manifest.permission.CALL_PHONE)) {
                new androidx.appcompat.app.AlertDialog.Builder(activity)
                        .setMessage(R.string.dialog_permission_call)
                        .setPositiveButton(R.string.btn_ok, this::requestCallPermission)
                        .show();
            } else {
                PermissionHelper.requestCallPermission(this);
            }
            return;
        }

        // Dialling only happens after this confirmation, and Cancel just dismisses the dialog.
        new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle(R.string.call)
                .setMessage(R.string.call_msg)
                .setIcon(R.drawable.ic_call_blue)
                .setPositiveButton(R.string.call, (dialog, which) -> dialCall(marker, dialog, which))
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }

    private void dialCall(final Marker marker, final DialogInterface dialog, int which) {
        // The phone number is snippet field 0, the same field the info card shows.
        String tel = marker.getSnippet().split(SNIPPET_SEPARATOR, -1)[0];
        IntentHelper.dialPhone(activity, tel);
    }

    private void requestCallPermission(final DialogInterface dialog, int which) {
        PermissionHelper.requestCallPermission(this);
    }

    /**
     * Picks the marker icon. Type 2 uses the first Alt name that appears inside the station name,
     * so with Alt names {"A","B"} a station named "B North" takes the marker named at index 1, and
     * it falls back to the formosa marker when nothing matches. Type 0 always gets cpc_1. Type 1
     * searches the main arrays in the same way, with cpc_2 as the fallback. Any other type leaves
     * the icon unset.
     */
    private void setMarkerIcon(MarkerOptions marker, int type, String name) {
        if (type == 2) {
            boolean done = false;
            for (int i = 0; i < fuelStationNamesAlt.length; i++) {
                // Matching is a substring test and the first match wins, so list order decides
                // between overlapping names.
                if (name.contains(fuelStationNamesAlt[i])) {
                    marker.icon(DrawableUtils.getDescriptorByName(getContext(),
                            fuelStationMarkersAlt.getString(i)));
                    done = true;
                    break;
                }
            }
            if (!done) marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker_fpc_formosa));

            return;
        }

        if (type == 0) {
            marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker_cpc_1));
            return;
        }

        if (type == 1) {
            boolean done = false;
            for (int i = 0; i < fuelStationNames.length; i++) {
                if (name.contains(fuelStationNames[i])) {
                    marker.icon(DrawableUtils.getDescriptorByName(getContext(),
                            fuelStationMarkers.getString(i)));
                    done = true;
                    break;
                }
            }
            if (!done) marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker_cpc_2));

        }
    }

    private void setFuelBadge(TextView badge, String hasGas) {
        // Comparison ignores case. Since %b always formats as "true" or "false", any other text
        // comes only from a malformed snippet, and it leaves the badge's current background
        // unchanged.
        if (hasGas.toLowerCase().equals("true")) {
            badge.setBackgroundResource(R.drawable.rounded_square_blue);
        } else if (hasGas.toLowerCase().equals("false")) {
            badge.setBackgroundResource(R.drawable.rounded_square_gray);
        }
    }

}
