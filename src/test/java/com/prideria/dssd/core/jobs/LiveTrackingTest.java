/*
 * Robolectric tests for live tracking. Choosing a vehicle in LiveSingleActivity's spinner and
 * pressing start opens VehicleDetailActivity. That screen's map marker is then expected to show
 * the position and icon that live data supplies. Each test signs in through TestSupport, with
 * Robolectric's real spinner selection switched on for the test and cleared afterwards. The stale
 * helper writes a wrong value and the current last_date into a vehicle row, so a matching marker
 * can only come from a fresh update.
 */
package com.prideria.dssd.core.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Spinner;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.prideria.dssd.core.R;
import com.prideria.dssd.core.TestSupport;
import com.prideria.dssd.core.provider.HpContract;
import com.prideria.dssd.core.ui.home.LiveSingleActivity;
import com.prideria.dssd.core.ui.home.VehiclesMapFragment;
import com.prideria.dssd.core.ui.vehicledetail.VehicleDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

/** Live tracking, LiveSingleActivity -> VehicleDetailActivity and the per-vehicle screens. */
@RunWith(RobolectricTestRunner.class)
public class LiveTrackingTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        // Robolectric's own Spinner.setSelection only calls the listener, which here selects again, forever.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        TestSupport.signIn(context);
    }

    @After
    public void plainSpinner() {
        // Cleared so later test classes run with Robolectric's default spinner behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Makes a vehicle's row stale: only the live service puts back what the test waits for. */
    private void stale(String name, String key, String value) {
        ContentValues values = new ContentValues();
        values.put(key, value);
        // last_date is written with the fragment's own dateFormat, so the screen parses it the
        // same way as dates it stores itself.
        values.put("last_date", VehiclesMapFragment.dateFormat.format(new Date()));
        // The update matches by name; an unknown name changes no row and raises no error.
        context.getContentResolver().update(HpContract.Vehicle.CONTENT_URI, values, "name = ?", new String[]{name});
    }

    private static List<Marker> markers(VehicleDetailActivity a) {
        // The list is read once and polled later, so the tests rely on it reflecting markers added
        // after this call.
        return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.screens_map)).getMap().getMarkers();
    }

    @Test
    public void trackShowsLivePositionAndOpensVehicleScreens() throws Exception {
        // VAN-202's latitude is set to 1.0, so the later wait for 13.2 can pass only after a live
        // update.
        stale("VAN-202", "latitude", "1.0");
        LiveSingleActivity live = Robolectric.buildActivity(LiveSingleActivity.class).setup().get();
        Spinner spinner = (Spinner) live.findViewById(R.id.vehicle_list_live_track);
        // The spinner fills from a cursor loaded in the background, so the test waits until all
        // four vehicles are present.
        TestSupport.waitUntil(() -> spinner.getCount() == 4);
        // Row order is not assumed; the loop finds VAN-202's position by its name column.
        for (int i = 0; i < 4; i++) {
            Cursor row = (Cursor) spinner.getItemAtPosition(i);
            if ("VAN-202".equals(row.getString(row.getColumnIndex("name")))) {
                spinner.setSelection(i);
            }
        }
        live.findViewById(R.id.start_live_tracking).performClick();
        // The intent the start button fired is replayed into a new activity, so the detail screen
        // reads exactly the extras the live screen sent.
        VehicleDetailActivity detail = Robolectric.buildActivity(VehicleDetailActivity.class,
                shadowOf(live).getNextStartedActivity()).setup().get();
        List<Marker> markers = markers(detail);
        TestSupport.waitUntil(() -> markers.size() == 1 && markers.get(0).getPosition().latitude == 13.2);
        assertEquals(new LatLng(13.2, 77.71), markers.get(0).getPosition());
        assertEquals("VAN-202", markers.get(0).getTitle());

        int[] buttons = {R.id.screens_history_btn, R.id.screens_messages_btn, R.id.screens_alerts_btn};
        // Each entry packs the target's short class name and the extra key that must carry the
        // value. The alerts screen gets the emei value instead of the name.
        String[] screens = {"HistoryTrackActivity name", "MessageHistoryActivity vehicle_name", "AlertDetailActivity emei"};
        String[] values = {"VAN-202", "VAN-202", "356938035643810"};
        for (int i = 0; i < 3; i++) {
            detail.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(detail).getNextStartedActivity();
            String[] screen = screens[i].split(" ");
            // replaceAll strips everything up to the last dot, so a.b.HistoryTrackActivity becomes
            // HistoryTrackActivity.
            assertEquals(screen[0], next.getComponent().getShortClassName().replaceAll(".*\\.", ""));
            assertEquals(values[i], next.getStringExtra(screen[1]));
        }
    }

    @Test
    public void trackWithoutVehiclesDoesNothing() {
        context.getContentResolver().delete(HpContract.Vehicle.CONTENT_URI, null, null);
        LiveSingleActivity live = Robolectric.buildActivity(LiveSingleActivity.class).setup().get();
        // Idling lets the empty vehicle query finish, so the click finds no selection and starts
        // nothing.
        shadowOf(live.getMainLooper()).idle();
        live.findViewById(R.id.start_live_tracking).performClick();
        assertNull(shadowOf(live).getNextStartedActivity());
    }

    @Test
    public void liveStatusFromIgnitionAndSpeed() throws Exception {
        // Each case gives a vehicle, the asset id passed to the detail screen, and a status
        // written before opening it. The icon at the same index must then come from live data, not
        // from that written status.
        String[][] cases = {{"TRK-101", "3805", "STOP"}, {"CAR-303", "3807", "MOVING"}, {"BUS-404", "3808", "DORMANT"}};
        // Ignition on above 3 km/h: moving; ignition off: stopped; a position over an hour old: blue.
        int[] icons = {R.drawable.map_pingreen, R.drawable.map_pinred, R.drawable.map_pinblue};
        for (int i = 0; i < 3; i++) {
            stale(cases[i][0], "status", cases[i][2]);
            Intent intent = new Intent(context, VehicleDetailActivity.class).putExtra("name", cases[i][0])
                    .putExtra("assetid", cases[i][1]);
            List<Marker> markers = markers(Robolectric.buildActivity(VehicleDetailActivity.class, intent).setup().get());
            // Copied into an effectively final local so the lambda can capture it.
            int icon = icons[i];
            TestSupport.waitUntil(() -> markers.size() == 1 && markers.get(0).getOptions().getIcon().resourceId == icon);
        }
    }
}
