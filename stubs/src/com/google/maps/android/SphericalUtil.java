// Stand-in for the Google Maps utility library's com.google.maps.android.SphericalUtil (spherical geometry).
package com.google.maps.android;

import com.google.android.gms.maps.model.LatLng;

public final class SphericalUtil {
    private SphericalUtil() {
    }

    /** Initial great-circle bearing from one point to another, in degrees clockwise from north (-180..180). */
    public static double computeHeading(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude), lat2 = Math.toRadians(to.latitude);
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        return Math.toDegrees(Math.atan2(y, x));
    }
}
