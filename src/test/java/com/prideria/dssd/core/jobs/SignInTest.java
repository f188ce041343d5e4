/*
 * Signs in through the login screen against the server StandInServer.start() runs. type fills both
 * fields and clicks login, and the tests then wait for the activity to finish or for a toast. A
 * good password stores the comma-separated asset ids and starts home, while a wrong one only shows
 * a toast. The last test cycles the activity so that the automatic login, which runs within three
 * seconds of idling, checks each empty field in turn.
 */
package com.prideria.dssd.core.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.prideria.dssd.core.R;
import com.prideria.dssd.core.StandInServer;
import com.prideria.dssd.core.TestSupport;
import com.prideria.dssd.core.preferences.SharedPrefUtil;
import com.prideria.dssd.core.ui.home.NewHomeActivity;
import com.prideria.dssd.core.ui.splashlogin.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** Sign in on LoginActivity + LoginFragment. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Kept so a test can drive the activity through stop, restart and resume.
     */
    private ActivityController<LoginActivity> controller;
    private LoginActivity activity;

    @Before
    public void open() throws Exception {
        StandInServer.start();
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        activity = controller.get();
    }

    private void type(String user, String password) {
        ((EditText) activity.findViewById(R.id.user_id_edit_text)).setText(user);
        ((EditText) activity.findViewById(R.id.password_edit_text)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
    }

    @Test
    public void rightPasswordKeepsAssetIdsAndOpensHome() throws Exception {
        type(TestSupport.USER, TestSupport.PASSWORD);
        // The login screen finishing marks success; by then the asset ids are stored.
        TestSupport.waitUntil(() -> activity.isFinishing());
        assertEquals("3805,3806,3807,3808", SharedPrefUtil.getAssetIds(activity));
        assertEquals(NewHomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        type(TestSupport.USER, "wrong");
        TestSupport.waitUntil(() -> "Invalid Credential LOGIN again".equals(ShadowToast.getTextOfLatestToast()));
        // No screen was started after the refusal.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void autoLoginAsksForEmptyFieldsThenSignsIn() throws Exception {
        // Advances the main looper three seconds so delayed work posted at startup runs. With both
        // fields empty, the user id is asked for first.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("Enter User Id", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.user_id_edit_text)).setText(TestSupport.USER);
        // The stop-restart-resume cycle runs the startup path again and posts a new automatic
        // login.
        controller.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("Enter Password", ShadowToast.getTextOfLatestToast());
        // A refused attempt stores no asset ids.
        assertNull(SharedPrefUtil.getAssetIds(activity));
        // With both fields filled the auto-login signs in.
        ((EditText) activity.findViewById(R.id.password_edit_text)).setText(TestSupport.PASSWORD);
        controller.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The looper idle starts the request; this wait covers its reply arriving.
        TestSupport.waitUntil(() -> activity.isFinishing());
        assertEquals("3805,3806,3807,3808", SharedPrefUtil.getAssetIds(activity));
    }
}
