/*
 * Drives device registration end to end under Robolectric. A signed-in home screen is clicked, and
 * the intent it starts is used to build the Register activity. The form is then filled and
 * submitted. fill always sets the same values except the email and the device IMEI. submitAndWait
 * clears the toast record first, so a non-null latest toast means this submission's reply arrived.
 * The tests check the toast text, the emptied device field and the next started activity.
 */
package com.prideria.dssd.core.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.prideria.dssd.core.R;
import com.prideria.dssd.core.TestSupport;
import com.prideria.dssd.core.ui.home.NewHomeActivity;
import com.prideria.dssd.core.ui.splashlogin.Register;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Home's REGISTER button opens Register, which registers a device (RegisterDevice SOAP call). */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * The Register screen under test, rebuilt for each test from the intent the home button
     * started.
     */
    private Register activity;

    @Before
    public void open() throws Exception {
        // Runs before any activity is built, so each screen starts with the signed-in state
        // already stored.
        TestSupport.signIn(RuntimeEnvironment.getApplication());
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        home.findViewById(R.id.btnRegister).performClick();
        // Pops the intent the click recorded and passes it to Register unchanged, so the screen
        // gets whatever extras home put on it.
        Intent register = shadowOf(home).getNextStartedActivity();
        // Opening Register leaves home running instead of finishing it.
        assertFalse(home.isFinishing());
        activity = Robolectric.buildActivity(Register.class, register).setup().get();
    }

    private EditText field(int id) {
        return (EditText) activity.findViewById(id);
    }

    /**
     * Only the email and device IMEI vary, so two calls with the same device IMEI submit identical
     * forms. The click submits at once, so validation errors can be read right after fill returns.
     */
    private void fill(String email, String deviceImei) {
        field(R.id.edit_name).setText("Ravi Kumar");
        field(R.id.edit_sub_username).setText("ravi");
        field(R.id.mobnum).setText("9876543210");
        field(R.id.email).setText(email);
        field(R.id.imei).setText("490154203237518");
        field(R.id.devimei).setText(deviceImei);
        field(R.id.devmod).setText("GT06");
        field(R.id.pnum).setText("9123456780");
        activity.findViewById(R.id.insert).performClick();
    }

    private void submitAndWait(String email, String deviceImei) throws Exception {
        // Without this reset, a toast from an earlier submission would already be non-null and the
        // wait would end before this reply.
        ShadowToast.reset();
        fill(email, deviceImei);
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void newDeviceIsAddedAndTheSameDeviceAgainIsRefused() throws Exception {
        submitAndWait("ravi.kumar@example.com", "867530912345671");
        assertEquals("Device successfully added", ShadowToast.getTextOfLatestToast());
        // A successful add empties the device IMEI field.
        assertEquals("", field(R.id.devimei).getText().toString());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewHomeActivity.class.getName(), home.getComponent().getClassName());

        // The same device again is refused with a toast and starts no screen.
        submitAndWait("ravi.kumar@example.com", "867530912345671");
        assertEquals("Incorrect Credentials", ShadowToast.getTextOfLatestToast());
        // The home intent from the first submission was already popped, so null shows the refused
        // submission started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void invalidEmailIsRefusedWithoutRequest() throws Exception {
        for (String email : new String[]{"", "ravi", "ravi@example", "ravi kumar@example.com", "ravi@example.c"}) {
            fill(email, "867530912345672");
            // The email string is the assertion message, so a failure names the address that
            // slipped through.
            assertEquals(email, "Invalid Email Id", field(R.id.email).getError());
            // A null latest toast shows no reply came back for the refused form.
            assertNull(email, ShadowToast.getTextOfLatestToast());
            // Clears the error so the next address is judged only on its own error.
            field(R.id.email).setError(null);
        }
        // a valid address goes out, and the device was not registered by any refused form
        submitAndWait("ravi+fleet@mail.example.co", "867530912345672");
        // The plus sign and the multi-part domain pass validation, so the field carries no error.
        assertNull(field(R.id.email).getError());
        assertEquals("Device successfully added", ShadowToast.getTextOfLatestToast());
    }
}
