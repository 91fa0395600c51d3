// Stand-in for android-maps-extensions' OnMapReadyCallback (its Google Maps base is not served):
// receives the map once it is ready.
package com.androidmapsextensions;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
