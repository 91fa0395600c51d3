/*
 * Abstract base for a fragment that lists stations for one chosen city through a Firestore
 * recycler adapter. The selected region and city are read from AppPrefs on start. They change
 * through a two-step dialog that asks for a region, then a city in that region, and only then
 * updates the indices, calls the subclass's refreshList and stores the pair. The adapter listens
 * for Firestore changes between onStart and onStop. Turning the map switch on is stored and handed
 * to onMapEnabled.
 */
package com.DalmeVia.ScooterHelper.fragment;

import app.util.AppPrefs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.ArrayRes;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.DalmeVia.ScooterHelper.MainActivity;
import com.DalmeVia.ScooterHelper.R;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.google.firebase.firestore.FirebaseFirestore;
import com.kyleduo.switchbutton.SwitchButton;

public abstract class BaseStationListFragment extends BaseFragment {


    /**
     * Null when onActivityCreated returned early because no MainActivity was found; the dialogs
     * use it as their context.
     */
    protected MainActivity activity;
    /**
     * Can be null in onStart and onStop, for example before any subclass has assigned it, hence
     * the null checks there.
     */
    protected FirestoreRecyclerAdapter adapter;
    protected FirebaseFirestore firestore;
    RecyclerView cityList;
    SwitchButton mapSwitch;
    TextView cityText;

    protected CityNameSet allCities;
    /**
     * Keys 0 to 4, one per region. The position picked in the region dialog is used directly as
     * the key, so entry i of allCities.names must match group i.
     */
    protected SparseArray<CityNameSet> cityGroups;
    protected int regionIndex, cityIndex;

    /**
     * Class for storing a set of city names
     */
    static class CityNameSet {
        /**
         * Parallel arrays loaded from two array resources: the same index in names and namesTw
         * refers to the same city.
         */
        String[] names, namesTw;

        public CityNameSet(Activity activity, @ArrayRes int cityId, @ArrayRes int cityIdTw) {
            this.names = activity.getResources().getStringArray(cityId);
            this.namesTw = activity.getResources().getStringArray(cityIdTw);
        }
    }

    /**
     * Bind variables to views
     *
     * @param view inflated root view
     */
    void bindViews(View view) {
        cityList = view.findViewById(R.id.recycler_view);

        mapSwitch = view.findViewById(R.id.sb_map);
        // Only switching on is handled here; switching off changes neither the stored flag nor
        // calls anything.
        mapSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                AppPrefs.setMapSwitchOn(true);
                onMapEnabled();
            }
        });

        cityText = view.findViewById(R.id.txt_city);
        cityText.setOnClickListener(this::showRegionDialog);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getMainActivity();
        // Without a MainActivity the main screen is refreshed and none of the fields below are set
        // up.
        if (activity == null) {
            refreshMainScreen();
            return;
        }
        firestore = FirebaseFirestore.getInstance();
        regionIndex = AppPrefs.getMapRegion();
        cityIndex = AppPrefs.getMapCity();

        allCities = new CityNameSet(activity, R.array.cities, R.array.citiesTW);
        cityGroups = new SparseArray<>();
        cityGroups.put(0, new CityNameSet(activity, R.array.citiesNorth, R.array.citiesNorthTW));
        cityGroups.put(1, new CityNameSet(activity, R.array.citiesCentral, R.array.citiesCentralTW));
        cityGroups.put(2, new CityNameSet(activity, R.array.citiesSouth, R.array.citiesSouthTW));
        cityGroups.put(3, new CityNameSet(activity, R.array.citiesEast, R.array.citiesEastTW));
        cityGroups.put(4, new CityNameSet(activity, R.array.citiesOutlyingIslands, R.array.citiesOutlyingIslandsTW));

        // Needs bindViews to have run first. The listener is already attached, so a stored value
        // of on may reach onMapEnabled here.
        mapSwitch.setChecked(AppPrefs.isMapSwitchOn());

        // Uses the regionIndex and cityIndex just read from AppPrefs.
        refreshList();

    }

    @Override
    public void onStart() {
        super.onStart();
        if (adapter != null) {
            adapter.startListening();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter != null) {
            adapter.stopListening();
        }
    }

    private void showRegionDialog(View v) {
        new AlertDialog.Builder(activity)
                .setAdapter(new ArrayAdapter<>(activity, R.layout.item_text, allCities.names), this::onRegionPicked)
                .show();

    }

    private void onRegionPicked(DialogInterface dialogInterface, int region) {
        // regionIndex and the stored region change only once a city of this region is picked, so
        // dismissing the city dialog keeps the old region and city together.
        showCityDialog(region);
    }

    private void showCityDialog(int region) {
        new AlertDialog.Builder(activity)
                .setAdapter(new ArrayAdapter<>(activity, R.layout.item_text, cityGroups.get(region).names), (dialog, which) -> onCityPicked(region, dialog, which))
                .show();
    }

    private void onCityPicked(int region, DialogInterface dialogInterface, int city) {
        // Set before refreshList so the list uses the new region and city.
        regionIndex = region;
        cityIndex = city;
        refreshList();
        AppPrefs.setMapRegion(region);
        AppPrefs.setMapCity(city);
    }

    abstract void onMapEnabled();

    abstract void refreshList();
}
