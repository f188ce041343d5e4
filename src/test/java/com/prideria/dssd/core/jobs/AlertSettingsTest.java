/*
 * Drives the alert-setting screens (AlertDetailActivity, AcAlertActivity and
 * SettingSelectActivity) under Robolectric, after each test signs in through TestSupport. It
 * checks what those screens store at the server and in the content provider. Much of the screens'
 * work runs on AsyncTask's serial executor or arrives later through the main looper, so checks
 * that follow a save wait for a toast or a ticked view through TestSupport.waitUntil rather than
 * asserting at once. Vehicles are named as synced at sign-in, and their device ids are read back
 * from the provider. One test asks the server directly with a ksoap2 call to see what it kept.
 */
package com.prideria.dssd.core.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.Spinner;

import com.prideria.dssd.core.R;
import com.prideria.dssd.core.TestSupport;
import com.prideria.dssd.core.http.SoapPacketBuilder;
import com.prideria.dssd.core.provider.HpContract;
import com.prideria.dssd.core.ui.home.AlertDetailActivity;
import com.prideria.dssd.core.ui.settings.AcAlertActivity;
import com.prideria.dssd.core.ui.settings.SettingSelectActivity;
import com.prideria.dssd.core.utils.ApiEndPoint;

import org.junit.Before;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

/** Vehicle alert settings, AC alerts for several vehicles, the setting page. */
@RunWith(RobolectricTestRunner.class)
public class AlertSettingsTest {

    /**
     * The Robolectric application, taken again before each test.
     */
    private Context context;

    @Before
    public void signIn() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Syncing the vehicles here is what lets emei() find device ids for CAR-303, TRK-101 and
        // the others.
        TestSupport.signIn(context);
    }

    /** The column of the first row found, null when none. */
    private String value(Uri uri, String where, String arg, String column) {
        // arg binds the single "?" in where. The result is null when no row matches, and the value
        // of the first row when several match.
        try (Cursor c = context.getContentResolver().query(uri, null, where, new String[]{arg}, null)) {
            return c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : null;
        }
    }

    private String emei(String name) {
        // Device id of the named vehicle, or null when the provider has no such vehicle.
        return value(HpContract.Vehicle.CONTENT_URI, "name = ?", name, "emei");
    }

    private AlertDetailActivity alerts(String name, String emei) {
        // Passes the name and emei extras the way the vehicle screen does; setup() runs create,
        // start and resume.
        Intent intent = new Intent(context, AlertDetailActivity.class).putExtra("name", name).putExtra("emei", emei);
        return Robolectric.buildActivity(AlertDetailActivity.class, intent).setup().get();
    }

    /**
     * The alert screen as the vehicle screen opens it, once a first one has stored the server's
     * settings and this one's own load and the form it fills have settled.
     */
    private AlertDetailActivity openAlerts(String name) throws Exception {
        // The first screen is thrown away. Its only job is to fetch the server's settings, and the
        // wait ends once a VehicleAlerts row exists for the device id. The second screen then
        // fills its form from that stored row.
        alerts(name, emei(name));
        TestSupport.waitUntil(() -> value(HpContract.VehicleAlerts.CONTENT_URI, "alert_vehicle_id = ?", emei(name), "_id") != null);
        settle();
        AlertDetailActivity a = alerts(name, emei(name));
        settle();
        return a;
    }

    /** Waits for the screens' tasks (one serial executor) and the loads they set off. */
    private static void settle() throws Exception {
        // A countdown queued behind everything the serial executor already holds runs only after
        // all of those tasks have finished, because the executor runs one task at a time.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        TestSupport.waitUntil(() -> done.getCount() == 0);
        // Ten rounds of a 30 ms sleep followed by a looper idle, about 300 ms in all, let replies
        // posted by those tasks reach the main thread.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper();
        }
    }

    private static boolean on(Activity a, int id) {
        // The view must implement Checkable; any other view type fails here with a
        // ClassCastException.
        return ((Checkable) a.findViewById(id)).isChecked();
    }

    private static void waitOn(Activity a, int id) throws Exception {
        TestSupport.waitUntil(() -> on(a, id));
    }

    private static void click(Activity a, int... ids) {
        // Clicks run in the order given, and the main looper is idled once after the last click so
        // that posted work runs.
        for (int id : ids) a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    private static void waitToast(String text) throws Exception {
        // Passes at once if the latest toast already has this text, so an earlier toast with the
        // same wording also satisfies it.
        TestSupport.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private SettingSelectActivity openSettings(String type, String vehicle) throws Exception {
        // The type spinner is chosen by its label first. The vehicle spinner fills asynchronously,
        // so the method waits until it lists four rows before choosing one. Its items are Cursors,
        // so the vehicle name is read from each row. If no name matches, the selection is left
        // unchanged.
        SettingSelectActivity s = Robolectric.buildActivity(SettingSelectActivity.class).setup().get();
        Spinner types = (Spinner) s.findViewById(R.id.screens_type_spinner), cars = (Spinner) s.findViewById(R.id.screens_vehicle_spinner);
        for (int i = 0; i < types.getCount(); i++) if (types.getItemAtPosition(i).equals(type)) types.setSelection(i);
        TestSupport.waitUntil(() -> cars.getCount() == 4);
        for (int i = 0; i < 4; i++) {
            Cursor c = (Cursor) cars.getItemAtPosition(i);
            if (c.getString(c.getColumnIndex("name")).equals(vehicle)) cars.setSelection(i);
        }
        return s;
    }

    /** Opens the type's setting of the vehicle, ticks the given views and saves. */
    private void saveTypeSetting(SettingSelectActivity s, int... ticks) throws Exception {
        // The alert button shows the chosen type's form inside the same activity, which is why the
        // ticked views are looked up on s. After the save, the activity is expected to be
        // finishing.
        click(s, R.id.screens_alert_btn);
        click(s, ticks);
        shadowOf(s).clickMenuItem(R.id.save_menu_action);
        waitToast("Save Successfully");
        assertTrue(s.isFinishing());
    }

    // Ticks the named items of a MultiSelectionSpinner in its dialog.
    private static void pick(Activity a, int id, String... names) {
        // The click opens the spinner's dialog, and each name is ticked at its position in the
        // dialog's item list.
        a.findViewById(id).performClick();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        for (String n : names) dialog.clickOnItem(Arrays.asList(dialog.getItems()).indexOf(n));
    }

    @Test
    public void vehicleAlertSettingsAreSavedAtTheServer() throws Exception {
        AlertDetailActivity a = openAlerts("CAR-303");
        // Ticks ignition-on and email delivery and fills in the address. The save is confirmed by
        // the "SAVED .." toast.
        click(a, R.id.ignition_on, R.id.by_email);
        type(a, R.id.email_id_edit_text, "fleet@example.com");
        click(a, R.id.save_alert_setting);
        waitToast("SAVED ..");

        // Deleting every local alert row forces openAlerts to fetch the settings again, so the
        // checks below see what the server kept rather than the local copy.
        context.getContentResolver().delete(HpContract.VehicleAlerts.CONTENT_URI, null, null);
        AlertDetailActivity again = openAlerts("CAR-303");
        waitOn(again, R.id.ignition_on);
        assertTrue(on(again, R.id.by_email));
        assertFalse(on(again, R.id.ignition_off));
        assertEquals("fleet@example.com", text(again, R.id.email_id_edit_text));
        // This limit was never touched in the test, so the stored value of "60" must survive the
        // save.
        assertEquals("60", ((Spinner) again.findViewById(R.id.overspeed_limit)).getSelectedItem()); // the stored limit
    }

    private void saveEmailContact(String address) {
        // An EMAIL contact, which the test then expects to find among the items of
        // AcAlertActivity's email picker.
        ContentValues email = new ContentValues();
        email.put("contactid", address);
        email.put("contacttype", "EMAIL");
        context.getContentResolver().insert(HpContract.Contact.CONTENT_URI, email);
    }

    @Test
    public void acAlertsAreSavedForSeveralVehicles() throws Exception {
        saveEmailContact("ops@example.com");
        SettingSelectActivity settings = openSettings("AC", "TRK-101");
        click(settings, R.id.screens_alert_btn);
        // Under Robolectric, clicking the button only records the intent, so the AC screen is
        // built from that recorded intent.
        AcAlertActivity ac = Robolectric.buildActivity(AcAlertActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        pick(ac, R.id.vehicle_list, "TRK-101", "VAN-202");
        click(ac, R.id.switchAcOn, R.id.switchEmail);
        pick(ac, R.id.alertEmail, "ops@example.com");
        click(ac, R.id.saveSetting);
        waitToast("Setting Saved");

        // Both vehicles picked above must show AC-on and the email address. BUS-404 was not
        // picked, so its AC-on stays off.
        for (String vehicle : new String[]{"TRK-101", "VAN-202"}) {
            AlertDetailActivity a = openAlerts(vehicle);
            waitOn(a, R.id.ac_on);
            assertFalse(on(a, R.id.ac_off));
            assertTrue(on(a, R.id.by_email));
            assertEquals("ops@example.com", text(a, R.id.email_id_edit_text));
        }
        assertFalse(on(openAlerts("BUS-404"), R.id.ac_on));
    }

    @Test
    public void acSwitchesTurnedOffAgainAreSavedOff() throws Exception {
        saveEmailContact("ops@example.com");
        AcAlertActivity ac = Robolectric.buildActivity(AcAlertActivity.class).setup().get();
        pick(ac, R.id.vehicle_list, "CAR-303");
        // AC-off is clicked twice and so ends up off. Email is ticked here and, at the next click
        // line, unticked again before saving, while GCM is turned on.
        click(ac, R.id.switchAcOn, R.id.switchAcOff, R.id.switchAcOff, R.id.switchEmail);
        pick(ac, R.id.alertEmail, "ops@example.com");
        click(ac, R.id.switchEmail, R.id.switchGcm, R.id.saveSetting);
        waitToast("Setting Saved");
        AlertDetailActivity a = openAlerts("CAR-303");
        waitOn(a, R.id.ac_on);
        assertFalse(on(a, R.id.ac_off));
        // Email was switched off before saving, so only AC-on is expected to be set.
        assertFalse(on(a, R.id.by_email));
    }

    @Test
    public void sosAutoParkingReachesTheServer() throws Exception {
        SettingSelectActivity s = openSettings("SOS", "TRK-101");
        click(s, R.id.screens_alert_btn);
        // For the SOS type the value 15 is typed into the over-speed field, and the test expects
        // the server to keep it as AutoParking.
        type(s, R.id.over_speed_edit_text, "15");
        click(s, R.id.on_check_text_view);
        shadowOf(s).clickMenuItem(R.id.save_menu_action);
        waitToast("Save Successfully");
        // Builds the same request the app uses for a device's alerts, sends it with ksoap2 to the
        // server URL, and searches the raw reply text for the saved value.
        SoapObject ask = SoapPacketBuilder.WS_GetAlertsDeviceWiseSoapMsg(null, emei("TRK-101"), TestSupport.USER, null, null);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(ask);
        new HttpTransportSE(ApiEndPoint.URL_HURO).call(ApiEndPoint.NAMESPACE + ask.getName(), envelope);
        assertTrue(envelope.getResponse().toString().contains("\"AutoParking\":\"15\""));
    }

    @Test
    public void settingPageSavesContactsAndAGeofenceAlert() throws Exception {
        SettingSelectActivity s = openSettings("Geofence", "BUS-404");
        // The two addresses are separated by a comma and a space. The reopened page at the
        // assertion below is expected to show them joined without the space.
        type(s, R.id.screens_email_edit, "a@example.com, b@example.org");
        type(s, R.id.screens_mobile_edit, "9876543210");
        click(s, R.id.screens_save_btn);
        // Saving contacts on this page is expected to finish synchronously, so the toast is
        // checked without waiting.
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        SettingSelectActivity reopened = Robolectric.buildActivity(SettingSelectActivity.class).setup().get();
        assertEquals("a@example.com,b@example.org", text(reopened, R.id.screens_email_edit));
        assertEquals("9876543210", text(reopened, R.id.screens_mobile_edit));

        // The Geofence form is then saved with "on" and SMS ticked. The provider's geofence row
        // for BUS-404 is expected to hold by_sms "1".
        saveTypeSetting(s, R.id.on_check_text_view, R.id.by_sms);
        assertEquals("1", value(HpContract.HGeofence.CONTENT_URI, "alert_vehicle_id = ?", emei("BUS-404"), "by_sms"));
        AlertDetailActivity a = openAlerts("BUS-404");
        waitOn(a, R.id.geofene_in);
        assertFalse(on(a, R.id.geofence_out));
        assertTrue(on(a, R.id.by_sms));
        assertFalse(on(a, R.id.by_email));
    }

    @Test
    public void aTypeSettingIsShownAgainAndLeavesTheAlertScreenWorking() throws Exception {
        // Saves Ignition with "off" and email ticked. The page opened again must show those ticks
        // back when its form reloads.
        saveTypeSetting(openSettings("Ignition", "VAN-202"), R.id.off_check_text_view, R.id.by_email);
        SettingSelectActivity again = openSettings("Ignition", "VAN-202");
        click(again, R.id.screens_alert_btn);
        waitOn(again, R.id.by_email);
        assertFalse(on(again, R.id.by_sms));
        // The kept row lacks the other flags; the alert screen still shows the server's settings.
        waitOn(openAlerts("VAN-202"), R.id.ignition_off);
    }

    @Test
    public void contactsAreCheckedBeforeSaving() throws Exception {
        SettingSelectActivity s = Robolectric.buildActivity(SettingSelectActivity.class).setup().get();
        // Each row holds email text, phone text and the toast expected in reply, and that toast
        // names the rejected entry. In the first two rows the first entry of the list passes and
        // the second is the one reported.
        String[][] cases = {{"a.b@mail.example.com, bad@host", "", "Invalid E-mail ID: bad@host"},
                {"", "+919876543210, 12345", "Invalid Phone No: 12345"}, {"", "phonenum", "Invalid Phone No: phonenum"},
                {"", "98765432101234", "Invalid Phone No: 98765432101234"}};
        for (String[] c : cases) {
            type(s, R.id.screens_email_edit, c[0]);
            type(s, R.id.screens_mobile_edit, c[1]);
            click(s, R.id.screens_save_btn);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // "contacttype <> ?" with an empty argument matches any contact whose type is neither
        // empty nor NULL, so null here means that none of the rejected attempts stored a contact.
        assertEquals(null, value(HpContract.Contact.CONTENT_URI, "contacttype <> ?", "", "contactid"));
    }

    @Test
    public void failureRepliesAreShown() throws Exception {
        // The device id 999 is not among the synced vehicles. The server answers "Unknown
        // vehicle", and saving through it then fails.
        AlertDetailActivity a = alerts("OLD-999", "999");
        waitToast("Unknown vehicle");
        click(a, R.id.save_alert_setting);
        TestSupport.waitUntil(() -> ShadowToast.showedToast("Not Saved at SERVER, Try Again"));

        ContentValues gone = new ContentValues();
        gone.put("name", "OLD-999");
        gone.put("emei", "999");
        // Inserting the vehicle locally makes AcAlertActivity list it, although the server still
        // does not know it.
        context.getContentResolver().insert(HpContract.Vehicle.CONTENT_URI, gone);
        AcAlertActivity ac = Robolectric.buildActivity(AcAlertActivity.class).setup().get();
        pick(ac, R.id.vehicle_list, "OLD-999");
        // With no alert switched on, the screen refuses before sending anything.
        click(ac, R.id.saveSetting);
        assertEquals("Please Enabled any Alert before SAVING !!", ShadowToast.getTextOfLatestToast());
        // Turning on SMS with no saved number only warns. Saving still fails afterwards because no
        // sending details are set.
        click(ac, R.id.switchAcOff, R.id.switchSms);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No SMS Num saved"));
        click(ac, R.id.saveSetting);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sending Details MISSING"));
        // GCM supplies a way of sending, so the request goes out and the server's refusal is
        // shown.
        click(ac, R.id.switchGcm, R.id.saveSetting);
        waitToast("Setting NOT Saved, Try again !!");
    }
}
