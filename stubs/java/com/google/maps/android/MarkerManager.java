// Stand-in for android-maps-utils' com.google.maps.android.MarkerManager (served, but it needs the
// real Play services maps classes): the info window adapter ClusterManager gives the map. No
// marker brings its own window, so the map's default one (the marker's title) is used.
package com.google.maps.android;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class MarkerManager implements GoogleMap.InfoWindowAdapter {

    public MarkerManager(GoogleMap map) {
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
