/*
 * Exercises three history screens against the local server. HistorySingleActivity leads to
 * AsyncHistoryMaps (chunked playback), HistoryMaps plays a track.php window, and
 * HistoryTrackActivity, opened from VehicleDetailActivity, draws the SOAP track. Time windows are
 * derived from TRK-101's last_date after sign-in, so the expected point counts hold whenever the
 * server started. Playback is checked by advancing Robolectric's main looper by fixed amounts and
 * counting polylines, which tests step timing, pause and resume, and that leaving a screen ends
 * its loop. Static playback state is reset before each test because it carries over between tests.
 */
package com.prideria.dssd.core.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.prideria.dssd.core.R;
import com.prideria.dssd.core.StandInServer;
import com.prideria.dssd.core.TestSupport;
import com.prideria.dssd.core.preferences.SharedPrefUtil;
import com.prideria.dssd.core.provider.HpContract;
import com.prideria.dssd.core.ui.historytrack.AsyncHistoryMaps;
import com.prideria.dssd.core.ui.historytrack.HistoryMaps;
import com.prideria.dssd.core.ui.historytrack.HistoryTrackActivity;
import com.prideria.dssd.core.ui.home.HistorySingleActivity;
import com.prideria.dssd.core.ui.vehicledetail.VehicleDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.Authenticator;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;

/** History playback (chunked, track.php) and the SOAP history track; their date checks. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * One hour in milliseconds.
     */
    private static final long H = 3600000L;
    /**
     * The format of last_date and of the from/to extras. It uses the default time zone, like the
     * Calendar in choose().
     */
    private static final SimpleDateFormat F = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Status-pin drawables. Marker icons are compared by resource id.
     */
    private static final int GREEN = R.drawable.ic_map_pin_green, YELLOW = R.drawable.ic_map_pin_yellow;
    private final android.content.Context context = RuntimeEnvironment.getApplication();
    /** BUS-404 from 23h10 to 21h20 before the stand-in's start (its 10-minute points miss the ends by 2.5 min). */
    private long from;

    @Before
    public void signIn() throws Exception {
        // Set before any screen is built and cleared in the @After method, so other test classes
        // run with Robolectric's default Spinner behaviour.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        TestSupport.signIn(context);
        // These statics outlive an activity, so a previous test's chunk position or play state
        // would otherwise carry over.
        AsyncHistoryMaps.chunkIndex = 0;
        AsyncHistoryMaps.playPause = HistoryMaps.playPause = false;
        // The stand-in's start: TRK-101's last position.
        try (Cursor c = context.getContentResolver().query(HpContract.Vehicle.buildUri("TRK-101"), null, null, null, null)) {
            c.moveToFirst();
            // from = last_date − 23 h − 750000 ms (12.5 min). With points every 10 minutes, the
            // first point falls 150000 ms (2.5 min) after from, which the trackPhp test checks.
            from = F.parse(c.getString(c.getColumnIndex("last_date"))).getTime() - 23 * H - 750000;
        }
    }

    @After
    public void plainSpinner() {
        // Clears the property set in the @Before method.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Picks a moment in the button's DateChooserDialog: its date, then its time. */
    private static void choose(View button, long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        button.performClick();
        ShadowLooper.idleMainLooper();
        // The time dialog is only looked up after the date dialog has been confirmed. Only hour
        // and minute are set, so any seconds in millis are dropped.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        date.getButton(BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        time.getButton(BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static GoogleMap map(FragmentActivity a) {
        // The map of the screen's fragment with id map; tests count its markers and polylines.
        return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    private static List<Integer> icons(GoogleMap map) {
        // Icon resource ids, in the order the markers were added.
        return map.getMarkers().stream().map(m -> m.getOptions().getIcon().resourceId).collect(Collectors.toList());
    }

    private HistorySingleActivity single() throws Exception {
        HistorySingleActivity a = Robolectric.buildActivity(HistorySingleActivity.class).setup().get();
        Spinner spinner = (Spinner) a.findViewById(R.id.screens_vehicle_spinner);
        // The vehicle spinner fills asynchronously, so the method waits for four rows and then
        // selects BUS-404 by the name in its cursor.
        TestSupport.waitUntil(() -> spinner.getCount() == 4);
        for (int i = 0; i < 4; i++) {
            Cursor row = (Cursor) spinner.getItemAtPosition(i);
            if ("BUS-404".equals(row.getString(row.getColumnIndex("name")))) spinner.setSelection(i);
        }
        return a;
    }

    @Test
    public void chunkedPlaybackDrawsTheWindowOnce() throws Exception {
        HistorySingleActivity single = single();
        choose(single.findViewById(R.id.screens_from_btn), from);
        choose(single.findViewById(R.id.screens_to_btn), from + 2 * H);
        single.findViewById(R.id.screens_start_btn).performClick();
        AsyncHistoryMaps maps = Robolectric.buildActivity(AsyncHistoryMaps.class,
                shadowOf(single).getNextStartedActivity()).setup().get();
        View play = maps.findViewById(R.id.button_play);
        // Play is pressed only once its listener is set and the static ident has reached 2.
        TestSupport.waitUntil(() -> shadowOf(play).getOnClickListener() != null && AsyncHistoryMaps.ident == 2);
        GoogleMap map = map(maps);
        play.performClick();
        // The first step comes at once and then one comes every 600 ms, so steps at 0, 600 and
        // 1200 ms give 3 polylines.
        ShadowLooper.idleMainLooper(1300, MILLISECONDS);
        assertEquals(3, map.getPolylines().size()); // a segment each 600 ms
        maps.findViewById(R.id.button_farword).performClick();
        maps.findViewById(R.id.button_farword).performClick();
        ShadowLooper.idleMainLooper(1200, MILLISECONDS);
        // Two forward presses shorten the step. The step already scheduled for 1800 ms fires, then
        // steps follow at 2000, 2200 and 2400, within 1300 + 1200 = 2500 ms. That adds 4 segments
        // plus the join at the first chunk's end: 3 + 4 + 1 = 8.
        assertEquals(8, map.getPolylines().size()); // 1.8 s, then each 200 ms; the first chunk's end adds the join
        play.performClick();
        play.performClick(); // pause and play again: the new loop steps at once, the paused one's tick is gone
        ShadowLooper.idleMainLooper(150, MILLISECONDS);
        // The resumed loop steps immediately, giving 9.
        assertEquals(9, map.getPolylines().size());
        play.performClick();
        ShadowLooper.idleMainLooper(60, SECONDS);
        // Pausing does not cancel a tick that is already due, so one more segment is drawn, giving
        // 10.
        assertEquals(10, map.getPolylines().size()); // paused after the tick already due
        play.performClick();
        ShadowLooper.idleMainLooper(60, SECONDS);
        // Two chunks of six points: 5 segments each and the join; pins: start, 3 dormant, 4 moving, end.
        assertEquals(11, map.getPolylines().size());
        assertEquals(Arrays.asList(R.drawable.ic_map_pin_start, YELLOW, YELLOW, YELLOW, GREEN, GREEN, GREEN, GREEN,
                R.drawable.ic_map_pin_end), icons(map));
        // The end pin sits at the window's last point.
        assertEquals(new LatLng(12.96, 77.57), map.getMarkers().get(8).getPosition());
    }

    private HistoryMaps trackPhp(long start) {
        return trackPhpScreen(start).get();
    }

    /**
     * Returns the controller so a test can drive the lifecycle (pause, stop, destroy). The window
     * covers two hours from start.
     */
    private ActivityController<HistoryMaps> trackPhpScreen(long start) {
        Intent intent = new Intent(context, HistoryMaps.class).putExtra("title", "BUS-404")
                .putExtra("from", F.format(start)).putExtra("to", F.format(start + 2 * H));
        return Robolectric.buildActivity(HistoryMaps.class, intent).setup();
    }

    /** The info window text of the map's marker at index. */
    private static String info(GoogleMap map, int marker) {
        // Builds the info window through the map's adapter and reads the text of its R.id.info
        // view.
        View window = map.getInfoWindowAdapter().getInfoContents(map.getMarkers().get(marker));
        return ((TextView) window.findViewById(R.id.info)).getText().toString();
    }

    @Test
    public void trackPhpPlaybackDrawsTheWindow() throws Exception {
        HistoryMaps maps = trackPhp(from);
        View play = maps.findViewById(R.id.button_play);
        // Play only works once its listener is attached.
        TestSupport.waitUntil(() -> shadowOf(play).getOnClickListener() != null);
        play.performClick();
        GoogleMap map = map(maps);
        // Date of the first point: from + 150000 ms.
        String first = "Date: " + F.format(from + 150000);
        assertTrue(info(map, 0).contains(first)); // the start pin, before the first step
        // A minute of looper time is far more than the whole playback needs at one step per
        // second.
        ShadowLooper.idleMainLooper(60, SECONDS);
        // One growing line of 12 points; status pins except where a point shares a coordinate with an end.
        assertEquals(11, map.getPolylines().size());
        assertEquals(22, map.getPolylines().get(10).getPoints().size());
        assertEquals(Arrays.asList(R.drawable.ic_map_pin_start, R.drawable.ic_map_pin_end, YELLOW, YELLOW, YELLOW,
                GREEN, GREEN, GREEN, GREEN, GREEN), icons(map));
        assertEquals(new LatLng(12.96, 77.57), map.getMarkers().get(1).getPosition());
        // A next-task time of zero means nothing is left queued on the main looper, so playback
        // stopped by itself.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime()); // the loop ended
        // Each pin shows its own record; the first status pin is the depot's, ten minutes on.
        assertTrue(info(map, 0).contains(first));
        // The end pin is 11 ten-minute steps after the first of 12 points: 150000 ms + 110 × 60000
        // ms after from.
        assertTrue(info(map, 1).contains("Date: " + F.format(from + 150000 + 110 * 60000)));
        String depot = info(map, 2);
        // The first status pin carries the second record, ten minutes after the first point: from
        // + 150000 + 600000 = from + 750000.
        assertTrue(depot, depot.contains("Date: " + F.format(from + 750000)) && depot.endsWith("Address: North Depot"));
        // The fetch's credentials answer its own server only.
        String host = Uri.parse(StandInServer.start()).getHost();
        // The JVM-wide Authenticator is expected to return credentials for the server's host and
        // none for any other host.
        assertNotNull(Authenticator.requestPasswordAuthentication(host, null, 80, "http", "", "basic"));
        assertNull(Authenticator.requestPasswordAuthentication("other.example", null, 80, "http", "", "basic"));
    }

    @Test
    public void resumingReplacesThePausedLoopAndLeavingEndsPlayback() throws Exception {
        ActivityController<HistoryMaps> screen = trackPhpScreen(from);
        View play = screen.get().findViewById(R.id.button_play);
        TestSupport.waitUntil(() -> shadowOf(play).getOnClickListener() != null);
        GoogleMap map = map(screen.get());
        play.performClick();
        // One step per second, first step at once: steps at 0 and 1000 ms give 2 polylines.
        ShadowLooper.idleMainLooper(1500, MILLISECONDS);
        assertEquals(2, map.getPolylines().size()); // a segment each second
        play.performClick();
        play.performClick(); // pause and play again: the new loop steps at once, the old one not at 2 s
        ShadowLooper.idleMainLooper(700, MILLISECONDS);
        // 700 ms after resuming there is only the immediate step, giving 3. The paused loop's step
        // at 2000 ms (inside 1500 + 700 = 2200 ms) would have made 4.
        assertEquals(3, map.getPolylines().size());
        screen.pause().stop().destroy();
        ShadowLooper.idleMainLooper(60, SECONDS);
        // After destroy, a further minute of looper time draws nothing.
        assertEquals(3, map.getPolylines().size());

        // Asset 3808 is the asset id the vehicle screen is opened with for BUS-404 in soapTrack.
        Intent chunked = new Intent(context, AsyncHistoryMaps.class).putExtra("assetid", "3808")
                .putExtra("from", F.format(from)).putExtra("to", F.format(from + 2 * H));
        ActivityController<AsyncHistoryMaps> chunks = Robolectric.buildActivity(AsyncHistoryMaps.class, chunked).setup();
        View play2 = chunks.get().findViewById(R.id.button_play);
        TestSupport.waitUntil(() -> shadowOf(play2).getOnClickListener() != null && AsyncHistoryMaps.ident == 2);
        GoogleMap map2 = map(chunks.get());
        play2.performClick();
        ShadowLooper.idleMainLooper(1300, MILLISECONDS);
        chunks.pause().stop().destroy();
        ShadowLooper.idleMainLooper(60, SECONDS);
        // 1300 ms gives 3 segments, as in the chunked test. Leaving the screen stops further
        // segments and resets chunkIndex to 0.
        assertEquals(3, map2.getPolylines().size());
        assertEquals(0, AsyncHistoryMaps.chunkIndex);
    }

    @Test
    public void refusedChunkShowsItsMessageAndLogsOut() throws Exception {
        // The app's System.exit is turned into an ExitCalled exception on the executor thread
        // instead of ending the JVM.
        TestSupport.trapExit();
        try {
            // Asset 999 is unknown, so the server refuses the chunk.
            Intent unknown = new Intent(context, AsyncHistoryMaps.class).putExtra("assetid", "999")
                    .putExtra("from", F.format(from)).putExtra("to", F.format(from + H));
            Robolectric.buildActivity(AsyncHistoryMaps.class, unknown).setup();
            // The load runs on the serial executor and ends in System.exit; the exit is trapped until it is past.
            CountDownLatch passed = new CountDownLatch(1);
            // The same serial-executor barrier as in AlertSettingsTest: once this task runs, the
            // load queued earlier has finished.
            AsyncTask.SERIAL_EXECUTOR.execute(passed::countDown);
            TestSupport.waitUntil(() -> passed.getCount() == 0);
            // A cleared user id shows that the app logged out.
            assertNull(SharedPrefUtil.getUserId(context));
            assertEquals("Invalid Credential LOGIN again", ShadowToast.getTextOfLatestToast());
        } finally {
            // Removes the trap, so later tests and the test runner can end the JVM.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void emptyWindowHasNoHistory() throws Exception {
        // The window starts 20 hours before from, where the server is expected to hold no points.
        trackPhp(from - 20 * H);
        TestSupport.waitUntil(() -> "No History Found".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** HistoryTrackActivity as VehicleDetailActivity opens it, once that saved the vehicle's device id. */
    private HistoryTrackActivity soapTrack() throws Exception {
        // VehicleDetailActivity stores the device id asynchronously, and the history screen needs
        // it, hence the wait below.
        Intent open = new Intent(context, VehicleDetailActivity.class).putExtra("name", "BUS-404").putExtra("assetid", "3808");
        VehicleDetailActivity detail = Robolectric.buildActivity(VehicleDetailActivity.class, open).setup().get();
        TestSupport.waitUntil(() -> SharedPrefUtil.getDeviceId(context) != null);
        detail.findViewById(R.id.screens_history_btn).performClick();
        // The history button's recorded intent is used to build the track screen.
        return Robolectric.buildActivity(HistoryTrackActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
    }

    @Test
    public void soapTrackDrawsTheWindow() throws Exception {
        HistoryTrackActivity track = soapTrack();
        choose(track.findViewById(R.id.from_date_btn), from);
        choose(track.findViewById(R.id.to_date_btn), from + 2 * H);
        // A menu built by hand checks that refresh is visible once both dates are chosen.
        RoboMenu menu = new RoboMenu(track);
        track.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_refresh).isVisible());
        shadowOf(track).clickMenuItem(R.id.action_refresh);
        GoogleMap map = map(track);
        // One marker per point, 12 in all.
        TestSupport.waitUntil(() -> map.getMarkers().size() == 12);
        assertEquals("BUS-404, Speed:41.0", map.getMarkers().get(0).getTitle());
        assertEquals(new LatLng(12.96, 77.57), map.getMarkers().get(11).getPosition());
        // The last polyline holds all 12 points.
        assertEquals(12, map.getPolylines().get(map.getPolylines().size() - 1).getPoints().size());
        // A refused to-date leaves the window chosen before.
        choose(track.findViewById(R.id.to_date_btn), from - H);
        assertEquals("Wrong input TO DATE should less than FROM DATE", ShadowToast.getTextOfLatestToast());
        map.clear();
        shadowOf(track).clickMenuItem(R.id.action_refresh);
        TestSupport.waitUntil(() -> map.getMarkers().size() == 12);
    }

    @Test
    public void dateWindowChecks() throws Exception {
        HistoryTrackActivity track = soapTrack();
        long now = System.currentTimeMillis();
        // Hour offsets from now give three windows: the to-date before the from-date, a 25-hour
        // window (−30 to −5), and a to-date in the future.
        long[][] hours = {{-2, -3}, {-30, -5}, {-1, 1}};
        String[] toasts = {"Wrong input TO DATE should less than FROM DATE", "Wrong input give less than 24hr",
                "wrong input future date not allowed"};
        for (int i = 0; i < 3; i++) {
            choose(track.findViewById(R.id.from_date_btn), now + hours[i][0] * H);
            choose(track.findViewById(R.id.to_date_btn), now + hours[i][1] * H);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        // The to button still shows its label, so none of the rejected to-dates was accepted.
        assertEquals("To Date", ((Button) track.findViewById(R.id.to_date_btn)).getText().toString());

        HistorySingleActivity single = single();
        single.findViewById(R.id.screens_start_btn).performClick();
        // Starting with no dates chosen is refused before anything opens.
        assertEquals("Select a vehicle, From Date and To Date", ShadowToast.getTextOfLatestToast());
        choose(single.findViewById(R.id.screens_from_btn), now - H);
        choose(single.findViewById(R.id.screens_to_btn), now - 2 * H);
        single.findViewById(R.id.screens_start_btn).performClick();
        assertEquals(toasts[0], ShadowToast.getTextOfLatestToast());
        // The reversed window is refused with the first message, and no map screen is started.
        assertNull(shadowOf(single).getNextStartedActivity());
    }
}
