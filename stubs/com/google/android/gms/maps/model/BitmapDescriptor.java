// Stand-in for the Google Maps Android API v2 class of the same name: names the image of a
// marker (a drawable resource id); nothing is decoded or drawn.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
