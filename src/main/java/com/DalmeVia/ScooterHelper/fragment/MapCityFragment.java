/*
 * Abstract fragment that shows stations as markers on a map for a chosen region and city.
 * onActivityCreated finds or adds a child map fragment, loads the city name sets and either asks
 * for location permission or starts locating the user. Each onResume requests the map until
 * onMapReady sets it. That callback applies the stored style, centres on a default point and
 * restores the stored cluster setting and city, which clears and redraws the markers through the
 * subclass hooks. Most methods return early while map is null. The user's location is kept in
 * myLocation, so its marker comes back whenever the markers are redrawn.
 */
package com.DalmeVia.ScooterHelper.fragment;

import app.util.AppPrefs;
import app.util.PermissionHelper;
import app.util2.LocationTracker;

import app.log.Logger;

import app.cluster.ClusterIconGenerator;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RawRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.DalmeVia.ScooterHelper.MainActivity;
import com.DalmeVia.ScooterHelper.R;
import com.DalmeVia.ScooterHelper.fragment.BaseStationListFragment.CityNameSet;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.firebase.firestore.FirebaseFirestore;
import com.kyleduo.switchbutton.SwitchButton;

import com.google.android.gms.maps.CameraUpdateFactory;

import com.androidmapsextensions.ClusteringSettings;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.SupportMapFragment;
import com.androidmapsextensions.MarkerOptions;

public abstract class MapCityFragment extends BaseFragment {


    /**
     * Child fragment under R.id.map that hosts the map; it is reused if found, otherwise created
     * in onActivityCreated.
     */
    private SupportMapFragment mapFragment;
    /**
     * Null until onMapReady receives a map; styling, camera, clustering and marker methods do
     * nothing or are not reached while it is null.
     */
    GoogleMap map;
    /**
     * 地圖縮放等級對照
     */
    private static final double[] zoomLevels = {180, 160, 144, 120, 96};
    /**
     * 地圖機器群組縮放等級
     *
     * @see MapCityFragment#zoomLevels
     */
    private static final int CLUSTER_ZOOM_LEVEL = 4;

    /**
     * 地圖預設放大倍率
     */
    private static final int DEFAULT_ZOOM = 7;
    /**
     * 取得使用者位置後的放大倍率
     */
    private static final int MY_LOCATION_ZOOM = 14;

    /**
     * Camera target used in onMapReady together with DEFAULT_ZOOM, before any location is known.
     */
    private static final LatLng defaultCenter = new LatLng(23.5, 121);
    /**
     * Null until LocationTracker reports. addMyLocationMarker skips while it is null.
     */
    private LatLng myLocation;
    private TextView cityText;
    private ImageView clusterIcon;
    private SwitchButton mapSwitch;
    MainActivity activity;
    FirebaseFirestore firestore;
    private CityNameSet allCities;
    SparseArray<CityNameSet> cityGroups;

    /**
     * Requires activity and the views from bindViews. Region keys are 0 to 4. The switch listener
     * is attached before setChecked, so a stored off state may call onMapDisabled here.
     */
    protected void initCityData() {
        allCities = new CityNameSet(activity, R.array.cities, R.array.citiesTW);
        cityGroups = new SparseArray<>();
        cityGroups.put(0, new CityNameSet(activity, R.array.citiesNorth, R.array.citiesNorthTW));
        cityGroups.put(1, new CityNameSet(activity, R.array.citiesCentral, R.array.citiesCentralTW));
        cityGroups.put(2, new CityNameSet(activity, R.array.citiesSouth, R.array.citiesSouthTW));
        cityGroups.put(3, new CityNameSet(activity, R.array.citiesEast, R.array.citiesEastTW));
        cityGroups.put(4, new CityNameSet(activity, R.array.citiesOutlyingIslands, R.array.citiesOutlyingIslandsTW));

        mapSwitch.setChecked(AppPrefs.isMapSwitchOn());
        updateClusterIcon(AppPrefs.isMapClusterEnabled());
    }

    /**
     * Bind variables to views
     *
     * @param view inflated root view
     */
    void bindViews(View view) {
        mapSwitch = view.findViewById(R.id.sb_map);
        mapSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                // Only switching off is handled; switching on does nothing in this class.
                if (!checked) {
                    AppPrefs.setMapSwitchOn(false);
                    onMapDisabled();
                }
            }
        });

        cityText = view.findViewById(R.id.txt_city);
        cityText.setOnClickListener(this::showRegionDialog);

        clusterIcon = view.findViewById(R.id.iv_cluster);
        clusterIcon.setOnClickListener(this::toggleCluster);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getMainActivity();
        if (activity == null) {
            refreshMainScreen();
            return;
        }
        // The child manager keeps the map inside this fragment. findFragmentById returns the
        // existing one after recreation, so a second map fragment is not added.
        FragmentManager fm = getChildFragmentManager();
        mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.map, mapFragment);
            // commitAllowingStateLoss does not throw if the host state was already saved; the add
            // may then be lost on restore.
            ft.commitAllowingStateLoss();
        }
        firestore = FirebaseFirestore.getInstance();
        initCityData();
        // Without fine location permission, a rationale dialog is shown first when the system asks
        // for one, or permission is requested directly. With permission granted, locating starts
        // at once.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.dialog_permission_location)
                        .setPositiveButton(R.string.btn_ok, this::requestLocationPermission)
                        .show();
            } else {
                PermissionHelper.requestLocationPermission(this);
            }
        } else {
            locateUser();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.light) {
            // Flips the stored dark mode. The icon shows bulb_off while dark. The style change
            // does nothing if the map is not ready yet.
            boolean darkMode = !AppPrefs.isMapDarkMode();
            AppPrefs.setMapDarkMode(darkMode);
            item.setIcon(ContextCompat.getDrawable(activity, darkMode ? R.drawable.ic_action_bulb_off : R.drawable.ic_action_bulb));
            applyMapStyle(darkMode ? R.raw.map_dark : R.raw.map_default);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 1001 is handled. If the first result is a denial, or there are no
        // results, the user is not located and the map stays at the default centre.
        if (requestCode == 1001) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                locateUser();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume; initMapIfNeeded returns at once once map is set.
        initMapIfNeeded();
    }

    boolean isValidLatLng(double lat, double lng) {
        // Bounds are inclusive: (90, 180) passes, (90.5, 0) fails.
        return (lat >= -90 && lat <= 90) && (lng >= -180 && lng <= 180);
    }

    private void locateUser() {
        // The tracker delivers its result to setMyLocation through the callback.
        new LocationTracker(activity, this::setMyLocation);
    }

    private void requestLocationPermission(DialogInterface dialog, int which) {
        PermissionHelper.requestLocationPermission(this);
    }

    private void setMyLocation(LatLng latLng) {
        // Stored before the null check, so if the map is not ready yet, the marker is still drawn
        // when refreshMarkers runs later; the camera is not moved in that case.
        myLocation = latLng;
        if (map == null) return;
        moveCamera(latLng, MY_LOCATION_ZOOM);
        addMyLocationMarker();
    }

    private void toggleCluster(View v) {
        // The stored flag is the source of truth: it is flipped, applied to the map (skipped if
        // map is null) and shown on the icon.
        boolean cluster = !AppPrefs.isMapClusterEnabled();
        AppPrefs.setMapClusterEnabled(cluster);
        updateClusterRendering(cluster);
        updateClusterIcon(cluster);
    }

    private void updateClusterIcon(boolean cluster) {
        clusterIcon.setImageResource(cluster ? R.drawable.ic_bubble_chart : R.drawable.ic_bubble_chart_gray);
    }

    private void showRegionDialog(View v) {
        new AlertDialog.Builder(activity)
                .setAdapter(new ArrayAdapter<>(activity, R.layout.item_text, allCities.names), this::onRegionSelected)
                .show();
    }

    private void onRegionSelected(DialogInterface dialogInterface, int region) {
        // Same indexing rule as cityGroups: a region position outside 0 to 4 gives null here.
        showCityDialog(cityGroups.get(region).names, region);
    }

    private void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Leaving map null lets the next onResume call getExtendedMapAsync again.
        if (map == null) {
            return;
        }

        applyMapStyle(AppPrefs.isMapDarkMode() ? R.raw.map_dark : R.raw.map_default);
        // The default centre is set first; setMyLocation later moves the camera to the user with
        // zoom 14.
        moveCamera(defaultCenter, DEFAULT_ZOOM);

        restoreCitySelection();
    }

    /**
     * 帶入城市陣列與選到的縣市，再跳出對話方塊
     *
     * @param cities 城市名稱陣列
     * @param region 城市類地理行政區域種類
     */
    private void showCityDialog(String[] cities, int region) {
        new AlertDialog.Builder(activity)
                .setAdapter(new ArrayAdapter<>(activity, R.layout.item_text, cities), (dialog, which) -> onCitySelected(region, dialog, which))
                .show();
    }

    /**
     * 地圖相機移動到指定座標
     *
     * @param latLng 指定地圖座標
     * @param zoom   縮放等級
     */
    private void moveCamera(LatLng latLng, int zoom) {
        // The my-location layer is rechecked on every camera move, so it turns on once permission
        // has been granted.
        map.setMyLocationEnabled(ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        // The camera jumps to the point, then zooms over 500 ms; for example, setMyLocation zooms
        // to 14 and onMapReady to 7.
        map.animateCamera(CameraUpdateFactory.zoomTo(zoom), 500, null);
    }

    /**
     * 設定地圖樣式
     *
     * @param styleId {@link R.raw#map_default}或{@link R.raw#map_dark}
     */
    private void applyMapStyle(@RawRes int styleId) {
        // Before the map is ready there is nothing to style; onMapReady applies the stored choice.
        if (map == null) return;
        try {
            map.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(activity, styleId));
        } catch (Resources.NotFoundException e) {
            Logger.error(e, "Can't find map style");
        }
    }

    /**
     * Add the location marker representing the user in the map
     */
    private void addMyLocationMarker() {
        // getString needs the fragment to be attached, so nothing is added when detached or before
        // a location is known.
        if (myLocation == null || !isAdded()) {
            return;
        }
        MarkerOptions options = new MarkerOptions();
        options.position(myLocation);
        options.title(getString(R.string.marker_my_location));
        map.addMarker(options);
    }

    /**
     * Restore the stored city selection and cluster setting
     */
    private void restoreCitySelection() {
        // Clustering is set before the markers are redrawn, so they are added under the stored
        // setting.
        updateClusterRendering(AppPrefs.isMapClusterEnabled());
        int region = AppPrefs.getMapRegion();
        int city = AppPrefs.getMapCity();
        // The label comes from names and the markers from namesTw at the same city index, relying
        // on the two arrays being parallel.
        setCityLabel(cityGroups.get(region).names, city);
        refreshMarkers(cityGroups.get(region).namesTw, city);
    }

    private void initMapIfNeeded() {
        if (map != null) {
            return;
        }
        // The result arrives in onMapReady.
        mapFragment.getExtendedMapAsync(this::onMapReady);
    }

    private void onCitySelected(int region, DialogInterface dialog, int which) {
        // The label and markers change right away, before the stored pair is updated.
        setCityLabel(cityGroups.get(region).names, which);
        refreshMarkers(cityGroups.get(region).namesTw, which);
        // The region is stored with its city, so dismissing the city dialog keeps the old pair.
        AppPrefs.setMapRegion(region);
        AppPrefs.setMapCity(which);
    }

    private void setCityLabel(String[] cities, int city) {
        // The city index must be within the region's array, or an ArrayIndexOutOfBoundsException
        // is thrown.
        cityText.setText(cities[city]);
    }

    /**
     * Enable the cluster provider if needed
     */
    private void updateClusterRendering(boolean enabled) {
        if (map == null) {
            return;
        }
        ClusteringSettings renderer = new ClusteringSettings();
        // Markers are added dynamically in both modes. Only the enabled path sets the icon
        // provider and a size of 96; the other path turns clustering off.
        renderer.addMarkersDynamically(true);
        if (enabled) {
            renderer.clusterOptionsProvider(new ClusterIconGenerator(activity, getResources()));
            renderer.clusterSize(zoomLevels[CLUSTER_ZOOM_LEVEL]);
        } else {
            renderer.enabled(false);
        }
        map.setClustering(renderer);
    }

    /**
     * Clear the map and draw the markers of the chosen city again
     */
    private void refreshMarkers(String[] namesTW, int city) {
        if (map == null) {
            return;
        }
        // clear also removes the user's marker, which addMyLocationMarker adds again below.
        map.clear();

        // Chosen by simple class name: only a class named GasStationMapFragment gets cluster
        // markers with the stored station type; every other subclass gets plain markers.
        if (getClass().getSimpleName().equals(GasStationMapFragment.class.getSimpleName())) {
            int stationType = AppPrefs.getGasStationType();
            addClusterMarkers(namesTW, city, stationType);
        } else {
            addPlainMarkers(namesTW, city);
        }

        addMyLocationMarker();
        // getInfoWindow returns null, so the default frame wraps getInfoContents. Clusters and
        // null markers return null contents. A marker titled with the my-location string gets a
        // person icon.
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoContents(Marker marker) {
                if (marker == null || marker.isCluster()) {
                    return null;
                }
                View view = activity.getLayoutInflater()
                        .inflate(R.layout.view_map_marker, null, false);
                String title = marker.getTitle();
                TextView tvTitle = view.findViewById(R.id.txt_title);
                tvTitle.setText(title);
                if (title.equals(getString(R.string.marker_my_location))) {
                    tvTitle.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(activity, R.drawable.ic_round_person), null, null, null);
                }
                return view;
            }

            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }
        });

        // Called after every redraw, once the markers and the info window adapter are in place.
        setupListeners();

    }

    /**
     * Add markers without clustering
     * @param namesTW CHT names of the given city
     * @param city city index of {@link #cityGroups}
     */
    protected abstract void addPlainMarkers(String[] namesTW, int city);

    /**
     * Add clustering markers to the map
     */
    protected abstract void addClusterMarkers(String[] namesTW, int city, int stationType);

    /**
     * Called at the end of each refreshMarkers on a ready map.
     */
    protected abstract void setupListeners();

    /**
     * Called after the map switch is turned off and the stored flag is cleared.
     */
    protected abstract void onMapDisabled();

}
