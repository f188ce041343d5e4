// Stand-in for Google Maps' com.google.android.gms.maps.model.MarkerOptions: a builder keeping its values.
package com.google.android.gms.maps.model;

/**
 * Keeps only position, icon, title, snippet, rotation, flatness and visibility; Google Maps'
 * MarkerOptions also has anchor, alpha, z-index and draggable settings, which this stub lacks.
 */
public final class MarkerOptions {
    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private String snippet;
    private float rotation;
    private boolean flat;
    private boolean visible = true;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions rotation(float rotation) {
        this.rotation = rotation;
        return this;
    }

    public MarkerOptions flat(boolean flat) {
        this.flat = flat;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public LatLng getPosition() { return position; }
    public BitmapDescriptor getIcon() { return icon; }
    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }
    public float getRotation() { return rotation; }
    public boolean isFlat() { return flat; }
    public boolean isVisible() { return visible; }

    MarkerOptions copy() {
        return new MarkerOptions().position(position).icon(icon).title(title).snippet(snippet)
                .rotation(rotation).flat(flat).visible(visible);
    }
}
