// Stand-in for android-maps-utils' com.google.maps.android.clustering.ClusterItem (served, but it
// needs the real Play services maps classes): an item placed on the map by ClusterManager.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();
}
