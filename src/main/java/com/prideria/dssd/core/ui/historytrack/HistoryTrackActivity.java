/*
 * Shows a vehicle's recorded track for a chosen time window. The activity hosts a
 * HistoryTrackFragment in the map container and lets the user pick a from date and a to date with
 * two buttons that share one date dialog. Each chosen instant is kept both as a formatted string
 * and in SharedPrefUtil. A refresh sends a SOAP request for that window through the shared Volley
 * queue, and the response is handed to the fragment to draw. Date validation reads the stored
 * preference values, so a to date is saved before it is checked.
 */
package com.prideria.dssd.core.ui.historytrack;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.prideria.dssd.core.utils.ApiEndPoint;
import com.prideria.dssd.core.R;
import com.prideria.dssd.core.http.SoapPacketBuilder;
import com.prideria.dssd.core.io.SoapResponse;
import com.prideria.dssd.core.preferences.SharedPrefUtil;
import com.prideria.dssd.core.ui.base.BaseVehicleDetail;
import com.prideria.dssd.core.ui.widgets.DateChooserDialog;
import com.prideria.dssd.core.utils.UIUtils;
import com.prideria.dssd.core.volleyhook.MySingletonQueue;
import com.prideria.dssd.core.volleyhook.SoapGsonRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class HistoryTrackActivity extends BaseVehicleDetail implements View.OnClickListener, OnMapReadyCallback, DateChooserDialog.OnDateTimeListener, Response.Listener<SoapResponse>, Response.ErrorListener {
    /**
     * Formats picked instants in the device's default time zone, both for the button labels and
     * for the request; it is static and shared, and SimpleDateFormat holds mutable state, so it is
     * used here only from UI callbacks.
     */
    public final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private Button fromButton, toButton;
    private SoapGsonRequest request;
    /**
     * Window bounds as formatted strings; each stays null until the user picks it, and refreshData
     * sends them as they are.
     */
    private String fromDate, toDate;
    /**
     * Kept so onResponse can forward data to the fragment without looking it up again.
     */
    HistoryTrackFragment historyTrackFragment = null;
    String vehiclename = null;
    private String accId;
    private String usrId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_track);
        historyTrackFragment = new HistoryTrackFragment();
        historyTrackFragment.setArguments(intentToFragmentArguments(getIntent()));
        // commitNow adds the fragment synchronously, so the findFragmentById lookup below already
        // finds it in R.id.map.
        getSupportFragmentManager().beginTransaction().add(R.id.map, historyTrackFragment).commitNow();
        accId = SharedPrefUtil.getAccountId(this);
        fromButton=(Button)findViewById(R.id.from_date_btn);
        toButton=(Button)findViewById(R.id.to_date_btn);
        fromButton.setOnClickListener(this);
        toButton.setOnClickListener(this);
        // The activity registers for the same map as the fragment, so its own onMapReady also
        // runs.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(mDisplayName+"- History");
        // Moves the swipe-refresh indicator below the action bar and starts with it hidden; no
        // request is sent at this point.
        updateSwipeRefreshProgressBarTop(UIUtils.calculateActionBarSize(HistoryTrackActivity.this));
        onRefreshingStateChanged(false);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closes the screen rather than navigating to a parent activity.
        finish();
        return super.onSupportNavigateUp();
    }
    @Override
    protected boolean isShowRefreshMenuItem() {
        return true;
    }
    @Override
    protected void refreshData() {
        super.refreshData();
        // Only one history request is live at a time: a pending one is cancelled before a new one
        // is queued, so a late answer for an older window is not delivered.
        if (request != null) {
            request.cancel();
        }
        this.onRefreshingStateChanged(true);
        request = new SoapGsonRequest(ApiEndPoint.URL_HURO,
                SoapPacketBuilder.buildHeader(),
                SoapPacketBuilder.WS_GetHistoryTrackDataSoapMsg(accId, SharedPrefUtil.getUserId(HistoryTrackActivity.this),
                        SharedPrefUtil.getPartnerId(HistoryTrackActivity.this),
                        SharedPrefUtil.getDeviceId(HistoryTrackActivity.this),
                        fromDate,toDate,
                        SharedPrefUtil.getApiId(HistoryTrackActivity.this)), this, this);

        System.out.println("from date"+fromDate+"to dtae "+ toDate);
        MySingletonQueue.getInstance(this).addToRequestQueue(request);
    }

    @Override
    public void onClick(View view) {
        // The selection marks which button opened the dialog; onDateTimeChoose reads it to decide
        // whether the picked value is a from date or a to date.
        fromButton.setSelected(false);
        toButton.setSelected(false);
        view.setSelected(true);
        if (view.getId() == R.id.from_date_btn)
            showDateTime();
        else if (R.id.to_date_btn == view.getId())
            showDateTime();

    }


    private void showDateTime(){
        DateChooserDialog newFragment = new DateChooserDialog();
        newFragment.setDateTimeListener(this);
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    @Override
    public void onDateTimeChoose(long dateTime) throws ParseException {

        // The from date is stored without a check; only a to date pick goes through validate_date,
        // which compares both stored values.
        if (fromButton.isSelected()) {
            fromDate = dateFormat.format(new Date(dateTime));
            fromButton.setText("From Date\n"+fromDate);
            SharedPrefUtil.saveFromDate(this, dateTime);
        } else if (toButton.isSelected()) {
            // A to-date the check refuses gives way to the one chosen before.
            String previous = toDate;
            long previousMillis = SharedPrefUtil.getToDate(this);
            toDate = dateFormat.format(new Date(dateTime));
            // Saved before the check because validate_date reads the to date from preferences, not
            // from toDate.
            SharedPrefUtil.saveToDate(this, dateTime);
            if (!validate_date()) {
                toDate = previous;
                SharedPrefUtil.saveToDate(this, previousMillis);
            }
        }
    }

    /**
     * Returns true while either stored value is still 0, so nothing is checked until both dates
     * exist. Otherwise from must be strictly before to, the span must be at most 86400000 ms (24
     * hours), and to must not be later than now. Example: from at 10:00 and to at 09:00 the next
     * day spans 23 hours and passes; to at 11:00 spans 25 hours, so the method shows a toast and
     * returns false. The to button's text changes only when the check passes.
     */
    private boolean validate_date() {
        Long fromDatePref = SharedPrefUtil.getFromDate(this);
        Long toDatePref = SharedPrefUtil.getToDate(this);
        if (fromDatePref != 0 && toDatePref != 0) {
            if (fromDatePref < toDatePref) {
                if (toDatePref - fromDatePref <= 86400000) {
                    Calendar c = Calendar.getInstance();
                    long current = c.getTimeInMillis();

                    if (toDatePref <= current) {
                        toButton.setText("To Date " + "\n" + toDate);
                    } else {
                        Toast.makeText(getApplicationContext(), "wrong input future date not allowed", Toast.LENGTH_LONG).show();
                        return false;
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Wrong input give less than 24hr", Toast.LENGTH_LONG).show();
                    return false;
                }
            } else {
                Toast.makeText(getApplicationContext(), "Wrong input TO DATE should less than FROM DATE", Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Stops the refresh indicator so the user can try again from the refresh item.
        this.onRefreshingStateChanged(false);
        UIUtils.showToast(getApplicationContext(), "Refresh Again");
    }

    @Override
    public void onResponse(SoapResponse response) {
        this.onRefreshingStateChanged(false);
        // The fragment keeps the response and draws it once its map is ready.
        if(historyTrackFragment!=null)
            historyTrackFragment.onReloadData(response);

    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Starts the camera at zoom 2 over fixed coordinates and draws a fixed geodesic line
        // through four points; the fragment's showTrackOnMap clears the map before it draws a
        // track.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(-18.142, 178.431), 2.0F));
        map.addPolyline(new PolylineOptions().geodesic(true)
                .add(new LatLng(-33.866, 151.195))  // Sydney
                .add(new LatLng(-18.142, 178.431))  // Fiji
                .add(new LatLng(21.291, -157.821))  // Hawaii
                .add(new LatLng(37.423, -122.091))  // Mountain View
        );
    }
}
