// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate(c -> new CameraPosition(target, c.zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(c -> new CameraPosition(target, zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(c -> new CameraPosition(c.target, zoom, c.tilt, c.bearing));
    }

    /** Centres on the bounds; the zoom is the one that fits them in a 256 px square, padding ignored. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        double lng = (bounds.northeast.longitude - bounds.southwest.longitude + 360) % 360;
        double span = Math.max(lng, bounds.northeast.latitude - bounds.southwest.latitude);
        // A span of 360 degrees gives zoom 0 and one of 90 gives 2, with no lower bound, while
        // Google Maps keeps zoom within the map's range.
        float zoom = (float) Math.min(21, span <= 0 ? 21 : Math.log(360 / span) / Math.log(2));
        return new CameraUpdate(c -> new CameraPosition(bounds.getCenter(), zoom, 0, 0));
    }
}
