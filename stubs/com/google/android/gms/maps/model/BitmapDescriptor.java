// Stand-in for the Google Maps Android API v2 class of the same name: the image of a marker;
// nothing is decoded or drawn.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
