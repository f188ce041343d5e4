// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate: a change a GoogleMap applies to its camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.function.UnaryOperator;

public final class CameraUpdate {
    final UnaryOperator<CameraPosition> change;

    CameraUpdate(UnaryOperator<CameraPosition> change) {
        this.change = change;
    }
}
