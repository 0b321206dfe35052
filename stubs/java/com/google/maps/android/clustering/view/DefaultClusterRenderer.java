// Stand-in for android-maps-utils' com.google.maps.android.clustering.view.DefaultClusterRenderer
// (served, but it needs the real Play services maps classes). render() draws a cluster as one
// marker when shouldRenderAsCluster says so, else one marker per item; subclasses fill in each
// marker's options first.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.List;

public class DefaultClusterRenderer<T extends ClusterItem> {
    private final GoogleMap map;

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.map = map;
    }

    // Adds the cluster's markers to the map and returns them.
    public List<Marker> render(Cluster<T> cluster) {
        List<Marker> markers = new ArrayList<Marker>();
        if (shouldRenderAsCluster(cluster)) {
            MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
            onBeforeClusterRendered(cluster, options);
            markers.add(map.addMarker(options));
        } else {
            for (T item : cluster.getItems()) {
                MarkerOptions options = new MarkerOptions().position(item.getPosition());
                onBeforeClusterItemRendered(item, options);
                markers.add(map.addMarker(options));
            }
        }
        return markers;
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    /**
     * Does nothing here, while the real renderer gives a cluster marker a round icon showing its
     * item count.
     */
    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
    }

    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() > 4;
    }
}
