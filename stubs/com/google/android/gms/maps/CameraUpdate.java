// Stand-in for the Google Maps Android API v2 class of the same name: holds the camera move it
// describes (a target with zoom, or bounds) so a test can read it back.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    /** The point the camera centres on: the given target, else the centre of the bounds. */
    public LatLng getTarget() {
        return target != null ? target : bounds.getCenter();
    }

    public float getZoom() {
        return zoom;
    }

    /** The bounds to show, or null for a target-and-zoom update. */
    public LatLngBounds getBounds() {
        return bounds;
    }
}
