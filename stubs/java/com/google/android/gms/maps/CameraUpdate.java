// Stand-in for Google Maps' CameraUpdate (play-services-maps is not served): a change of the camera,
// applied to the position the map stand-in keeps.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    private final java.util.function.UnaryOperator<CameraPosition> change;

    CameraUpdate(java.util.function.UnaryOperator<CameraPosition> change) {
        this.change = change;
    }

    /** Used by the map stand-in to move its camera. */
    public CameraPosition applyTo(CameraPosition position) {
        return change.apply(position);
    }
}
