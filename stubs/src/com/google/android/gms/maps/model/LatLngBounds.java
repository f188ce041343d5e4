// Stand-in for Google Maps' com.google.android.gms.maps.model.LatLngBounds (and its Builder).
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    /**
     * Nothing checks that the southwest latitude is at most the northeast one, where Google Maps
     * throws IllegalArgumentException.
     */
    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public LatLng getCenter() {
        double w = southwest.longitude, e = northeast.longitude;
        if (e < w) e += 360;
        return new LatLng((southwest.latitude + northeast.latitude) / 2, (w + e) / 2);
    }

    public static final class Builder {
        private double south = Double.POSITIVE_INFINITY, north = Double.NEGATIVE_INFINITY;
        private double west = Double.NaN, east = Double.NaN;

        public Builder include(LatLng p) {
            south = Math.min(south, p.latitude);
            north = Math.max(north, p.latitude);
            double lng = p.longitude;
            if (Double.isNaN(west)) {
                west = east = lng;
            } else if (!contains(lng)) {
                // widen on the side that needs less extension
                if (((west - lng + 360) % 360) < ((lng - east + 360) % 360)) west = lng;
                else east = lng;
            }
            return this;
        }

        private boolean contains(double lng) {
            return west <= east ? west <= lng && lng <= east : west <= lng || lng <= east;
        }

        public LatLngBounds build() {
            if (Double.isNaN(west)) throw new IllegalStateException("no included points");
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
