/*
 * Robolectric tests that drive NewHomeActivity from a signed-in state. Each test opens the screen
 * and waits for its background sync to finish. It then checks the vehicle rows the sync wrote to
 * the content provider, or the screens and preferences the test's actions change. The
 * before-method seeds the user, password and asset ids into SharedPrefUtil. The helpers split the
 * work: openHomeAndSync opens and syncs, statusByName reads name-to-status, menuItem builds the
 * options menu, and started clicks a button and reads the launched activity.
 */
package com.prideria.dssd.core.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuItem;

import com.prideria.dssd.core.R;
import com.prideria.dssd.core.StandInServer;
import com.prideria.dssd.core.TestSupport;
import com.prideria.dssd.core.preferences.SharedPrefUtil;
import com.prideria.dssd.core.provider.HpContract;
import com.prideria.dssd.core.ui.home.HistorySingleActivity;
import com.prideria.dssd.core.ui.home.ListActivity;
import com.prideria.dssd.core.ui.home.LiveSingleActivity;
import com.prideria.dssd.core.ui.home.MapActivity;
import com.prideria.dssd.core.ui.home.NewHomeActivity;
import com.prideria.dssd.core.ui.home.ReportActivity;
import com.prideria.dssd.core.ui.settings.SettingSelectActivity;
import com.prideria.dssd.core.ui.splashlogin.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The home screen's sync and buttons, its logout and auto refresh. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The application context is used for preferences, the content resolver and system services,
     * and it outlives every activity the tests build.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() throws Exception {
        StandInServer.start();
        // What sign-in leaves: the user and the asset ids from login/verify.
        SharedPrefUtil.saveUserId(context, TestSupport.USER);
        SharedPrefUtil.savePasswordId(context, TestSupport.PASSWORD);
        SharedPrefUtil.saveAssetIds(context, "3805,3806,3807,3808");
        // After this call an exit raises TestSupport.ExitCalled, which the logout test catches to
        // read the exit status.
        TestSupport.trapExit();
    }

    @After
    @SuppressWarnings("removal")
    public void releaseExit() {
        // The security manager is reset to none after each test, so the exit trap set in the
        // before-method does not carry into other test classes.
        System.setSecurityManager(null);
    }

    private Map<String, String> statusByName() {
        Map<String, String> m = new HashMap<>();
        // Builds a map from each vehicle name to its status; a duplicate name keeps only the last
        // row read. An empty table gives an empty map, which later tests treat as "no vehicles".
        try (Cursor c = context.getContentResolver().query(HpContract.Vehicle.CONTENT_URI,
                new String[]{"name", "status"}, null, null, null)) {
            while (c.moveToNext()) {
                m.put(c.getString(0), c.getString(1));
            }
        }
        return m;
    }

    /** Opens home and waits for its sync (an AsyncTask on the serial executor) to end. */
    private NewHomeActivity openHomeAndSync() throws Exception {
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        CountDownLatch synced = new CountDownLatch(1);
        // The serial executor runs one task at a time in submission order. This countDown
        // therefore runs only after the sync queued during setup() has finished, and the latch
        // proves that happened within 15 seconds.
        AsyncTask.SERIAL_EXECUTOR.execute(synced::countDown);
        assertTrue(synced.await(15, TimeUnit.SECONDS));
        // The sync's results are handed back on the main looper, so it is drained before the test
        // reads any state.
        ShadowLooper.idleMainLooper();
        return home;
    }

    /** The item of the menu the screen makes, as the user sees it. */
    private static MenuItem menuItem(NewHomeActivity home, int id) {
        // RoboMenu lets the real options menu be built without a toolbar. The visibility check
        // fails the test if the screen hides the item.
        Menu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        MenuItem item = menu.findItem(id);
        assertTrue(item.isVisible());
        return item;
    }

    private static String started(NewHomeActivity home, int button) {
        home.findViewById(button).performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees only the
        // activity this click started. A click that starts nothing makes this throw a
        // NullPointerException.
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeSyncsVehiclesAndButtonsOpenScreens() throws Exception {
        NewHomeActivity home = openHomeAndSync();
        // Status rule: ignition N -> STOP; Y with speed <= 3 -> DORMANT; Y above 3 -> MOVING.
        Map<String, String> status = statusByName();
        assertEquals("MOVING", status.get("TRK-101"));
        assertEquals("DORMANT", status.get("VAN-202"));
        assertEquals("STOP", status.get("CAR-303"));
        assertEquals("STOP", status.get("BUS-404"));

        assertEquals(SettingSelectActivity.class.getName(), started(home, R.id.btnAlert));
        // The alert button keeps home alive, while the list button also finishes it; the remaining
        // buttons are clicked after that and must still start their screens.
        assertFalse(home.isFinishing());
        assertEquals(ListActivity.class.getName(), started(home, R.id.btnList));
        assertTrue(home.isFinishing());
        assertEquals(MapActivity.class.getName(), started(home, R.id.btnMap));
        assertEquals(LiveSingleActivity.class.getName(), started(home, R.id.btnLive));
        assertEquals(HistorySingleActivity.class.getName(), started(home, R.id.btnHistory));
        assertEquals(ReportActivity.class.getName(), started(home, R.id.btnReport));
    }

    @Test
    public void logoutClearsPreferencesAndVehicles() throws Exception {
        NewHomeActivity home = openHomeAndSync();
        try {
            // Logout ends in an exit that the trap turns into ExitCalled. The status is checked
            // only if that exception is raised, and the assertions below run either way.
            home.onOptionsItemSelected(menuItem(home, R.id.logout_menu_action1));
        } catch (TestSupport.ExitCalled e) {
            assertEquals(0, e.status);
        }
        assertNull(SharedPrefUtil.getUserId(home));
        assertNull(SharedPrefUtil.getAssetIds(home));
        assertTrue(statusByName().isEmpty());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK on the login intent removes home from the task, so back cannot
        // return to it after logout.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void autoRefreshResyncsAfterStoredSecondsUntilDisabled() throws Exception {
        SharedPrefUtil.enableAutoRefreshData(context, true);
        SharedPrefUtil.saveAutoRefreshDataSecond(context, 25);
        NewHomeActivity home = openHomeAndSync();
        assertEquals(4, statusByName().size());
        // With a 25-second interval stored, the first sync's rows are removed so that only a later
        // refresh can refill the table.
        context.getContentResolver().delete(HpContract.Vehicle.CONTENT_URI, null, null);

        ShadowLooper.idleMainLooper(24, TimeUnit.SECONDS);
        // The sleep gives any sync started during the 24 seconds of looper time a chance to write
        // rows before the table is checked empty.
        Thread.sleep(500);
        assertTrue(statusByName().isEmpty());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The 25th second must trigger the resync; waitUntil polls because the resync writes from
        // a background thread.
        TestSupport.waitUntil(() -> statusByName().size() == 4);

        MenuItem auto = menuItem(home, R.id.base_action_auto_refresh);
        // The item's checked state mirrors the stored preference, and selecting it switches auto
        // refresh off.
        assertTrue(auto.isChecked());
        home.onOptionsItemSelected(auto);
        assertFalse(SharedPrefUtil.isAutoRefreshEnabled(home));
        context.getContentResolver().delete(HpContract.Vehicle.CONTENT_URI, null, null);
        // With refresh off, a full minute of looper time plus a sleep and a final drain must leave
        // the table empty, showing no timer is still pending.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertTrue(statusByName().isEmpty());
    }

    @Test
    public void syncFailuresToastOrLogOut() throws Exception {
        // No network: a toast and no request.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network is kept so the second half can restore it.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network is what the screen treats as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        openHomeAndSync();
        assertEquals("No Internet Please try again.", ShadowToast.getTextOfLatestToast());
        assertTrue(statusByName().isEmpty());
        // Asset ids the server refuses: logged out (HUtils.LogOut, on the sync's thread).
        shadowOf(cm).setActiveNetworkInfo(network);
        SharedPrefUtil.saveAssetIds(context, "9999");
        NewHomeActivity home = openHomeAndSync();
        assertNull(SharedPrefUtil.getUserId(context));
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
