// Stand-in for android-maps-extensions' SupportMapFragment (Google Maps is not served): a fragment
// with an empty view that hands its one GoogleMap stand-in to getExtendedMapAsync at once.
package com.androidmapsextensions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void getExtendedMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }
}
