/*
 * Downloads a vehicle's location history between two timestamps in one-hour windows on a
 * background task, then replays it on a Google map as an animated path. The loading task walks
 * from the "from" time towards the "to" time, fetching each window through VehicleManager and
 * publishing its points as a VehicleHistoryHolder. Non-empty windows are appended in time order to
 * historyDataArray. The play button starts a Handler runnable that, every lapse milliseconds,
 * draws one segment and a status-coloured pin, advancing i within the chunk at chunkIndex. Several
 * fields are static and outlive the instance, so the back button, the back key and onDestroy reset
 * them.
 */
package com.prideria.dssd.core.ui.historytrack;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.prideria.dssd.core.R;
import com.prideria.dssd.core.provider.VehicleManager;
import com.prideria.dssd.core.ui.home.HistorySingleActivity;
import com.prideria.dssd.core.utils.HUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncHistoryMaps extends FragmentActivity implements OnMapReadyCallback {
    /**
     * Date cursors for the current request window, written only by the loading task; both ends
     * move forward by sampleTime on each pass of its loop.
     */
    public static String strFromDate, strToDate;
    public static Date dateFromDate, dateToDate;
    public static Calendar calFromDate, calToDate;
    /**
     * Length of each request window, so with 60 a 24-hour range is fetched as 24 separate
     * requests.
     */
    public static int sampleTime = 60;// minutes per interval
    /**
     * Number stored as the identifier of each window's holder; set back to 0 at the start of each
     * load.
     */
    public static int ident = 0;
    /**
     * Index into historyDataArray of the chunk being replayed.
     */
    public static int chunkIndex = 0;
    /**
     * True while playback is running; the play button flips it.
     */
    public static boolean playPause;
    public String vehiclename;
    public String deviceid;
    public String fromDate;
    public String toDate;
    public String devassetid;
    /**
     * Delay in milliseconds between playback ticks; mlapse keeps the running delay while paused.
     * Forward lowers it in 200 ms steps but only while it is above 200, so 600 goes to 400 and
     * then to 200 and stops there; rewind raises it with no upper bound.
     */
    int lapse = 600, mlapse = lapse;
    ImageView play, back, forward, rewind;
    /**
     * lats/lngs hold the start of the segment drawn in the current tick and lat/lng its end.
     */
    double lat, lng, lats, lngs;
    GoogleMap maps;
    /**
     * Set by each window whose response carries "result"; the value left by the latest such window
     * is what onPostExecute and plotmarker check.
     */
    private boolean historyFound = false;
    /**
     * Holds only windows that returned points, in time order; set to null on leaving and recreated
     * by onProgressUpdate if needed.
     */
    private ArrayList<VehicleHistoryHolder> historyDataArray =
            new ArrayList<VehicleHistoryHolder>();
    private Runnable myRunnable;
    /**
     * The two zoom counters make each zoom happen once per instance; i is the point index within
     * the current chunk.
     */
    private int startZoomCount = 0, playbackZoomCount = 0, i = 0;
    /**
     * Cleared at the start of every tick, so it holds at most the single pin added in that tick.
     */
    private final ArrayList<Marker> markers = new ArrayList<Marker>();
    ProgressDialog barProgressDialog;
    MarkerOptions markerOptions;
    public PolylineOptions polylineOptions;
    private HistoryRecords history;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_maps);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent retrieve = getIntent();
        vehiclename = retrieve.getStringExtra("title");
        deviceid = retrieve.getStringExtra("deviceid");
        // Both strings must match "yyyy-MM-dd HH:mm:ss", the pattern the loading task parses them
        // with.
        fromDate = retrieve.getStringExtra("from");
        toDate = retrieve.getStringExtra("to");
        // The asset id is the value sent with each history request.
        devassetid = retrieve.getStringExtra("assetid");

        // This on-screen back button only finishes the screen, unlike the back key, which also
        // starts HistorySingleActivity.
        back = (ImageView) findViewById(R.id.button_history);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // chunkIndex is static and would otherwise carry over into the next opening of this screen.
                // Both counters are reset so playback starts again from the first point.
                chunkIndex = 0;
                i = 0;
                if (myRunnable != null) {
                    handler.removeCallbacks(myRunnable);
                    // Clearing every pending callback also drops any tick already queued, so no
                    // drawing runs after finish().
                    handler.removeCallbacksAndMessages(null);
                }
                historyDataArray = null;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                finish();
            }
        });

        play = (ImageView) findViewById(R.id.button_play);
        // Shown in onPreExecute and dismissed as soon as the first window arrives.
        barProgressDialog = new ProgressDialog(this);

        barProgressDialog.setMessage("Download in progress ...");
        barProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // Loading starts at once; the map itself is looked up later, in plotmarker, when play is
        // first pressed.
        history = new HistoryRecords();
        history.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the menu has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // plotmarker also assigns this field from the map fragment, and that assignment is what
        // playback draws on.
        maps = map;
    }

    // load the history data correspond to the time interval
    public VehicleHistoryHolder getHistoryData(int x, String localfromdate, String localtodate) {

        VehicleHistoryHolder vehicleHistoryHolders = new VehicleHistoryHolder();
        vehicleHistoryHolders.latitude = new ArrayList<Double>();
        vehicleHistoryHolders.longitude = new ArrayList<Double>();
        vehicleHistoryHolders.speed = new ArrayList<String>();
        vehicleHistoryHolders.timeStamp = new ArrayList<String>();
        vehicleHistoryHolders.status = new ArrayList<String>();
        vehicleHistoryHolders.identifier = x;
        vehicleHistoryHolders.mylocation = new ArrayList<String>();
        try {
            String res = VehicleManager.getGuruHistorydata(this, devassetid, localfromdate, localtodate);
            JSONObject jsonObj = new JSONObject(res);
            // When "result" is absent, an empty holder is returned and historyFound keeps its earlier
            // value.
            if (!jsonObj.isNull("result")) {
                if (jsonObj.getString("result").equals("success")) {
                    JSONArray location = jsonObj.getJSONArray("data");

                    // This loop's i is local and does not touch the playback index field of the
                    // same name.
                    for (int i = 0; i < location.length(); i++) {
                        JSONObject locate = location.getJSONObject(i);
                        if (locate != null) {
                            vehicleHistoryHolders.latitude.add(locate.getDouble("latitude"));
                            vehicleHistoryHolders.longitude.add(locate.getDouble("longitude"));
                            String myign = locate.getString("ignition");
                            // Speed is parsed only to classify the reading; the original string is
                            // what gets stored and shown in the pin snippet.
                            Float speed = Float.parseFloat(locate.getString("speed"));
                            String status = "";
                            // An ignition flag of "N" means STOP whatever the speed. With "Y", a
                            // speed up to 3 means DORMANT and anything above means MOVING, so
                            // "3.0" gives DORMANT and "3.5" gives MOVING. Any other flag leaves
                            // the status empty (a red pin).
                            if (myign.equals("N")) {
                                status = "STOP";
                            } else if (myign.equals("Y") && speed <= 3) {

                                status = "DORMANT";
                            } else if (myign.equals("Y") && speed > 3) {

                                status = "MOVING";
                            }
                            vehicleHistoryHolders.status.add(status);
                            vehicleHistoryHolders.timeStamp.add(locate.getString("originated"));
                            vehicleHistoryHolders.speed.add(locate.getString("speed"));
                            vehicleHistoryHolders.mylocation.add(locate.getString("location"));

                        }
                    }
                    // Set true on any success response, even one whose data array is empty.
                    historyFound = true;

                } else {
                    historyFound = false;
                    // This runs on the loading task's thread; the toast is shown on the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AsyncHistoryMaps.this, "Invalid Credential LOGIN again", Toast.LENGTH_LONG).show();
                        }
                    });
                    // A result other than "success" is handled as an expired login: the user is
                    // told and logged out.
                    HUtils.LogOut(this);
                }
            }
        } catch (JSONException e) {
            // On a parse error the holder is still returned, with whatever readings were added
            // before the failure.
            e.printStackTrace();
        }
        return vehicleHistoryHolders;
    }

    // Async Task for loading history data over the interval
    private class HistoryRecords extends AsyncTask<Void, VehicleHistoryHolder, GoogleMap> {

        @Override
        protected GoogleMap doInBackground(Void... params) {
            SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date endDate = null;
            try {
                endDate = curFormater.parse(toDate);
                strFromDate = fromDate;
                dateFromDate = curFormater.parse(strFromDate);
                calFromDate = Calendar.getInstance();
                calFromDate.setTime(dateFromDate);
                // The window end starts equal to the start; the loop adds sampleTime before each
                // request, so the first window is from to from plus 60 minutes.
                strToDate = fromDate;
                dateToDate = curFormater.parse(strToDate);
                calToDate = Calendar.getInstance();
                calToDate.setTime(dateToDate);
                ident = 0;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The loop stops only once a window's start reaches the end, so the last window can
            // run past it: from 10:00 to 12:30 gives windows 10:00–11:00, 11:00–12:00 and
            // 12:00–13:00, numbered 0, 1 and 2.
            while (dateFromDate.before(endDate)) {
                calToDate.add(Calendar.MINUTE, sampleTime);//add min
                dateToDate = calToDate.getTime();
                strToDate = curFormater.format(dateToDate);
                // publishProgress hands the holder to the main thread and returns without waiting,
                // so the next request starts while earlier windows are being drawn.
                publishProgress(getHistoryData(ident, strFromDate, strToDate));
                ident++;
                strFromDate = strToDate;
                dateFromDate = dateToDate;
                calFromDate = calToDate;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            barProgressDialog.show();
            barProgressDialog.setCanceledOnTouchOutside(false);
        }

        // executed when doInBackground calls publishProgress method
        @Override
        protected void onProgressUpdate(final VehicleHistoryHolder... progress) {
            super.onProgressUpdate(progress);
            if (historyDataArray == null) {
                historyDataArray = new ArrayList<VehicleHistoryHolder>();
            }
            // Empty windows are dropped, so the link drawn from one chunk's end goes straight to
            // the next non-empty chunk's first point, bridging any gap in time.
            if (progress[0].latitude.size() != 0) {
                historyDataArray.add(progress[0]);
                // Dismissing at the first non-empty window lets playback begin while later windows
                // are still loading.
                barProgressDialog.dismiss();
                // Set again for every non-empty window; each listener reads the shared fields, so
                // only the latest assignment matters.
                play.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Pausing does not cancel the handler: the tick already queued still fires
                        // with the old delay and then reposts with 1,000,000 ms. Resuming restores
                        // the saved delay, and loopAnimateMarker replaces the pending tick with an
                        // immediate one.
                        if (playPause == true) {
                            mlapse = lapse;
                            lapse = 1000000;
                            playPause = false;
                            play.setImageResource(R.drawable.ic_media_play);
                        } else {
                            lapse = mlapse;
                            playPause = true;
                            play.setImageResource(R.drawable.ic_media_pause);
                            // Both counters at zero means playback is starting from the very first
                            // point, so the start pin and map are set up first.
                            if (chunkIndex == 0 && i == 0) {
                                plotmarker(historyDataArray.get(chunkIndex));
                            }
                            loopAnimateMarker();
                        }
                    }
                });
            } else {
                barProgressDialog.dismiss();
            }
        }

        @Override
        protected void onPostExecute(GoogleMap result) {
            // Relies on the value left by the latest window, so a range whose final window failed
            // reports no history.
            if (historyFound == false) {
                barProgressDialog.dismiss();
                Toast.makeText(getBaseContext(), "No History Found", Toast.LENGTH_LONG).show();
            }
        }

    }

    // Starting Marker plotting
    private void plotmarker(VehicleHistoryHolder vehicleHistorydata) {
        // This builder is reused by every pin the playback draws; each use sets its position and
        // icon again.
        markerOptions = new MarkerOptions();
        // The map is taken from the fragment here, and the playback runnable draws on this same
        // field, so this method has to run before the first tick; the chunkIndex == 0 && i == 0 check on
        // play makes sure it does.
        maps = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // Uses only the chunk passed in, which is always the first chunk when called from the play
        // button.
        if (historyFound == true && vehicleHistorydata.latitude.size() != 0) {
            LatLng startPoint = new LatLng(vehicleHistorydata.latitude.get(0),
                    vehicleHistorydata.longitude.get(0));

            maps.addMarker(markerOptions.icon(BitmapDescriptorFactory
                    .fromResource(R.drawable.ic_map_pin_start)).position(startPoint));
            maps.moveCamera(CameraUpdateFactory.newLatLng(startPoint));
            // The zoom is applied only the first time, since startZoomCount is never reset.
            if (startZoomCount < 1) {
                startZoomCount++;
                CameraUpdate zoom = CameraUpdateFactory.zoomTo(15);
                maps.animateCamera(zoom);
            }

        } else {
            Toast.makeText(getBaseContext(), "No History Found", Toast.LENGTH_LONG).show();
        }
    }
    // draw markers over the selected time interval

    /* creates a new Runnable for handler to execute. inside it draw the marker with the data helded by historyDataArray */
    public void loopAnimateMarker() {
        if (handler == null)
            handler = new Handler();
        // A paused loop still has a tick pending; resuming replaces it.
        if (myRunnable != null)
            handler.removeCallbacks(myRunnable);

        // The runnable is kept in myRunnable so resume and both back paths can cancel it.
        handler.post(myRunnable = new Runnable() {

            @Override
            public void run() {
                // Each tick draws one segment, from point i to point i + 1 of the chunk at chunkIndex, then
                // schedules itself again. Once chunkIndex passes the last chunk, ticks keep repeating but
                // draw nothing.
                if (chunkIndex < historyDataArray.size()) {
                    VehicleHistoryHolder vehicleHistorydata = historyDataArray.get(chunkIndex);
                    // A fresh PolylineOptions per tick makes each segment its own polyline on the
                    // map.
                    polylineOptions = new PolylineOptions();
                    markers.clear();
                    if (i < vehicleHistorydata.latitude.size() - 1) {
                        lats = vehicleHistorydata.latitude.get(i);
                        lngs = vehicleHistorydata.longitude.get(i);
                        lat = vehicleHistorydata.latitude.get(i + 1);
                        lng = vehicleHistorydata.longitude.get(i + 1);
                        // The camera follows the segment's end point unless that point equals the
                        // chunk's last point exactly; with 5 points and i = 3, the end is point 4,
                        // so the camera stays put.
                        if (lat != vehicleHistorydata.latitude
                                .get(vehicleHistorydata.latitude.size() - 1)
                                || lng != vehicleHistorydata.longitude
                                .get(vehicleHistorydata.longitude.size() - 1)) {

                            maps.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)));
                            if (playbackZoomCount < 1) {
                                playbackZoomCount++;

                                CameraUpdate zoom = CameraUpdateFactory.zoomTo(13);
                                maps.animateCamera(zoom);
                            }

                        }
                        LatLng hm = new LatLng(lats, lngs);
                        // A pin is drawn only when both coordinates differ from those of the
                        // chunk's first and last points, so those two points never get a status
                        // pin; the start and end pins come from plotmarker and the last-chunk
                        // branch below.
                        if (hm.latitude != vehicleHistorydata.latitude.get(0) &&
                                hm.longitude != vehicleHistorydata.longitude.get(0) &&
                                hm.latitude != vehicleHistorydata.latitude.get(vehicleHistorydata.latitude.size() - 1) &&
                                hm.longitude != vehicleHistorydata.longitude.get(vehicleHistorydata.longitude.size() - 1)) {
                            // Red is the default, so an empty status from an unknown ignition flag
                            // also shows red.
                            int resourceId = R.drawable.ic_map_pin_red;

                            if (vehicleHistorydata.status.get(i).equals("MOVING")) {
                                resourceId = R.drawable.ic_map_pin_green;
                            } else if (vehicleHistorydata.status.get(i).equals("DORMANT")) {
                                resourceId = R.drawable.ic_map_pin_yellow;
                            } else if (vehicleHistorydata.status.get(i).equals("STOP")) {
                                resourceId = R.drawable.ic_map_pin_red;
                            }
                            Marker marker = maps.addMarker(markerOptions.position(hm)
                                    .icon(BitmapDescriptorFactory.fromResource(resourceId))
                                    .title(vehicleHistorydata.mylocation.get(i))
                                    .snippet(vehicleHistorydata.timeStamp.get(i) + "    SPEED: " + vehicleHistorydata.speed.get(i)));
                            markers.add(marker);
                        }
                        // Each segment is drawn red and 15 pixels wide, including the links
                        // between chunks.
                        maps.addPolyline(polylineOptions.add(new LatLng(lats, lngs),
                                new LatLng(lat, lng)).width(15).color(Color.RED));
                        i++;
                    }
                    // Reached only after i has been advanced to the chunk's last index. Resetting
                    // i to 0 and moving chunkIndex on starts the next chunk on the next tick.
                    if (i == vehicleHistorydata.latitude.size() - 1) {
                        if (chunkIndex < historyDataArray.size() - 1) {
                            // Drawn in the same tick as the chunk's last segment, joining it to
                            // the next chunk's first point.
                            maps.addPolyline(polylineOptions.add(new LatLng(vehicleHistorydata.latitude.get(i),
                                    vehicleHistorydata.longitude.get(i)), new LatLng(historyDataArray.get(chunkIndex + 1).latitude.get(0),
                                    historyDataArray.get(chunkIndex + 1).longitude.get(0))).width(15).color(Color.RED));
                        } else {
                            // Only the final loaded chunk gets the end pin; if more windows arrive
                            // later, ticks after this one stay idle because chunkIndex has already
                            // moved past them.
                            LatLng endPoint = new LatLng(historyDataArray.get(chunkIndex)
                                    .latitude.get(i), historyDataArray.get(chunkIndex).longitude.get(i));
                            maps.addMarker(markerOptions.icon(BitmapDescriptorFactory
                                    .fromResource(R.drawable.ic_map_pin_end)).position(endPoint));
                        }
                        chunkIndex++;
                        i = 0;
                    }
                }
                // Listeners are attached again on every tick; each assignment replaces the
                // previous one with the same behaviour.
                forward = (ImageView) findViewById(R.id.button_farword);
                forward.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (lapse > 200) {
                            lapse = lapse - 200;
                        }
                    }
                });
                rewind = (ImageView) findViewById(R.id.button_rewind);
                rewind.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        lapse = lapse + 200;

                    }
                });
                // The delay is read at repost time, so forward and rewind take effect from the
                // next tick.
                handler.postDelayed(this, lapse);
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Playback ends with the screen; the next one starts at the first chunk, not playing.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        chunkIndex = 0;
        playPause = false;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Unlike the on-screen back button, the back key returns an OK result and opens
        // HistorySingleActivity before finishing.
        Intent intent = new Intent(this, HistorySingleActivity.class);
        // A repeat count of zero means a held key acts only once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            chunkIndex = 0;
            i = 0;
            if (myRunnable != null) {
                handler.removeCallbacks(myRunnable);
                handler.removeCallbacksAndMessages(null);
            }
            historyDataArray = null;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            setResult(RESULT_OK, intent);
            startActivity(intent);
            finish();
            return super.onKeyDown(keyCode, event);
        }
        // Keys other than a first back press return false without calling super, so the default
        // handling is skipped for them.
        return false;
    }

    /**
     * One window's readings as parallel lists of equal length when parsing succeeds; identifier is
     * that window's number.
     */
    public static class VehicleHistoryHolder {
        int identifier;
        ArrayList<Double> latitude;
        ArrayList<Double> longitude;
        ArrayList<String> timeStamp;
        ArrayList<String> speed;
        ArrayList<String> status;
        ArrayList<String> mylocation;
    }

}
