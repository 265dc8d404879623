// Stand-in for Google Play services, which cannot be had here: only the members the app calls.
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker {
    public final LatLng position;
    public final String title;
    final List<Marker> map;

    public Marker(MarkerOptions options, List<Marker> map) {
        position = options.position;
        title = options.title;
        this.map = map;
    }

    public void remove() {
        map.remove(this);
    }
}
