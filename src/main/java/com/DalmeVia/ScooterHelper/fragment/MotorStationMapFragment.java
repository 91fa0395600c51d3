/*
 * Shows service or EPA motor stations as markers on a map, with a detail card and a call button
 * for the tapped marker. isEpa, read from the arguments in onCreateView, picks the query flag, the
 * marker icon and the card icon. addPlainMarkers starts a Firestore query, and onStationsLoaded
 * replaces all markers with one per station that has valid coordinates, packing phone, city and
 * address into the snippet. Tapping a marker fills the card from that snippet and tapping the map
 * hides it; calling checks CALL_PHONE first. When the map is disabled the screen is swapped for
 * the list fragment with the same isEpa.
 */
package com.DalmeVia.ScooterHelper.fragment;

import app.util.IntentHelper;
import app.util.PermissionHelper;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.google.android.gms.tasks.Task;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.DalmeVia.ScooterHelper.R;
import com.DalmeVia.ScooterHelper.model.MotorStation;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.Locale;

public class MotorStationMapFragment extends MapCityFragment
{
    private boolean isEpa;
    /**
     * The detail card, shown on a marker tap and hidden on a map tap.
     */
    private View stationInfoView;

    private void onStationsLoaded(@NonNull Task task)
    {
        // A failed query or a null result leaves the current markers in place.
        if (task.isSuccessful() && task.getResult() != null)
        {
            // Removes every marker before adding, so a reload does not duplicate stations.
            map.clear();
            QuerySnapshot snapshot = (QuerySnapshot) task.getResult();
            for (QueryDocumentSnapshot document : snapshot)
            {
                if (document == null)
                    continue;

                MotorStation motorStation = document.toObject(MotorStation.class);
                // Stations whose coordinates fail the parent's isValidLatLng get no marker.
                if (!isValidLatLng(motorStation.latitude, motorStation.longitude))
                    continue;

                MarkerOptions options = new MarkerOptions();
                LatLng latLng = new LatLng(motorStation.latitude, motorStation.longitude);
                options.position(latLng);
                options.title(motorStation.name);

                // The snippet holds tel, city and address parted by the unit separator U+001F,
                // which onMarkerClicked and callStation split on, so a comma stays in its field.
                String snippet = String.format(Locale.US, "%s\u001F%s\u001F%s",
                        motorStation.tel, motorStation.city, motorStation.address);
                options.snippet(snippet);
                options.icon(BitmapDescriptorFactory.fromResource(isEpa ?
                        R.drawable.ic_map_marker_epa : R.drawable.ic_map_marker_service));
                map.addMarker(options);
            }
        }
    }

    @Override
    protected void onMapDisabled()
    {
        Fragment fragment = MotorStationListFragment.newInstance(isEpa);
        activity.replaceFragment(fragment);
    }

    @Override
    protected synchronized void addPlainMarkers(String[] namesTW, int city)
    {
        activity.hideAdContainerOnUi();
        // The query comes from MotorStation.getQuery with the names, city and isEpa; its result
        // arrives later in onStationsLoaded.
        MotorStation.getQuery(firestore, namesTW, city, isEpa).get()
                .addOnCompleteListener(this::onStationsLoaded);
    }

    /**
     * Empty, so this fragment never adds cluster markers.
     */
    @Override
    protected synchronized void addClusterMarkers(String[] namesTW, int city, int stationType)
    {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_motor_map, container, false);
        // Missing arguments mean false, the service station set.
        isEpa = getArguments() != null && getArguments().getBoolean("isEpa");
        stationInfoView = view.findViewById(R.id.cv_motor);
        bindViews(view);
        return view;
    }

    /**
     * Requests CALL_PHONE again.
     */
    private void requestCallPermission(DialogInterface dialog, int which)
    {
        PermissionHelper.requestCallPermission(this);
    }

    private void callStation(Marker marker, DialogInterface dialog, int which)
    {
        String snippet = marker.getSnippet();
        String phoneNumber = snippet.split("\u001F")[0];
        IntentHelper.dialPhone(activity, phoneNumber);
    }

    /**
     * Without permission it shows a rationale dialog whose OK button requests it, or requests it
     * straight away; with permission it asks for confirmation before dialing.
     */
    private void onCallClicked(Marker marker, View view)
    {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED)
        {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE))
            {
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.dialog_permission_call)
                        .setPositiveButton(R.string.btn_ok, this::requestCallPermission)
                        .show();
            }
            else
            {
                PermissionHelper.requestCallPermission(this);
            }
        }
        else
        {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.call)
                    .setMessage(R.string.call_msg)
                    .setIcon(R.drawable.ic_call_blue)
                    .setPositiveButton(R.string.call, (dialog, which) -> callStation(marker, dialog, which))
                    .setNegativeButton(R.string.btn_cancel, null)
                    .show();
        }
    }

    private boolean onMarkerClicked(Marker marker)
    {
        // Every path returns false.
        if (marker == null)
            return false;

        String title = marker.getTitle();

        // Cluster
        if (marker.isCluster() || title.equals(getString(R.string.marker_my_location)))
            return false;

        stationInfoView.setVisibility(View.VISIBLE);
        View view = stationInfoView;

        TextView stationNameView = view.findViewById(R.id.txt_station_name);
        TextView stationTelView = view.findViewById(R.id.txt_station_tel);
        TextView stationAddressView = view.findViewById(R.id.txt_station_address);
        ImageView iconView = view.findViewById(R.id.iv_icon);
        View callView = view.findViewById(R.id.btn_call);

        String snippet = marker.getSnippet();
        String[] slices = snippet.split("\u001F", -1);
        stationNameView.setText(title);
        stationTelView.setText(slices[0]);
        // City and address are joined with no separator.
        stationAddressView.setText(slices[1].concat(slices[2]));
        iconView.setImageResource(isEpa ? R.drawable.ic_epa : R.drawable.ic_motor);
        iconView.setVisibility(View.VISIBLE);
        // Rebound on each tap, so the button always calls the station shown in the card.
        callView.setOnClickListener(v -> onCallClicked(marker, v));

        return false;
    }

    private void onMapClicked(LatLng latLng)
    {
        stationInfoView.setVisibility(View.GONE);
    }

    @Override
    protected void setupListeners()
    {
        // Called by the parent fragment once the map is ready.
        map.setOnMarkerClickListener(this::onMarkerClicked);
        map.setOnMapClickListener(this::onMapClicked);
    }

    /**
     * isEpa goes in the arguments, so a fragment recreated by the framework keeps it.
     */
    public static MotorStationMapFragment newInstance(boolean isEpa)
    {
        MotorStationMapFragment fragment = new MotorStationMapFragment();
        Bundle args = new Bundle();
        args.putBoolean("isEpa", isEpa);
        fragment.setArguments(args);
        return fragment;
    }
}
