/*
 * Loads a vehicle's location history for a time window in the background and plays it back on a
 * Google map as a growing red track with coloured status pins. onCreate reads the vehicle name and
 * window from the launching intent and runs HistoryRecords. Its background step fills five
 * parallel lists (latitude, longitude, time, speed, status), where one index is one record, and
 * sets the start and end fields. Its main-thread step wires the play button, which calls
 * plotmarker and then animateMarker to start a Handler loop that steps the index i along the
 * lists. Picking a new "to" time in the date dialog stops playback, clears the map and runs a
 * fresh load.
 */
package com.prideria.dssd.core.ui.historytrack;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.prideria.dssd.core.R;
import com.prideria.dssd.core.preferences.SharedPrefUtil;
import com.prideria.dssd.core.provider.VehicleManager;
import com.prideria.dssd.core.ui.widgets.DateChooserDialog;
import com.prideria.dssd.core.utils.HUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryMaps extends FragmentActivity implements OnMapReadyCallback, DateChooserDialog.OnDateTimeListener {
    /**
     * Turns a chosen millisecond time into the "from" or "to" string sent with the history
     * request.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * True while playback runs. It is static, so every instance shares it, which is why onDestroy
     * and a reload reset it to false.
     */
    public static boolean playPause = false;
    LatLngBounds.Builder builder;
    public String accId;
    Boolean flags = false;
    // delay in milliseconds between playback steps
    int lapse = 1000;
    /**
     * The pin plotmarker placed last: the end pin when there are two or more records, otherwise
     * the start pin.
     */
    Marker marker;
    MarkerOptions markerOptions;
    Handler m_handler;
    Runnable m_handlerTask;
    ProgressDialog dialog;
    private final ArrayList<Marker> markers = new ArrayList<Marker>();
    Activity activity;
    ProgressBar mProgressBar;
    Button pause;
    ImageView play;
    ImageView forward;
    ImageView back;
    int t = 0;
    int step;
    SeekBar speed;
    ImageView rewind;
    GoogleMap maps;
    private ArrayList<LatLng> points;
    double lats;
    double lngs;
    double lat;
    double lng;
    Marker tempmarker1;
    Marker tempmarker2;
    Marker mrk;
    private PolylineOptions polylineOptions;
    TextView detailTextView;
    double longitude;
    private double latitude;
    public String usrId;
    LatLng LOC;
    private LatLng LOC1;
    Polyline line;
     private boolean hasHistory = false;
    double lon;
    PolylineOptions options;
    Marker[] tem;
    /**
     * latiitudes, longitudes, timeStampArray, statusArray and speedArray are parallel: entry k of
     * each describes the same record, and pin tags index into all of them.
     */
    ArrayList<Double> latiitudes;
    ArrayList<Double> longitudes;
    ArrayList<String> timeStampArray;
    ArrayList<String> statusArray;
    ArrayList<String> speedArray;
    LatLng temp1;
    LatLng temp2;
    /**
     * Built from the first and last parsed records. With a single record they are the same
     * coordinates.
     */
    LatLng startPoint;
    LatLng endPoint;
    String startTime;
    String startStatus;
    String startSpeed;
    String endTime;
    String endStatus;
    String endSpeed;
    private int count = 1;
    /**
     * Start index of the next segment playback draws. It only grows during playback, so pause and
     * resume continue from here, and a new date window sets it back to 0.
     */
    private int i = 0;
    private int j = 0;
    /**
     * Neither zoom counter is ever reset, so each screen zooms to level 15 at most once per
     * counter, even after a new window loads.
     */
    private int playbackZoomCount=0;
    private int startZoomCount=0;
    PolylineOptions lineOptions = new PolylineOptions();
    private Button fromButton;
    private Button toButton;
    public String fromDate;
    public String toDate;
    long StartDate;
    long EndDate;
    int year, month, day;
    String deviceid;
    private String vehiclename;
    private HistoryRecords history;
    public String mFromDate;
    public String mEndDate;
    public Handler handler1;
int prog=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_maps);
        // An AsyncTask instance can run only once, so a reload in onDateTimeChoose creates a new
        // HistoryRecords instead of reusing this one.
        history = new HistoryRecords();

        Intent retrieve = getIntent();
        // The "title" extra is the vehicle name. It is sent with the history request and shown in
        // every info window, and the "from" and "to" strings are sent unchanged.
        vehiclename = retrieve.getStringExtra("title");
        deviceid = retrieve.getStringExtra("deviceid");
        fromDate = retrieve.getStringExtra("from");
        toDate = retrieve.getStringExtra("to");
        back = (ImageView) findViewById(R.id.button_history);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();

            }
        });
        play = (ImageView) findViewById(R.id.button_play);
        options = new PolylineOptions();
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

        // onPreExecute shows the progress bar and onPostExecute hides it again.
        history.execute();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    /**
     * Places the start pin (tag 0) and, with more than one record, the end pin (tag size - 1),
     * then centres on the start. It runs on every press of play, so each press adds another pair
     * of pins. It also creates the markerOptions that animateMarker reuses, so it has to run
     * before playback.
     */
    private void plotmarker() {
        markerOptions = new MarkerOptions();
        // The map is fetched from the fragment here on every call, overwriting whatever onMapReady
        // stored.
        maps = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        if (hasHistory == true && latiitudes.size() != 0) {
            marker = maps.addMarker(markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin_start))
                    .position(startPoint));
            marker.setTag(0);

            maps.moveCamera(CameraUpdateFactory.newLatLng(startPoint));

            // Shows the start record whichever pin is tapped. A map keeps only one adapter, so
            // with two or more records the tag-based adapter set below replaces this one.
            maps.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                View v = null;

                @Override
                public View getInfoWindow(Marker arg0) {
                    return null;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    if (v == null) {
                        v = getLayoutInflater().inflate(R.layout.vehicle_map, null);
                    }

                    TextView info = (TextView) v.findViewById(R.id.info);
                    String address = HUtils.getAddress(HistoryMaps.this, startPoint.latitude, startPoint.longitude);
                    info.setText("Vehicle Num: " + vehiclename + "\nDate: " + startTime + "\nStatus: " + startStatus + "\nSpeed: " + startSpeed + "\nAddress: " + address);

                    return v;
                }

            });

            // startZoomCount keeps the zoom to level 15 to the first call. Later calls only move the camera.
            if(startZoomCount<1) {
                startZoomCount++;
                maps.animateCamera(CameraUpdateFactory.zoomTo(15));
            }

            if (latiitudes.size() > 1) {
                marker = maps.addMarker(markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin_end))
                        .position(endPoint));
                // The tag lets the tag-based adapter read the last record's time, status and speed
                // from the parallel lists.
                marker.setTag(latiitudes.size() - 1);
                maps.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                    View v = null;

                    @Override
                    public View getInfoWindow(Marker arg0) {
                        return null;
                    }

                    @Override
                    public View getInfoContents(Marker marker) {
                        // This adapter serves the start pin too: each pin's tag is its record's index
                        int j = (Integer) marker.getTag();
                        if (v == null) {
                            v = getLayoutInflater().inflate(R.layout.vehicle_map, null);
                        }
                        String address = HUtils.getAddress(HistoryMaps.this, latiitudes.get(j), longitudes.get(j));
                        TextView info = (TextView) v.findViewById(R.id.info);
                        info.setText("Vehicle Num: " + vehiclename + "\nDate: " + timeStampArray.get(j) + "\nStatus: " + statusArray.get(j) + "\nSpeed: " + speedArray.get(j) + "\nAddress: " + address);

                        return v;
                    }

                });

            }
        } else {
            Toast.makeText(getBaseContext(), "No History Found", Toast.LENGTH_LONG).show();
        }
    }




    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.maps = googleMap;
    }

    /**
     * Fetches and parses the history off the main thread. The GoogleMap result is always null, and
     * onPostExecute decides by hasHistory instead.
     */
    private class HistoryRecords extends AsyncTask<Void, String, GoogleMap> {

        @Override
        protected GoogleMap doInBackground(Void... value) {
            // The lists are rebuilt on each run so records from an earlier window never mix in.
            // They are written here on the worker thread and read on the main thread only after
            // onPostExecute.
            latiitudes = new ArrayList<Double>();
            polylineOptions = new PolylineOptions();
            longitudes = new ArrayList<Double>();
            timeStampArray = new ArrayList<String>();
            statusArray = new ArrayList<>();
            speedArray = new ArrayList<String>();

            try {
                // The response has to be a JSON object with "Result" and a "Data" array. Each
                // element needs LATITUDE, LONGITUDE, ORIGINATED, SPEED and Status. If one is
                // missing, a JSONException ends the loop with the earlier records kept but
                // hasHistory left unset.
                String res=VehicleManager.getHistorydata(HistoryMaps.this, vehiclename, fromDate, toDate);
                JSONObject jsonObj = new JSONObject(res);
                String result = jsonObj.getString("Result");
                // Any other Result leaves the lists empty and hasHistory unchanged.
                if (result.equals("Success")) {

                    JSONArray commArray = jsonObj.getJSONArray("Data");
                    for(int i=0;i<commArray.length();i++){
                        JSONObject jsonobject = commArray.getJSONObject(i);
                        latiitudes.add(jsonobject.getDouble("LATITUDE"));
                        longitudes.add(jsonobject.getDouble("LONGITUDE"));
                        timeStampArray.add(jsonobject .getString("ORIGINATED"));
                        speedArray.add(jsonobject.getString("SPEED"));
                        statusArray.add(jsonobject.getString("Status"));
                        lat = jsonobject.getDouble("LATITUDE");
                        lon = jsonobject.getDouble("LONGITUDE");
                    }
                    if (!latiitudes.isEmpty()) {
                        // The first record is the start and the last the end.
                        // With a single record both describe the same point.
                        temp1 = new LatLng(latiitudes.get(0), longitudes.get(0));
                        startPoint = new LatLng(latiitudes.get(0), longitudes.get(0));
                        startSpeed = speedArray.get(0);
                        startStatus = statusArray.get(0);
                        startTime = timeStampArray.get(0);
                        endPoint = new LatLng(latiitudes.get(latiitudes.size()-1), longitudes.get(longitudes.size()-1));
                        endSpeed = speedArray.get(speedArray.size()-1);
                        endStatus = statusArray.get(statusArray.size()-1);
                        endTime = timeStampArray.get(timeStampArray.size()-1);
                        // hasHistory becomes true only here, so it means a "Success" response held at
                        // least one parsed point.
                        hasHistory = true;
                    }
                }


            } catch (JSONException je) {
                je.printStackTrace();
            }
            // Always null. The parsed records reach the UI only through the shared fields.
            return null;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(GoogleMap googleMap) {
            // Runs on the main thread after doInBackground, so the lists and hasHistory are
            // complete by this point.
            mProgressBar.setVisibility(View.GONE);
            // The play listener is attached only after a load that found points, and taken off
            // by one that found none. Without it the play button does nothing.
            if (hasHistory == false) {
                Toast.makeText(getBaseContext(), "No History Found", Toast.LENGTH_LONG).show();
                play.setOnClickListener(null);
            } else {
                play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                                // Pausing does not cancel the loop. A step already scheduled with
                                // the old 1000 ms delay still draws one more segment, then
                                // reschedules itself 1,000,000 ms later.
                                if(playPause){
                                    // a very long delay effectively pauses the playback loop
                                    lapse=1000000;
                                    playPause=false;
                                    play.setImageResource(R.drawable.ic_media_play);
                                }else{
                                    // Resuming re-adds the pins and restarts the loop from the
                                    // current i. animateMarker cancels any pending step first.
                                    plotmarker();
                                    animateMarker(marker, marker.isVisible());
                                    // Although this comes after animateMarker, the first step is
                                    // only posted and runs after this click handler returns, so
                                    // the steps that follow wait 1000 ms.
                                    lapse = 1000;
                                    playPause=true;
                                    play.setImageResource(R.drawable.ic_media_pause);

                                }

                    }
                });

            }
        }
    }

    private class ProgressTask extends AsyncTask<Void,Void,Void>
    {
        @Override
        protected Void doInBackground(Void... params) {

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (hasHistory == false)
            {
                Toast.makeText(getApplicationContext(),"No History Found",Toast.LENGTH_LONG).show();
            }

        }
    }


    @Override
    public void onDateTimeChoose(final long dateTime) throws ParseException {
        if (fromButton.isSelected()) {
            fromDate = dateFormat.format(new Date(dateTime));
            fromButton.setText(fromDate);
            SharedPrefUtil.saveFromDate(HistoryMaps.this, dateTime);

        } else if (toButton.isSelected()) {
            toDate = dateFormat.format(new Date(dateTime));
            SharedPrefUtil.saveToDate(HistoryMaps.this, dateTime);
            // A window the check refuses is not loaded.
            if (!validate_date()) {
                return;
            }
            // Playback of the old window stops and the new one starts from its first point.
            stopPlaybackLoop();
            playPause = false;
            i = 0;
            // Clearing hasHistory and the map before reloading makes onPostExecute report no history
            // unless the new range returns points.
            hasHistory = false;
            maps = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
            maps.clear();
            latiitudes = new ArrayList<Double>();
            polylineOptions = new PolylineOptions();
            longitudes = new ArrayList<Double>();
            pause.setVisibility(View.GONE);
            play.setVisibility(View.VISIBLE);
            new HistoryRecords().execute();

        }

    }

    /**
     * Uses the saved millisecond values, and a value of 0 skips every check. The rules are: from
     * before to, a span of at most 24 hours, and to not later than now. For example, 10:00 to
     * 11:00 the next day is 25 hours and gets the "less than 24hr" message. It shows a toast and
     * returns false for a window it refuses.
     */
    private boolean validate_date() {
        Long fromDatePref = SharedPrefUtil.getFromDate(HistoryMaps.this);
        Long toDatePref = SharedPrefUtil.getToDate(HistoryMaps.this);

        // If either saved value is 0, the window passes without checks.
        if (fromDatePref != 0 && toDatePref != 0) {

            // Equal times fail this strict test and get the order message.
            if (fromDatePref < toDatePref) {
                // 86400000 ms is 24 × 60 × 60 × 1000, so a span of exactly 24 hours is accepted.
                if ((toDatePref - fromDatePref) <= 86400000) {
                    Calendar c = Calendar.getInstance();
                    // "Now" comes from the device clock at the moment of the check.
                    long current = c.getTimeInMillis();

                    if (toDatePref > current) {
                        Toast.makeText(getApplicationContext(), "Wrong input future date not allowed", Toast.LENGTH_LONG).show();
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

    /**
     * Each run draws the segment from point i to i + 1, moves the camera and places a status pin
     * at point i. It then reposts itself after lapse ms until the last point is drawn. A new call
     * replaces the loop of an earlier one.
     */
    public void animateMarker(final Marker marker, final boolean hideMarker) {
        // The Handler is bound to the calling thread's looper, which is the main thread when play
        // is clicked, so every step touches the map on the UI thread.
        final Handler handler = new Handler();
        // This must run before m_handler is replaced, so the pending step is removed from the
        // handler that actually holds it.
        stopPlaybackLoop();
        m_handler = handler;

        // Each call empties markers, the status pins it has placed.
        markers.clear();

        // draws one segment of the track per run and reschedules itself after lapse ms
        handler.post(m_handlerTask = new Runnable() {
            @Override
            public void run() {

                // i is only ever incremented, so a later run continues from the last drawn point.
                // Once i reaches size - 1 a run draws nothing and is not rescheduled.
                if (i < latiitudes.size() - 1) {
                    lats = latiitudes.get(i);
                    lngs = longitudes.get(i);
                    lat = latiitudes.get(i + 1);
                    lng = longitudes.get(i + 1);
                    // The camera follows the segment's end point, except when that point has the
                    // final record's coordinates. In that case the camera stays where the previous
                    // step left it.
                    if ((lat != (latiitudes.get(latiitudes.size() - 1)))
                            || (lng != (longitudes.get(longitudes.size() - 1)))) {
                        maps.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)));
                        // playbackZoomCount limits the zoom to level 15 to the first run that moves the camera.
                        if(playbackZoomCount<1) {
                            playbackZoomCount++;
                            maps.animateCamera(CameraUpdateFactory.zoomTo(15));
                        }
                    }


                    LatLng hm = new LatLng(lats, lngs);

                    // A status pin is placed only when point i differs from both the first and the
                    // last point in latitude and in longitude. A point that shares only its
                    // latitude with the start gets no pin.
                    if (hm.latitude != latiitudes.get(0) && hm.longitude != longitudes.get(0)
                            && hm.latitude != latiitudes.get(latiitudes.size() - 1)
                            && hm.longitude != longitudes.get(longitudes.size() - 1)) {
                        // MOVING gives green, DORMANT gives yellow, and any other status, STOP
                        // included, gives red.
                        int resourceId = R.drawable.ic_map_pin_red;
                        if (statusArray.get(i).equals("MOVING")) {
                            resourceId = R.drawable.ic_map_pin_green;
                        } else if (statusArray.get(i).equals("DORMANT")) {
                            resourceId = R.drawable.ic_map_pin_yellow;
                        } else if (statusArray.get(i).equals("STOP")) {
                            resourceId = R.drawable.ic_map_pin_red;
                        }

                        // This reuses plotmarker's markerOptions, so it keeps any settings that
                        // call left on it besides the position and icon set here. The tag i ties
                        // the pin to its record.
                        Marker marker = maps.addMarker(markerOptions.position(hm)
                                .icon(BitmapDescriptorFactory.fromResource(resourceId)));
                        marker.setTag(i);
                        markers.add(marker);

                        // Each new pin installs an equivalent tag-based adapter. Every adapter
                        // looks records up by tag, so the start, end and status pins all show
                        // their own record.
                        maps.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                            View v = null;

                            @Override
                            public View getInfoWindow(Marker arg0) {
                                return null;
                            }

                            @Override
                            public View getInfoContents(Marker marker) {
                                // The tapped pin's record: its tag, for the start and end pins too
                                int j = (Integer) marker.getTag();
                                if (v == null) {
                                    v = getLayoutInflater().inflate(R.layout.vehicle_map, null);
                                }

                                String address = HUtils.getAddress(HistoryMaps.this, latiitudes.get(j), longitudes.get(j));
                                TextView info = (TextView) v.findViewById(R.id.info);
                                info.setText("Vehicle Num: " + vehiclename + "\nDate: " + timeStampArray.get(j) + "\nStatus: " + statusArray.get(j) + "\nSpeed: " + speedArray.get(j) + "\nAddress: " + address);
                                return v;
                            }

                        });
                    }

                    // polylineOptions keeps every point added since the last load, gaining two per
                    // step (4 after two steps). Each call therefore adds a new polyline that
                    // traces the whole track drawn so far.
                    maps.addPolyline(polylineOptions.add(new LatLng(lats, lngs), new LatLng(lat, lng)).width(10).color(Color.RED));
                    i++;
                }

                // The listeners are attached again on every step, so the speed buttons react only
                // once playback has run.
                forward = (ImageView) findViewById(R.id.button_farword);

                forward.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Shortens the delay in 200 ms steps: 1000 → 800 → 600 → 400 → 200. It
                        // stops there, because 200 > 200 is false.
                        if (lapse > 200)
                            lapse -= 200;
                    }
                });


                rewind = (ImageView) findViewById(R.id.button_rewind);
                rewind.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Lengthens the delay by 200 ms per press, with no upper limit.
                        lapse += 200;
                    }
                });


                // This is checked after i++. With 3 points, the runs draw 0→1 and 1→2, and then i
                // = 2 ends the loop.
                if (i < latiitudes.size() - 1) {
                    handler.postDelayed(this, lapse);
                }
            }

        });

    }




    private String vehicleStatus(String speed, String portstatus) {
        String status = "";
        if (!speed.equals("0")) {
            status = "MOVING";
        } else if (speed.equals("0") && portstatus.equals("Y")) {
            status = "DORMANT";
        } else if (speed.equals("0") && portstatus.equals("N")) {
            status = "STOP";
        } else
            status = "STOP";

        return status;
    }

    private void loading() {
        Thread thread = new Thread() {

            @Override
            public void run() {
                try {
                    try {
                        sleep(3000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } finally {

                }
            }
        };

        thread.start();
    }

    private class Animate extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {


            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Playback ends with the screen, which opens again not playing.
        stopPlaybackLoop();
        // playPause is static, so without this reset a new screen would treat its first press of
        // play as a pause.
        playPause = false;
        super.onDestroy();
    }

    /** Removes the pending step of the playback loop animateMarker started, if any. */
    private void stopPlaybackLoop() {
        if (m_handler != null) {
            m_handler.removeCallbacks(m_handlerTask);
        }
    }
}
