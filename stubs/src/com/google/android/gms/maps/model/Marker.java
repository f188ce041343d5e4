// Stand-in for Google Maps' com.google.android.gms.maps.model.Marker: a pin on a GoogleMap stand-in.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final MarkerOptions o;
    private final List<Marker> owner;
    private Object tag;

    /** Made by GoogleMap.addMarker; keeps a copy of the options. */
    public Marker(MarkerOptions options, List<Marker> owner) {
        this.o = options.copy();
        this.owner = owner;
    }

    public LatLng getPosition() { return o.getPosition(); }
    public String getTitle() { return o.getTitle(); }
    public String getSnippet() { return o.getSnippet(); }
    public float getRotation() { return o.getRotation(); }
    public boolean isVisible() { return o.isVisible(); }
    public void setPosition(LatLng p) { o.position(p); }
    public void setRotation(float r) { o.rotation(r); }
    public void setVisible(boolean v) { o.visible(v); }
    public void setIcon(BitmapDescriptor icon) { o.icon(icon); }
    public void setTag(Object tag) { this.tag = tag; }
    public Object getTag() { return tag; }

    /** Stand-in only (for tests): the marker's current options, e.g. its icon. */
    public MarkerOptions getOptions() { return o; }

    public void remove() {
        owner.remove(this);
    }
}
