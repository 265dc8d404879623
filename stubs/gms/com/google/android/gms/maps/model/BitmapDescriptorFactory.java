// Stand-in for Google Play services, which cannot be had here: only the members the app calls.
// A marker's icon is its hue alone.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {
    public static final float HUE_AZURE = 210.0f;

    public static float defaultMarker(float hue) {
        return hue;
    }
}
