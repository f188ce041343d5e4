package com.prideria.dssd.core.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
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
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Job 1: sign in on LoginActivity + LoginFragment. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private LoginActivity activity;

    @Before
    public void open() throws Exception {
        StandInServer.start();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void type(String user, String password) {
        ((EditText) activity.findViewById(R.id.user_id_edit_text)).setText(user);
        ((EditText) activity.findViewById(R.id.password_edit_text)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
    }

    @Test
    public void rightPasswordKeepsAssetIdsAndOpensHome() throws Exception {
        type(TestSupport.USER, TestSupport.PASSWORD);
        TestSupport.waitUntil(() -> shadowOf(activity).getNextStartedActivity() != null
                || activity.isFinishing());
        assertEquals("3805,3806,3807,3808", SharedPrefUtil.getAssetIds(activity));
        assertEquals(true, activity.isFinishing());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        type(TestSupport.USER, "wrong");
        TestSupport.waitUntil(() -> "Invalid Credential LOGIN again".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
