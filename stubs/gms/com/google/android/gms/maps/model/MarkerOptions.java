// Stand-in for Google Play services, which cannot be had here: only the members the app calls.
package com.google.android.gms.maps.model;

public class MarkerOptions {
    LatLng position;
    String title;
    float hue;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(float hue) {
        this.hue = hue;
        return this;
    }
}
