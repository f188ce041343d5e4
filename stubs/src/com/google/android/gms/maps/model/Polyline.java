// Stand-in for Google Maps' com.google.android.gms.maps.model.Polyline: a line on a GoogleMap stand-in.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points;
    private final float width;
    private final int color;
    private final List<Polyline> owner;

    /** Made by GoogleMap.addPolyline; copies the points the options hold at that moment. */
    public Polyline(PolylineOptions o, List<Polyline> owner) {
        points = new ArrayList<>(o.getPoints());
        width = o.getWidth();
        color = o.getColor();
        this.owner = owner;
    }

    public List<LatLng> getPoints() { return points; }
    public float getWidth() { return width; }
    public int getColor() { return color; }

    public void remove() {
        owner.remove(this);
    }
}
