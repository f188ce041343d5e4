/*
 * Lists stored GCM history messages for one vehicle, whose name arrives in the "vehicle_name"
 * intent extra. A CursorLoader with id 0 queries HpContract.GcmHistory.CONTENT_URI and hands its
 * cursor to a SimpleCursorAdapter. The action-bar spinner (message type) and the search box (free
 * text) each update a field and restart that loader, so onCreateLoader rebuilds the query from the
 * current messageType, name and mQuery. MyBinder formats the date column, while the adapter binds
 * the message text itself.
 */
package com.prideria.dssd.core.ui.splashlogin;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.prideria.dssd.core.R;
import com.prideria.dssd.core.provider.HpContract;
import com.prideria.dssd.core.ui.base.BaseVehicleDetail;
import com.prideria.dssd.core.ui.spinners.MySpinnerAdapter;
import com.prideria.dssd.core.ui.spinners.SpinnerItem;
import com.prideria.dssd.core.utils.HUtils;

public class MessageHistoryActivity extends BaseVehicleDetail implements
        LoaderManager.LoaderCallbacks<Cursor> {
    private MySpinnerAdapter mTopLevelSpinnerAdapter;
    SimpleCursorAdapter adapter = null;
    TextView detailTextView = null;
    String name;

    /**
     * Tag of the selected spinner item: 0 shows every type, and any other value restricts
     * message_type to that value.
     */
    private int messageType = 0;
    /**
     * Current search text; an empty string adds no text filter.
     */
    private String mQuery = "";
    int pos;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        name = getIntent().getStringExtra("vehicle_name");

        setContentView(R.layout.activity_history);
        detailTextView = (TextView) findViewById(R.id.vehicle_detail_text_view);
        detailTextView.setText(name);

        ListView listView = (ListView) findViewById(R.id.history_list_view);

        // Starts with a null cursor, which onLoadFinished supplies later. The two column names map
        // in order to text1 and date_text_view.
        adapter = new SimpleCursorAdapter(this,
                R.layout.history_message_layout, null, new String[]{
                "message",
                "created_date"},
                new int[]{android.R.id.text1, R.id.date_text_view},
                CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);


        adapter.setViewBinder(new MyBinder());

        listView.setAdapter(adapter);

        // initLoader reuses an existing loader with id 0 across configuration changes;
        // reloadMessages uses restartLoader to force a new query.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        // Supports the Android Up navigation pattern
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        setUpActionBarSpinner();
    }

    private void setUpActionBarSpinner() {

        mTopLevelSpinnerAdapter = new MySpinnerAdapter(true, this);

        int green = getResources().getColor(R.color.theme_primary);
        // Each tag equals the item's position (0 to 5), and onItemSelected parses the tag back
        // into messageType. A new item must keep a numeric tag that matches the message_type
        // values it should select.
        mTopLevelSpinnerAdapter.addItem(String.valueOf(0), "ALL", true, green);
        mTopLevelSpinnerAdapter.addItem(String.valueOf(1), "Ignition",
                true, green);
        mTopLevelSpinnerAdapter.addItem(String.valueOf(2), "OverSpeed",
                true, green);
        mTopLevelSpinnerAdapter.addItem(String.valueOf(3), "Geofence",
                true, green);
        mTopLevelSpinnerAdapter.addItem(String.valueOf(4), "AC", true,
                green);
        mTopLevelSpinnerAdapter.addItem(String.valueOf(5), "SOS", true, green);

        Toolbar toolbar = getActionBarToolbar();

        View spinnerContainer = LayoutInflater.from(this).inflate(
                R.layout.actionbar_spinner, toolbar,
                false);

        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The spinner container is added to the toolbar as a child view that fills it.
        toolbar.addView(spinnerContainer, lp);

        Spinner spinner = (Spinner) spinnerContainer
                .findViewById(R.id.actionbar_spinner);
        spinner.setAdapter(mTopLevelSpinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> spinner, View container, int position, long id) {
                pos=position;

                SpinnerItem spinneritem = (SpinnerItem) mTopLevelSpinnerAdapter
                        .getItem(position);

                messageType = Integer.valueOf(spinneritem.tag);

                reloadMessages();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }


    @Override
    protected boolean isShowSearchMenu() {
        return true;
    }

    public boolean onSupportNavigateUp() {
        // Up closes this screen first; the base class's return value is passed back unchanged.
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onSearchQueryChange(String query) {
        super.onSearchQueryChange(query);
        // Both live typing and submitted searches go through onQueryChange, so the list follows
        // each change of the search text.
        onQueryChange(query);
    }

    @Override
    protected void onSearchQuery(String query) {
        super.onSearchQuery(query);
        onQueryChange(query);
    }

    private void onQueryChange(String query) {
        mQuery = query;
        reloadMessages();
    }

    private void reloadMessages() {
        // Discards the old query and runs onCreateLoader again with the current filter fields; the
        // new cursor arrives in onLoadFinished.
        getSupportLoaderManager().restartLoader(0, null, this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The vehicle name is matched anywhere in the message text with LIKE; the type and search
        // filters are appended as further bound arguments.
        String selection = null;
        String[] selectionArgs = null;


            if(messageType == 0) {
            selection = "message" + " LIKE ? ";
            selectionArgs = new String[]{"%" + name + "%"};
        }else {
                selection = "message" + " LIKE ? AND "
                        + "message_type"
                        + " = ? ";

                selectionArgs = new String[]{"%" + name + "%",
                        String.valueOf(messageType)};
            }

            // Type 3 rebuilds the same selection as the branch above, so it behaves like every
            // other non-zero type.
            if (messageType == 3){
                selection = "message" + " LIKE ? AND "
                        + "message_type"
                        + " = ? ";

                selectionArgs = new String[]{"%" + name + "%",
                        String.valueOf(messageType)};
        }

        // Example: type 2, name "Car1" and query "low" give "message LIKE ? AND message_type = ?
        // AND message LIKE ? " with arguments "%Car1%", "2", "%low%". The array grows by one so
        // that arguments stay aligned with placeholders.
        if (mQuery != null && mQuery.length() > 0) {
            selection += " AND message LIKE ? ";
            selectionArgs = java.util.Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
            selectionArgs[selectionArgs.length - 1] = "%" + mQuery + "%";
        }
        return new CursorLoader(this, HpContract.GcmHistory.CONTENT_URI,
                null, selection, selectionArgs, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // swapCursor leaves the old cursor open for the loader to close, unlike changeCursor.
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    public class MyBinder implements SimpleCursorAdapter.ViewBinder {

        @Override
        public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
            boolean isBind = false;

            // Looked up for each bound cell. Returning false for every other column lets the
            // adapter fill that view with the column's text by default.
            int columnIndex1 = cursor.getColumnIndex(
                    "created_date");
            if (columnIndex == columnIndex1) {
                // created_date holds a long, which HUtils.getDisplayDate turns into the shown
                // text.
                long date = cursor.getLong(columnIndex);
                CharSequence displayDate = HUtils.getDisplayDate(date);
                TextView textView = (TextView) view;
                textView.setText(displayDate);
                isBind = true;
            }
            return isBind;
        }
    }

}
