// Stand-in for the Google Maps Android API v2 class of the same name: makes BitmapDescriptor
// stand-ins; the resource is not read.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
