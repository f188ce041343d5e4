// Stand-in for the Google Maps utility library's com.google.maps.android.clustering.ClusterManager: keeps the
// items and has its renderer put one marker per item on the map (no grouping).
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.List;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraChangeListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

    public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> {
        void onClusterItemInfoWindowClick(T item);
    }

    private final List<T> items = new ArrayList<>();
    private DefaultClusterRenderer<T> renderer;
    private OnClusterItemInfoWindowClickListener<T> itemInfoWindowClick;

    public ClusterManager(Context context, GoogleMap map) {
        renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public void addItem(T item) { items.add(item); }
    public void clearItems() { items.clear(); }

    public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> l) {
        itemInfoWindowClick = l;
    }

    /** Replaces the markers of the last run with one marker per item. */
    public void cluster() {
        renderer.render(items);
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        // markers here do not depend on the zoom, so there is nothing to redo
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        T item = renderer.getClusterItem(marker);
        if (item != null && itemInfoWindowClick != null) itemInfoWindowClick.onClusterItemInfoWindowClick(item);
    }
}
