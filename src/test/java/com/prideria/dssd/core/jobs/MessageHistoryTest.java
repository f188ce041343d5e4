/*
 * Robolectric tests for MessageHistoryActivity. Before each test, seven gcm_history rows are
 * inserted, six for VAN-202 and one for TRK-101. The screen is then opened for VAN-202 and the
 * test waits until its list holds six rows. show picks a type in the toolbar spinner, waits for
 * the adapter to swap its cursor and returns the new count. The tests check that type and search
 * both narrow the list, and that spinner position 0 shows every type.
 */
package com.prideria.dssd.core.jobs;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.prideria.dssd.core.R;
import com.prideria.dssd.core.TestSupport;
import com.prideria.dssd.core.provider.HpContract;
import com.prideria.dssd.core.ui.splashlogin.MessageHistoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Alert messages of a vehicle from gcm_history, by type and search. */
@RunWith(RobolectricTestRunner.class)
public class MessageHistoryTest {

    /**
     * Pairs of message text and message_type. VAN-202 has type 1 twice and types 2 to 5 once each,
     * giving the expected counts 6, 2, 1, 1, 1, 1 for spinner positions 0 to 5.
     */
    private static final Object[][] MESSAGES = {{"VAN-202 ignition ON at Tech Park", 1}, {"VAN-202 overspeed 82 km/h", 2},
            {"VAN-202 left geofence Airport", 3}, {"VAN-202 AC OFF at Airport Cargo Gate", 4}, {"VAN-202 SOS pressed", 5},
            {"VAN-202 ignition OFF at Airport Cargo Gate", 1}, {"TRK-101 ignition ON at North Depot", 1}};

    private MessageHistoryActivity activity;
    private ListView list;

    @Before
    public void open() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (int i = 0; i < MESSAGES.length; i++) {
            ContentValues values = new ContentValues();
            values.put("message", (String) MESSAGES[i][0]);
            values.put("message_type", (Integer) MESSAGES[i][1]);
            // Dates one minute apart from a fixed millisecond base give the rows a distinct order
            // in time.
            values.put("created_date", 1700000000000L + i * 60000L);
            context.getContentResolver().insert(HpContract.GcmHistory.CONTENT_URI, values);
        }
        Intent intent = new Intent(context, MessageHistoryActivity.class).putExtra("vehicle_name", "VAN-202").putExtra("name", "VAN-202");
        activity = Robolectric.buildActivity(MessageHistoryActivity.class, intent).setup().get();
        list = (ListView) activity.findViewById(R.id.history_list_view);
        TestSupport.waitUntil(() -> list.getCount() == 6);
    }

    private int show(int type) throws Exception {
        // The old cursor is kept so the wait ends only after the adapter has switched to the query
        // for the new type. Comparing counts alone could pass before the reload.
        Cursor before = ((CursorAdapter) list.getAdapter()).getCursor();
        ((Spinner) activity.findViewById(R.id.actionbar_spinner)).setSelection(type);
        TestSupport.waitUntil(() -> ((CursorAdapter) list.getAdapter()).getCursor() != before);
        return list.getCount();
    }

    private String message(int i) {
        Cursor c = (Cursor) list.getItemAtPosition(i);
        return c.getString(c.getColumnIndex("message"));
    }

    @Test
    public void messagesOfTheVehicleByTypeAndSearch() throws Exception {
        assertEquals("VAN-202", ((TextView) activity.findViewById(R.id.vehicle_detail_text_view)).getText().toString());
        // VAN-202's two type-1 messages are its ignition ON and ignition OFF rows.
        assertEquals(2, show(1));
        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar_actionbar)).getMenu()
                .findItem(R.id.base_action_search).getActionView();
        // Search applies within the chosen type: of the two type-1 messages, only the OFF one
        // mentions Airport.
        search.setQuery("Airport", false);
        TestSupport.waitUntil(() -> list.getCount() == 1);
        assertEquals("VAN-202 ignition OFF at Airport Cargo Gate", message(0));
        // Back on all types with the query still set, three VAN-202 messages contain Airport.
        assertEquals(3, show(0));
    }

    @Test
    public void eachTypeShowsOnlyItsMessages() throws Exception {
        int[] counts = {6, 2, 1, 1, 1, 1};
        // Counting down from 5 makes each call pick a position different from the current one,
        // which show's wait for a new cursor depends on.
        for (int type = 5; type >= 0; type--) {
            assertEquals(counts[type], show(type));
            for (int i = 0; i < list.getCount(); i++) {
                Cursor c = (Cursor) list.getItemAtPosition(i);
                assertEquals(true, message(i).startsWith("VAN-202"));
                // Position 0 mixes types, so only the filtered positions check the type column.
                if (type > 0) assertEquals(type, c.getInt(c.getColumnIndex("message_type")));
            }
        }
    }
}
