/*
 * Exercises the report screen against the server StandInServer.start() runs, and compares what the
 * list shows with what the server serves. screen builds ReportActivity, waits for its four
 * vehicles and selects TRK-101. It then sets a report type and a time window by spinner position.
 * fetch presses start, waits for the progress dialog to hide and for the list to match the
 * DetailReport rows in the provider, then reads each row's first text. served queries the server
 * directly with the activity's static mStartDate and mEndDate, and mailbox reads the server's mail
 * record and request count. Each test therefore calls screen first, then optionally pick or
 * mailTo, then fetch.
 */
package com.prideria.dssd.core.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.prideria.dssd.core.R;
import com.prideria.dssd.core.StandInServer;
import com.prideria.dssd.core.TestSupport;
import com.prideria.dssd.core.preferences.SharedPrefUtil;
import com.prideria.dssd.core.provider.HpContract;
import com.prideria.dssd.core.ui.home.ReportActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reports on ReportActivity + ReportFragment + CursorReportAdapter. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    /**
     * Same pattern as the activity's mStartDate and mEndDate strings, as the assertions comparing
     * them show. It uses the default locale and time zone.
     */
    private static final SimpleDateFormat F = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Set by screen and read by every other helper, so screen must run first in each test.
     */
    private ReportActivity a;

    @Before
    public void open() throws Exception {
        // The server is running before sign-in; later start() calls in this class are used only to
        // get its base URL.
        StandInServer.start();
        TestSupport.signIn(RuntimeEnvironment.getApplication());
    }

    /**
     * type and window are spinner positions, not ids. Window 5 hides the preset spinner and leaves
     * the from and to pickers in use.
     */
    private ReportActivity screen(int type, int window) throws Exception {
        a = Robolectric.buildActivity(ReportActivity.class).setup().get();
        Spinner vehicles = a.findViewById(R.id.vehicle_list);
        // Waits for the cursor behind the vehicle spinner to hold four rows; selecting earlier
        // would search an empty adapter.
        TestSupport.waitUntil(() -> vehicles.getAdapter().getCount() == 4);
        for (int i = 0; i < 4; i++) {
            Cursor c = (Cursor) vehicles.getAdapter().getItem(i);
            // Each item is the adapter's cursor moved to row i, so it is read but not closed. The
            // row whose name column is TRK-101 is selected.
            if ("TRK-101".equals(c.getString(c.getColumnIndex("name")))) vehicles.setSelection(i);
        }
        ((Spinner) a.findViewById(R.id.type)).setSelection(type);
        ((Spinner) a.findViewById(R.id.alertduration)).setSelection(window);
        // Runs the posted selection callbacks, so the activity's statics and preferences reflect
        // the choices before screen returns.
        shadowOf(a.getMainLooper()).idle();
        return a;
    }

    private List<String> fetch() throws Exception {
        a.findViewById(R.id.start_report).performClick();
        // The start click shows a dialog; its becoming hidden marks the end of the request.
        TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The report fragment's root view is the ListView itself.
        ListView list = (ListView) a.getSupportFragmentManager().findFragmentByTag("REPORTTAG").getView();
        ListAdapter ad = list.getAdapter();
        // Rows go into the provider first and reach the list's cursor later. The wait ends when
        // the adapter has every stored row, which also covers zero rows.
        TestSupport.waitUntil(() -> {
            try (Cursor c = a.getContentResolver().query(HpContract.DetailReport.CONTENT_URI, null, null, null, null)) {
                return ad.getCount() == c.getCount();
            }
        });
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < ad.getCount(); i++) {
            // Each row is inflated fresh with no convert view, and only the row1 text is kept; the
            // tests compare it with the served start times.
            shown.add(((TextView) ad.getView(i, null, list).findViewById(R.id.row1)).getText().toString());
        }
        return shown;
    }

    /** The start times the stand-in computes for the screen's report type and window. */
    private List<String> served() throws Exception {
        // The endpoint comes from the activity's repType. The window is taken from the statics the
        // screen set, so the query matches the screen's request. Id 3805 is the asset id the
        // vehicle list shows for TRK-101.
        String url = Uri.parse(StandInServer.start() + "/heur_mob/rest/mobile/reports/" + a.repType).buildUpon()
                .appendQueryParameter("id", "3805").appendQueryParameter("startdate", ReportActivity.mStartDate)
                .appendQueryParameter("stopdate", ReportActivity.mEndDate).appendQueryParameter("speed", "40").build().toString();
        // The \A delimiter makes next() return the whole response as one token.
        String json = new Scanner(new URL(url).openStream()).useDelimiter("\\A").next();
        // Takes the value of whichever of the four time keys the report uses. The lazy +? lets the
        // optional group take a trailing ".0", so a value ending in ":00.0" yields group 2 ending
        // in ":00".
        Matcher m = Pattern.compile("\"(startTime|workdate|dateTime|acstartdate)\":\"([^\"]+?)(\\.0)?\"").matcher(json);
        List<String> times = new ArrayList<>();
        while (m.find()) times.add(m.group(2));
        return times;
    }

    /**
     * Returns the server's record, read here as a "mails" array and a "requests" count.
     */
    private static JSONObject mailbox() throws Exception {
        return new JSONObject(new Scanner(new URL(StandInServer.start() + "/mailbox").openStream()).useDelimiter("\\A").next());
    }

    private void mailTo(String address) {
        // Item 1 of the options list opens a prompt whose view is the address field. Confirming
        // the prompt and then the options dialog turns on both local display and mailing.
        a.findViewById(R.id.start_history_tracking).performClick();
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(options).clickOnItem(1);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText(address);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the toast with the address appear before it is read.
        shadowOf(a.getMainLooper()).idle();
        assertEquals(address, ShadowToast.getTextOfLatestToast());
        assertEquals(address, a.mEmailIds);
        assertTrue(a.mShowLocal && a.mShowEmail);
    }

    @Test
    public void mailOptionMailsTheSoapReportOfTheTypeAndTheScreenKeepsItsRows() throws Exception {
        // English locale, so weekday, month and AM/PM names in the mailed rows parse whatever the
        // default locale is.
        SimpleDateFormat soapTime = new SimpleDateFormat("EEEE, dd MMMM yyyy hh:mm:ss aa", Locale.ENGLISH);
        // Idling over the last 3 hours has its own method; ignition over the last hour is the
        // detailed report, asked in 5-minute chunks.
        int mailed = mailbox().getJSONArray("mails").length();
        // Type 2 over preset 1, then type 0 over preset 0. mailed carries across passes, so each
        // pass checks only the mails it caused.
        for (int[] typeAndWindow : new int[][]{{2, 1}, {0, 0}}) {
            screen(typeAndWindow[0], typeAndWindow[1]);
            mailTo("ops@example.com");
            List<String> shown = fetch();
            assertFalse(shown.isEmpty());
            // Mailing does not replace the on-screen rows; the list still matches the REST reply.
            assertEquals(served(), shown);
            JSONArray mails = mailbox().getJSONArray("mails");
            String until = ReportActivity.mStartDate;
            List<String> vehicleRows = new ArrayList<>();
            // Mails must chain: each one's from equals the previous until, starting at the window
            // start.
            for (int i = mailed; i < mails.length(); i++) {
                JSONObject mail = mails.getJSONObject(i);
                assertEquals("ops@example.com", mail.getString("to"));
                assertEquals(typeAndWindow[0] == 2 ? "GetIdlingReport" : "GetDetailedReport", mail.getString("report"));
                assertEquals(until, mail.getString("from"));
                until = mail.getString("until");
                JSONArray rows = mail.getJSONArray("data");
                assertEquals(rows.length(), mail.getInt("rows"));
                for (int r = 0; r < rows.length(); r++) {
                    if ("TRK-101".equals(rows.getJSONObject(r).getString("m_s_displayName"))) {
                        // Idling rows carry m_s_idlingStartTime and other rows fall back to
                        // m_s_timestamp. Both are reformatted with F so they compare with the
                        // shown rows.
                        vehicleRows.add(F.format(soapTime.parse(rows.getJSONObject(r).optString("m_s_idlingStartTime",
                                rows.getJSONObject(r).optString("m_s_timestamp")))));
                    }
                }
            }
            // The last chunk reaches or passes the window end. A string compare works because the
            // format is fixed-width and year first.
            assertTrue(until.compareTo(ReportActivity.mEndDate) >= 0);
            if (typeAndWindow[0] == 2) {
                // The idling report is a single mail whose TRK-101 rows equal the screen's rows,
                // in order.
                assertEquals(mailed + 1, mails.length());
                assertEquals(shown, vehicleRows);
            } else {
                // One hour in 5-minute chunks gives 60 / 5 = 12 mails.
                assertEquals(mailed + 12, mails.length());
                assertFalse(vehicleRows.isEmpty());
            }
            mailed = mails.length();
        }
    }

    @Test
    public void customWindowReversedOrOverADayIsRefusedWithoutRequest() throws Exception {
        // early is 30 hours back and late is 2 hours back, so early to late spans 28 hours.
        Calendar early = Calendar.getInstance(), late = Calendar.getInstance();
        early.add(Calendar.HOUR_OF_DAY, -30);
        late.add(Calendar.HOUR_OF_DAY, -2);
        screen(1, 5);
        // Counted before any click, so an unchanged count later proves nothing was sent.
        int requests = mailbox().getInt("requests");
        // from after to gives the reversed window.
        pick(R.id.from, late);
        pick(R.id.to, early);
        a.findViewById(R.id.start_report).performClick();
        assertEquals("Wrong input TO DATE should less than FROM DATE", ShadowToast.getTextOfLatestToast());
        // In the right order but 28 hours long, so the window is refused by the 24-hour limit.
        pick(R.id.from, early);
        pick(R.id.to, late);
        a.findViewById(R.id.start_report).performClick();
        assertEquals("Wrong input give less than 24hr", ShadowToast.getTextOfLatestToast());
        shadowOf(a.getMainLooper()).idle();
        // No fragment was added, and with the unchanged request count this shows neither click
        // started a report.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("REPORTTAG"));
        assertEquals(requests, mailbox().getInt("requests"));
    }

    @Test
    public void hiddenRowsShowAgainWhenRecycledAndNoVehicleStartsNothing() throws Exception {
        screen(2, 2);
        List<String> shown = fetch();
        // A row with only an address has no time, so the adapter hides row1 for it. Inserting
        // through the provider makes it reach the list's cursor.
        ContentValues untimed = new ContentValues();
        untimed.put("address", "Nowhere");
        a.getContentResolver().insert(HpContract.DetailReport.CONTENT_URI, untimed);
        ListView list = (ListView) a.getSupportFragmentManager().findFragmentByTag("REPORTTAG").getView();
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == shown.size() + 1);
        View recycled = null;
        // Stops at the first view whose row1 is hidden, which is the untimed row.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            recycled = list.getAdapter().getView(i, null, list);
            if (recycled.findViewById(R.id.row1).getVisibility() == View.GONE) break;
        }
        // Reusing the hidden view for row 0 must make row1 visible again with row 0's text.
        recycled = list.getAdapter().getView(0, recycled, list);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.row1).getVisibility());
        assertEquals(shown.get(0), ((TextView) recycled.findViewById(R.id.row1)).getText().toString());

        // With every vehicle deleted, the new screen has none to select, and pressing start adds
        // no report fragment.
        a.getContentResolver().delete(HpContract.Vehicle.CONTENT_URI, null, null);
        a = Robolectric.buildActivity(ReportActivity.class).setup().get();
        ((Spinner) a.findViewById(R.id.alertduration)).setSelection(2);
        shadowOf(a.getMainLooper()).idle();
        a.findViewById(R.id.start_report).performClick();
        shadowOf(a.getMainLooper()).idle();
        assertNull(a.getSupportFragmentManager().findFragmentByTag("REPORTTAG"));
    }

    @Test
    public void everyTypeOverAPresetShowsTheServedRows() throws Exception {
        // Names in spinner position order; after fetch, the selected type's name is the text of
        // report_value.
        String[] types = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.report_ids);
        for (int t = 0; t < types.length; t++) {
            screen(t, 2);
            List<String> shown = fetch();
            assertEquals(types[t], ((TextView) a.findViewById(R.id.report_value)).getText().toString());
            assertEquals("TRK-101", ((TextView) a.findViewById(R.id.vehicle_no)).getText().toString());
            assertFalse(types[t], shown.isEmpty());
            assertEquals(types[t], served(), shown);
        }
    }

    /**
     * Each field opens a date dialog and, once that is confirmed, a time dialog. Idling after each
     * confirm lets the next dialog appear and the values land. Only year, month, day, hour and
     * minute are set.
     */
    private void pick(int view, Calendar c) {
        a.findViewById(view).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(a.getMainLooper()).idle();
        TimePickerDialog t = (TimePickerDialog) ShadowDialog.getLatestDialog();
        t.updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        t.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(a.getMainLooper()).idle();
    }

    @Test
    public void everyTypeOverACustomWindowShowsTheServedRows() throws Exception {
        Calendar from = Calendar.getInstance(), to = Calendar.getInstance();
        from.add(Calendar.HOUR_OF_DAY, -20);
        to.add(Calendar.HOUR_OF_DAY, -2);
        // Seconds are zeroed because picked times carry zero seconds; otherwise F.format of these
        // calendars would not match.
        for (Calendar c : new Calendar[]{from, to}) c.set(Calendar.SECOND, 0);
        for (int t = 0; t < 7; t++) {
            screen(t, 5);
            pick(R.id.from, from);
            pick(R.id.to, to);
            assertEquals(F.format(from.getTime()), ((TextView) a.findViewById(R.id.from)).getText().toString());
            // The end time is checked through the static, while the start is checked through the
            // view.
            assertEquals(F.format(to.getTime()), ReportActivity.mEndDate);
            List<String> shown = fetch();
            // After fetch, from_date_val shows the custom start.
            assertEquals(F.format(from.getTime()), ((TextView) a.findViewById(R.id.from_date_val)).getText().toString());
            assertFalse(shown.isEmpty());
            assertEquals(served(), shown);
        }
    }

    @Test
    public void presetsComputeTheirWindows() throws Exception {
        Spinner w = screen(0, 0).findViewById(R.id.alertduration);
        for (int i = 0; i < 5; i++) {
            w.setSelection(i);
            shadowOf(a.getMainLooper()).idle();
            // Preferences hold the window as millisecond times and the statics hold the same times
            // formatted.
            long from = SharedPrefUtil.getFromDate(a), to = SharedPrefUtil.getToDate(a);
            assertEquals(F.format(from), ReportActivity.mStartDate);
            assertEquals(F.format(to), ReportActivity.mEndDate);
            Calendar day = Calendar.getInstance();
            for (int f : new int[]{Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND}) day.set(f, 0);
            // Presets 0 to 2 are the last 1, 3 and 24 hours; for example, preset 1 gives to - from
            // = 3 × 3,600,000 = 10,800,000 ms.
            if (i < 3) assertEquals(new long[]{1, 3, 24}[i] * 3600000L, to - from);
            else assertEquals(F.format(day.getTime()), i == 3 ? ReportActivity.mStartDate : ReportActivity.mEndDate);
            if (i == 4) {
                // Preset 4 runs from the midnight 24 hours earlier to today's midnight.
                day.add(Calendar.HOUR_OF_DAY, -24);
                assertEquals(F.format(day.getTime()), ReportActivity.mStartDate);
            } else {
                // Presets 0 to 3 end at the current time, give or take a minute.
                assertTrue(System.currentTimeMillis() - to < 60000);
            }
        }
    }

    @Test
    public void customPickersPadTheirValuesAndStopAtToday() throws Exception {
        screen(0, 5);
        assertEquals(View.GONE, a.findViewById(R.id.alertduration).getVisibility());
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -1);
        // March 5 of last year at 09:07; the stored string is zero-padded, for example "-03-05
        // 09:07:00".
        c.set(c.get(Calendar.YEAR), Calendar.MARCH, 5, 9, 7);
        pick(R.id.from, c);
        assertEquals(c.get(Calendar.YEAR) + "-03-05 09:07:00", ReportActivity.mStartDate);
        a.findViewById(R.id.to).performClick();
        // The to picker's max date is now, within the last minute, so later days cannot be chosen.
        long max = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getMaxDate();
        assertTrue(max <= System.currentTimeMillis() && max > System.currentTimeMillis() - 60000);
    }

    @Test
    public void offlineReplyAndEmptyWindow() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the network can be restored after the offline check.
        android.net.NetworkInfo net = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        screen(0, 2);
        assertTrue(fetch().isEmpty());
        assertEquals("No Internet Please try again.", ShadowToast.getTextOfLatestToast());
        // Type 0's name is stored even though nothing was fetched.
        assertEquals("IGNITION REPORT", SharedPrefUtil.getReportType(a));
        shadowOf(cm).setActiveNetworkInfo(net);
        screen(3, 2);
        ((Spinner) a.findViewById(R.id.repoverspeedValue)).setSelection(8);
        assertTrue(fetch().isEmpty());
        assertEquals("No records Found !!", ShadowToast.getTextOfLatestToast());
    }
}
