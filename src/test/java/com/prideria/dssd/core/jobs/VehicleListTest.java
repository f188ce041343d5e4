/*
 * Tests the vehicle list screen. Setup signs in, builds ListActivity, waits for four rows, then
 * waits out the sync started on resume by queuing an empty AsyncTask behind it. row inflates views
 * fresh to find one by its name text. press clicks a row button, confirms the dialog and returns
 * the toast that follows. fitted writes imb_attach through the provider and waits for the row to
 * show it, and refreshUntil fires the refresh menu item and waits for the immobiliser status. The
 * tests cover row content and icons, search, opening detail, immobilise and mobilise requests,
 * hidden rows, and a destroyed screen's queued sync.
 */
package com.prideria.dssd.core.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prideria.dssd.core.R;
import com.prideria.dssd.core.StandInServer;
import com.prideria.dssd.core.TestSupport;
import com.prideria.dssd.core.provider.HpContract;
import com.prideria.dssd.core.ui.home.ListActivity;
import com.prideria.dssd.core.ui.vehicledetail.VehicleDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

/** The vehicle list (ListActivity + ListFragment + CursorVehicleAdapter) and its immobiliser buttons. */
@RunWith(RobolectricTestRunner.class)
public class VehicleListTest {

    private ListActivity a;
    private ListView list;

    @Before
    public void open() throws Exception {
        StandInServer.start();
        TestSupport.signIn(RuntimeEnvironment.getApplication());
        a = Robolectric.buildActivity(ListActivity.class).setup().get();
        list = a.findViewById(R.id.screens_list);
        // The four vehicles have reached the list's cursor.
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 4);
        // AsyncTasks run one after another: this one ends after the sync the screen started on resume.
        AsyncTask<Void, Void, Void> after = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... v) {
                return null;
            }
        }.execute();
        // A plain execute() queues on the serial executor, so reaching FINISHED means the earlier
        // sync task has run too.
        TestSupport.waitUntil(() -> after.getStatus() == AsyncTask.Status.FINISHED);
    }

    private View row(String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Inflates a new view each time, so returned rows never share a recycled view.
            View v = list.getAdapter().getView(i, null, list);
            if (name.equals(text(v, R.id.vehicle_name_txtview))) return v;
        }
        // Fails the test naming the row it could not find.
        throw new AssertionError("no row " + name);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row) {
        // Compares icons by the resource id the drawable was loaded from.
        return shadowOf(((ImageView) row.findViewById(R.id.car_imag_view)).getDrawable()).getCreatedFromResId();
    }

    /** Clicks the row's button, answers Yes and waits for the toast that follows. */
    private String press(String name, int button, String title) throws Exception {
        // Counts toasts instead of reading the latest one, so an earlier toast with the same text
        // isn't taken as this reply.
        int toasts = ShadowToast.shownToastCount();
        row(name).findViewById(button).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The title names the action, confirming the right button opened the dialog.
        assertEquals(title, shadowOf(d).getTitle().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Sets the row's immobiliser-fitted value and waits for the list to show it. */
    private void fitted(String name, String value) throws Exception {
        ContentValues fitted = new ContentValues();
        fitted.put("imb_attach", value);
        a.getContentResolver().update(HpContract.Vehicle.CONTENT_URI, fitted, "name = ?", new String[]{name});
        // Matches the text exactly, including any trailing space in the value.
        TestSupport.waitUntil(() -> value.equals(text(row(name), R.id.devtype_view)));
    }

    private void refreshUntil(String name, String immobiliser) throws Exception {
        // Passes a RoboMenuItem with the refresh id to the handler, as a tap on that menu item
        // would.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        TestSupport.waitUntil(() -> immobiliser.equals(text(row(name), R.id.imobstatusView)));
    }

    @Test
    public void listShowsRowsSearchesAndOpensDetail() throws Exception {
        View trk = row("TRK-101");
        assertEquals("3805", text(trk, R.id.vehicleid));
        assertEquals("SPEED : 38", text(trk, R.id.speedView));
        assertEquals("FUEL : 91", text(trk, R.id.fuelView));
        assertEquals("AC : ON", text(trk, R.id.acView));
        assertEquals("IMMOBILIZER STATUS : N", text(trk, R.id.imobstatusView));
        // Distance is computed, so only its format is checked.
        assertEquals(true, text(trk, R.id.distanceView).matches("DIST : [0-9.]+ Kms"));
        assertEquals("Lake Road", text(trk, R.id.address_view));

        Toolbar bar = a.getWindow().getDecorView().findViewById(android.support.v7.appcompat.R.id.action_bar);
        // The search item sits on the appcompat action bar.
        MenuItem search = bar.getMenu().findItem(R.id.base_action_search);
        search.expandActionView();
        ((TextView) search.getActionView().findViewById(android.support.v7.appcompat.R.id.search_src_text)).setText("VAN");
        // Typing VAN filters the list down to the one matching row.
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 1);

        // Clicking the car image opens detail with the name and assetid extras.
        row("VAN-202").findViewById(R.id.car_imag_view).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(VehicleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("VAN-202", detail.getStringExtra("name"));
        assertEquals("3806", detail.getStringExtra("assetid"));
    }

    @Test
    public void rowIconFollowsIgnitionSpeedAndAge() {
        assertEquals(R.drawable.ic_green, icon(row("TRK-101")));   // ignition on, 38 km/h
        assertEquals(R.drawable.ic_yellow, icon(row("VAN-202")));  // ignition on, standing
        assertEquals(R.drawable.ic_red, icon(row("CAR-303")));     // ignition off
        assertEquals(R.drawable.ic_blue, icon(row("BUS-404")));    // last report 6 hours old
        assertEquals("IMMOBILIZER STATUS : NA", text(row("VAN-202"), R.id.imobstatusView));
    }

    @Test
    public void immobiliseAndMobiliseReachServerAndShowAfterSync() throws Exception {
        // The request succeeds at once, but the status changes only after a refresh syncs it.
        assertEquals("Request Successful !!", press("TRK-101", R.id.immobBtn, "Confirm Immobilise !!"));
        refreshUntil("TRK-101", "IMMOBILIZER STATUS : Y");
        fitted("TRK-101", "Y "); // as immobilise, mobilise reads the value trimmed
        // Mobilise is confirmed with its own dialog title, and its toast comes from the server
        // reply.
        assertEquals("Request Successful !!", press("TRK-101", R.id.immobBtnT, "Confirm Mobilise !!"));
        refreshUntil("TRK-101", "IMMOBILIZER STATUS : N");
    }

    @Test
    public void notFittedIsRefusedAndServerFailureShowsError() throws Exception {
        // VAN-202 has no immobiliser fitted, so immobilise is refused with a toast.
        assertEquals("Device not Supported !!", press("VAN-202", R.id.immobBtn, "Confirm Immobilise !!"));
        // The row claims a fitted immobiliser; the server refuses the vehicle.
        fitted("VAN-202", "Y");
        // The server's failure reply surfaces as an "Error" toast.
        assertEquals("Error", press("VAN-202", R.id.immobBtnT, "Confirm Mobilise !!"));
    }

    @Test
    public void aRecycledHiddenRowIsShownAgain() throws Exception {
        ContentValues undated = new ContentValues();
        undated.put("name", "NEW-505");
        // With last_date 0 the adapter hides the row's name; the vehicle becomes the fifth row.
        undated.put("last_date", 0);
        a.getContentResolver().insert(HpContract.Vehicle.CONTENT_URI, undated);
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 5);
        View recycled = list.getAdapter().getView(4, null, list);
        assertEquals(View.GONE, recycled.findViewById(R.id.vehicle_name_txtview).getVisibility());
        // Reusing the hidden row's view for row 0 must make the name visible again.
        recycled = list.getAdapter().getView(0, recycled, list);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.vehicle_name_txtview).getVisibility());
    }

    @Test
    public void leavingTheListCancelsItsSync() throws Exception {
        // Blocks the serial executor, so the new screen's sync stays queued until the latch is
        // released.
        CountDownLatch hold = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        // Offline, a sync that runs shows its message.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A second screen is created and fully destroyed while its sync is still queued behind the
        // block.
        Robolectric.buildActivity(ListActivity.class).setup().pause().stop().destroy();
        // Counted after destroy and before release, so only toasts from the queued sync could
        // change it.
        int toasts = ShadowToast.shownToastCount();
        hold.countDown();
        CountDownLatch passed = new CountDownLatch(1);
        // This task runs only after every earlier serial task, so when the latch drops the queued
        // sync has had its turn.
        AsyncTask.SERIAL_EXECUTOR.execute(passed::countDown);
        TestSupport.waitUntil(() -> passed.getCount() == 0);
        // No new toast appeared, so the destroyed screen's sync did not run.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
