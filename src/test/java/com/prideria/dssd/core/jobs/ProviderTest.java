/*
 * Robolectric tests of the app's content provider through a ContentResolver. They cover insert,
 * query, update and delete on six tables through their list and item URIs, and the
 * replace-on-conflict rule for vehicle alerts. They also cover VehicleManager's location update
 * and cleanup, and the URIs and operations the provider refuses. The observer registered in open
 * records every changed URI in order, so the first test can check which URI each write notifies.
 * The values helper builds ContentValues from name-value pairs, and column reads one column sorted
 * by itself.
 */
package com.prideria.dssd.core.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.prideria.dssd.core.TestSupport;
import com.prideria.dssd.core.provider.HpContract;
import com.prideria.dssd.core.provider.HpContract.AlertsColumn;
import com.prideria.dssd.core.provider.HpContract.Contact;
import com.prideria.dssd.core.provider.HpContract.DetailReport;
import com.prideria.dssd.core.provider.HpContract.GcmHistory;
import com.prideria.dssd.core.provider.HpContract.HGeofence;
import com.prideria.dssd.core.provider.HpContract.Vehicle;
import com.prideria.dssd.core.provider.HpContract.VehicleAlerts;
import com.prideria.dssd.core.provider.VehicleManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** HeuroCopProvider (com.dssd.provider.dssd) on the six tables of MyDatabase. */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

    private static final String ID = BaseColumns._ID;
    private ContentResolver resolver;
    /**
     * Filled by the observer; the first test clears it before writing to each table.
     */
    private final List<Uri> changed = new ArrayList<>();

    @Before
    public void open() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Passing true for descendants makes item URIs such as .../21 reach the same observer as
        // the table URIs.
        resolver.registerContentObserver(HpContract.BASE_CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changed.add(uri);
            }
        });
    }

    private static ContentValues values(String... kv) {
        ContentValues v = new ContentValues();
        // Arguments alternate name and value; an odd count throws on kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) v.put(kv[i], kv[i + 1]);
        return v;
    }

    private String[] column(Uri uri, String column, String selection, String... args) {
        // Sorting by the column itself fixes the result order, so keys 21 and 22 come back as 21
        // then 22.
        try (Cursor c = resolver.query(uri, new String[]{column}, selection, args, column)) {
            String[] out = new String[c.getCount()];
            for (int i = 0; c.moveToNext(); i++) out[i] = c.getString(0);
            return out;
        }
    }

    @Test
    public void eachTableInsertsQueriesUpdatesAndDeletesThroughItsUris() {
        // table, the column its item URI is keyed by, a data column, a NOT NULL column
        Object[][] tables = {{Vehicle.CONTENT_URI, Vehicle.NAME, Vehicle.SPEED},
                {GcmHistory.CONTENT_URI, ID, GcmHistory.MESSAGE},
                {HGeofence.CONTENT_URI, HGeofence.GEOFENCE_ID, HGeofence.NAME, HGeofence.VEHICLE_ID},
                {VehicleAlerts.CONTENT_URI, ID, AlertsColumn.EMAIL_ID, AlertsColumn.VEHICLE_ID},
                {DetailReport.CONTENT_URI, ID, DetailReport.STATUS}, {Contact.CONTENT_URI, ID, Contact.CONTACT_ID}};
        for (Object[] t : tables) {
            Uri uri = (Uri) t[0];
            // needed is the last entry, so for the three-entry tables it is the data column itself
            // and simply gets the same value twice.
            String key = (String) t[1], data = (String) t[2], needed = (String) t[t.length - 1];
            changed.clear();
            // The returned item URI is the table URI plus the key value 21, whether the key is _ID
            // or a named column such as the vehicle name.
            Uri item = resolver.insert(uri, values(key, "21", data, "a", needed, "a"));
            resolver.insert(uri, values(key, "22", data, "x", needed, "x"));
            assertEquals(uri + "/21", item.toString());
            assertEquals(1, resolver.update(item, values(data, "b"), null, null));
            assertEquals("b", column(item, data, null)[0]);
            assertEquals(2, column(uri, key, null).length);
            // Row 21 now holds "b" after the update, so this delete removes it alone and leaves
            // 22.
            assertEquals(1, resolver.delete(uri, data + " = ?", new String[]{"b"}));
            assertArrayEquals(new String[]{"22"}, column(uri, key, null));
            // Notifications arrive in order: two inserts on the table URI, the update on the item
            // URI, then the delete on the table URI.
            assertEquals(List.of(uri, uri, item, uri), changed);
        }
    }

    @Test
    public void alertsOfTheSameVehicleAndKeyReplaceEachOther() {
        // UNIQUE (alert_vehicle_id, vehicle_key) ON CONFLICT REPLACE; NULL keys never conflict
        Uri alerts = VehicleAlerts.CONTENT_URI;
        resolver.insert(alerts, values(AlertsColumn.VEHICLE_ID, "3805", AlertsColumn.ALERT_VEHICLE_KEY, "k", AlertsColumn.EMAIL_ID, "old@x.com"));
        // The first alert's id is captured so its item URI can show that the replace removed that
        // row rather than updating it in place.
        Uri old = VehicleAlerts.buildUri(column(alerts, ID, null)[0]);
        resolver.insert(alerts, values(AlertsColumn.VEHICLE_ID, "3805", AlertsColumn.ALERT_VEHICLE_KEY, "k", AlertsColumn.EMAIL_ID, "new@x.com"));
        // 3806 with the same key is a different pair, and the two rows with no key both stay
        // because NULL never equals NULL in a UNIQUE check.
        resolver.insert(alerts, values(AlertsColumn.VEHICLE_ID, "3806", AlertsColumn.ALERT_VEHICLE_KEY, "k"));
        resolver.insert(alerts, values(AlertsColumn.VEHICLE_ID, "3805"));
        resolver.insert(alerts, values(AlertsColumn.VEHICLE_ID, "3805"));
        // The four rows are the replaced 3805/k, 3806/k and the two keyless 3805 rows.
        assertEquals(4, column(alerts, ID, null).length);
        assertArrayEquals(new String[]{"new@x.com"}, column(alerts, AlertsColumn.EMAIL_ID, AlertsColumn.VEHICLE_ID + " = ? AND "
                + AlertsColumn.ALERT_VEHICLE_KEY + " = ?", "3805", "k"));
        assertEquals(0, column(old, ID, null).length);
    }

    @Test
    public void lastLocationUpdatesTheRowInAnyLanguageAndTheCleanupKeepsTheListedVehicles() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.signIn(context);
        // The address is set to "stale" so the check below can pass only if loadLocationFromServer
        // rewrote the row.
        resolver.update(Vehicle.CONTENT_URI, values(Vehicle.ADDRESS, "stale"), Vehicle.NAME + " = ?", new String[]{"TRK-101"});
        // The default locale is restored in finally, so a failing call does not leave German set
        // for later tests.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMAN); // the server's day and month names stay English
        try (Cursor c = resolver.query(Vehicle.CONTENT_URI, null, Vehicle.NAME + " = ?", new String[]{"TRK-101"}, null)) {
            c.moveToFirst();
            assertEquals("success", VehicleManager.loadLocationFromServer(context, c));
        } finally {
            Locale.setDefault(locale);
        }
        assertArrayEquals(new String[]{"Lake Road"}, column(Vehicle.CONTENT_URI, Vehicle.ADDRESS, Vehicle.NAME + " = ?", "TRK-101"));

        VehicleManager.deleteNotIn(context, "356938035643809,356938035643810");
        // The two listed ids keep TRK-101 and VAN-202, as the expected result shows, and the other
        // two vehicles are removed.
        assertArrayEquals(new String[]{"TRK-101", "VAN-202"}, column(Vehicle.CONTENT_URI, Vehicle.NAME, null));
    }

    @Test
    public void unknownUrisAndItemDeletesAreRefused() {
        // unknown tables, deeper paths, and deleting an item are refused
        for (String path : new String[]{"drivers", "drivers/1", "vehicles/VAN-202/x", "contact/1"}) {
            Uri uri = Uri.withAppendedPath(HpContract.BASE_CONTENT_URI, path);
            // contact/1 starts at operation 3, so only its delete is tried; the other paths try
            // query, insert, update and delete in turn.
            for (int op = path.equals("contact/1") ? 3 : 0; op < 4; op++) {
                try {
                    if (op == 0) resolver.query(uri, null, null, null, null);
                    if (op == 1) resolver.insert(uri, values(Vehicle.NAME, "n"));
                    if (op == 2) resolver.update(uri, values(Vehicle.NAME, "n"), null, null);
                    if (op == 3) resolver.delete(uri, null, null);
                    // fail throws an AssertionError, which the catch below does not swallow, so an
                    // accepted operation fails the test. Each operation has its own try, so one
                    // refusal does not skip the next.
                    fail(path + " accepted by operation " + op);
                } catch (UnsupportedOperationException expected) {
                }
            }
        }
    }
}
