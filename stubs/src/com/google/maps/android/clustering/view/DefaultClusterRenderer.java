// Stand-in for the Google Maps utility library's com.google.maps.android.clustering.view.DefaultClusterRenderer:
// one marker per item, styled by the hooks subclasses override (no grouping).
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class DefaultClusterRenderer<T extends ClusterItem> {
    private final GoogleMap map;
    private final Map<Marker, T> markers = new LinkedHashMap<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.map = map;
    }

    /** Called by the ClusterManager stand-in: replaces the markers of the last run with one per item. */
    public void render(Collection<T> items) {
        for (Marker m : markers.keySet()) m.remove();
        markers.clear();
        for (T item : items) {
            MarkerOptions options = new MarkerOptions().position(item.getPosition());
            onBeforeClusterItemRendered(item, options);
            Marker marker = map.addMarker(options);
            markers.put(marker, item);
            onClusterItemRendered(item, marker);
        }
    }

    public T getClusterItem(Marker marker) {
        return markers.get(marker);
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    protected void onClusterItemRendered(T clusterItem, Marker marker) {
    }

    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return false;
    }
}
