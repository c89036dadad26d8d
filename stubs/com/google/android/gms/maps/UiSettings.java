// Stand-in for the Google Maps Android API v2 class of the same name: takes the settings and draws no controls.
package com.google.android.gms.maps;

public class UiSettings {

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
