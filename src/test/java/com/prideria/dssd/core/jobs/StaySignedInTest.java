/*
 * Starts the login screen with a user already stored by TestSupport.signIn and checks what the
 * stored-login check does. If it is accepted, home opens. If the server is unreachable, the user
 * is kept and a toast shows. If the password is rejected, the user and vehicles are cleared, login
 * restarts and the process exits. TestSupport.trapExit installs a security manager, so an exit
 * throws ExitCalled with its status instead of ending the test JVM, and @After removes it.
 */
package com.prideria.dssd.core.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.prideria.dssd.core.StandInServer;
import com.prideria.dssd.core.TestSupport;
import com.prideria.dssd.core.preferences.SharedPrefUtil;
import com.prideria.dssd.core.provider.HpContract;
import com.prideria.dssd.core.ui.home.NewHomeActivity;
import com.prideria.dssd.core.ui.splashlogin.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** LoginActivity opened with a stored user checks it (login/verify): home, or log out. */
@RunWith(RobolectricTestRunner.class)
public class StaySignedInTest {

    /**
     * Application context, shared by the preferences calls and the content resolver.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() throws Exception {
        StandInServer.start();
        TestSupport.signIn(context);
        TestSupport.trapExit();
    }

    @After
    @SuppressWarnings("removal")
    public void releaseExit() {
        // Without this, later tests in the same JVM would still have exit trapped.
        System.setSecurityManager(null);
    }

    @Test
    public void storedUserOpensHome() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.waitUntil(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewHomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(TestSupport.USER, SharedPrefUtil.getUserId(activity));
    }

    @Test
    public void unreachableServerKeepsTheStoredUser() throws Exception {
        // Binds a free port and closes it again, leaving a port with nothing listening.
        int closed;
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        // Every request goes through a proxy that is not there.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(closed));
        // Empty, because Java's default list exempts localhost and loopback addresses; with it,
        // local requests would bypass the dead proxy.
        System.setProperty("http.nonProxyHosts", "");
        try {
            LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            TestSupport.waitUntil(() -> "No Internet. Please try again".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(TestSupport.USER, SharedPrefUtil.getUserId(activity));
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            // Cleared in finally, so a failing assertion doesn't leave the dead proxy in place for
            // later tests.
            for (String p : new String[]{"http.proxyHost", "http.proxyPort", "http.nonProxyHosts"}) System.clearProperty(p);
        }
    }

    @Test
    public void rejectedStoredPasswordLogsOut() throws Exception {
        // A changed stored password makes the server reject the stored login.
        SharedPrefUtil.savePasswordId(context, "changed");
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class);
        try {
            login.setup();
            // The condition never holds, so the block can only leave through the ExitCalled thrown
            // when the app exits.
            TestSupport.waitUntil(() -> false);
        } catch (TestSupport.ExitCalled e) {
            // Logout exits with status 0.
            assertEquals(0, e.status);
        }
        LoginActivity activity = login.get();
        assertEquals("Invalid Credentials !! ", ShadowToast.getTextOfLatestToast());
        assertNull(SharedPrefUtil.getUserId(activity));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes the new login screen replace the whole task.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        try (Cursor c = context.getContentResolver().query(HpContract.Vehicle.CONTENT_URI, null, null, null, null)) {
            // Logout empties the vehicle table.
            assertEquals(0, c.getCount());
        }
    }
}
