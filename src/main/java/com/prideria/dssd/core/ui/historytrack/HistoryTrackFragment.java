/*
 * Draws a vehicle's history track on a Google map. Track data arrives through onReloadData and the
 * map through onMapReady, in either order. Each callback stores its part and draws only when the
 * other part is already there, so the track appears once both exist and is redrawn on every later
 * reload. showTrackOnMap clears the map, then adds a red line, one marker per point and a camera
 * move that fits all points.
 */
package com.prideria.dssd.core.ui.historytrack;

import android.graphics.Color;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;
import com.prideria.dssd.core.R;
import com.prideria.dssd.core.io.HistoryTrack;
import com.prideria.dssd.core.io.SoapResponse;

public class HistoryTrackFragment extends SupportMapFragment implements OnMapReadyCallback {
    GoogleMap googleMap;
    SoapResponse soapResponse;
    private String displayName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getMapAsync(this);
        // The "name" argument labels every marker; the activity fills the arguments from its
        // intent.
        displayName = getArguments().getString("name");
    }

    /**
     * Stores the response even when the map is not ready yet, so onMapReady can draw it later.
     */
    public void onReloadData(SoapResponse response){
        this.soapResponse = response;
        if(googleMap!=null) showTrackOnMap();
    }
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        if(soapResponse!=null)showTrackOnMap();

    }
    private void showTrackOnMap() {
        if (soapResponse != null) {
            if (soapResponse.vehicleInfo != null) {
                // Clearing removes earlier tracks and anything else already on this map before the
                // new track is added.
                googleMap.clear();
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                PolylineOptions polylineOptions = new PolylineOptions();
                polylineOptions.color(Color.RED);
                LatLng previousPoint = null;
                for (HistoryTrack historyTrack : soapResponse.vehicleInfo) {
                    LatLng point = new LatLng(historyTrack.Latitude, historyTrack.Longitude);
                    polylineOptions.add(point);
                    builder.include(point);
                    googleMap.addPolyline(polylineOptions);

                    BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_unnamed);
                    MarkerOptions markerOptions = new MarkerOptions();
                    // Each marker's title pairs the vehicle name with that point's speed.
                    markerOptions.title(displayName + ", Speed:" + historyTrack.Speed);
                    markerOptions.position(point);
                    // The first point has no predecessor, so its marker keeps the default
                    // rotation. Later markers turn to the heading from the previous point in
                    // degrees clockwise from north; a point due east of the previous one gives 90.
                    if (previousPoint != null) {
                        markerOptions.rotation((float) SphericalUtil.computeHeading(previousPoint, point));
                        markerOptions.flat(true);
                    }
                    markerOptions.icon(icon);
                    markerOptions.flat(true);
                    googleMap.addMarker(markerOptions);
                    previousPoint = point;
                }

                // LatLngBounds.Builder.build throws when no point was included, so the camera
                // moves only for a non-empty track. The 50 px padding keeps edge markers away from
                // the screen border.
                if(soapResponse.vehicleInfo.length>0) {
                    googleMap.addPolyline(polylineOptions);
                    LatLngBounds bounds = builder.build();
                    int padding = 50;

                    // Update the camera to the new bounds
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds,
                            padding);

                    // Finally, move the camera
                    googleMap.animateCamera(cu);
                }
            }
        }

    }


}
