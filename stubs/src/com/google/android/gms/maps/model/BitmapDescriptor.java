// Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor: remembers its source.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    /** Stand-in only (for tests): the drawable resource it was made from. */
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    public String toString() {
        return "BitmapDescriptor(resource " + resourceId + ")";
    }
}
