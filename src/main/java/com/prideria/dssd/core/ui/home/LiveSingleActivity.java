/*
 * Lets the user pick one vehicle from a spinner filled by a cursor loader over the vehicle
 * provider, then opens the vehicle detail screen for it. The loader callbacks swap the query's
 * cursor into the spinner's adapter, and the TRACK button copies the selected row's columns into
 * the intent extras. The back key returns to the home activity.
 */
package com.prideria.dssd.core.ui.home;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;

import com.prideria.dssd.core.R;
import com.prideria.dssd.core.provider.HpContract;
import com.prideria.dssd.core.ui.vehicledetail.VehicleDetailActivity;

public class LiveSingleActivity extends AppCompatActivity  implements LoaderManager.LoaderCallbacks<Cursor>,AdapterView.OnItemSelectedListener {
    public static final String LOG_TAG = LiveSingleActivity.class.getSimpleName();
    private SimpleCursorAdapter sAdapter;
    private Spinner mSpinner;
    private Button btnSubmit;
    private Cursor mCursor;
    /**
     * Filter text for the loader; null or empty selects the unfiltered query in onCreateLoader.
     */
    private String mQuery=null;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_vehicle);

        // Loader id 0 with no arguments; a recreated activity reconnects to the existing loader
        // instead of starting a new query.
        getSupportLoaderManager().initLoader(0, null, this);
        // Single-column spinner adapter showing the vehicle names
        sAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_dropdown_item, null,
                new String[] {"name"},
                new int[] {android.R.id.text1}, 0);
        // The closed spinner and its dropdown both use the same dropdown row layout.
        sAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner = (Spinner) findViewById(R.id.vehicle_list_live_track);
        mSpinner.setAdapter(sAdapter);
        mSpinner.setOnItemSelectedListener(this);
        addListenerOnButton();
    }

    public void addListenerOnButton() {

        btnSubmit = (Button) findViewById(R.id.start_live_tracking);
        btnSubmit.setText("TRACK");
        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A cursor adapter's item is the cursor itself moved to the selected row, so the
                // reads below take that row; null means the spinner has no rows.
                mCursor = (Cursor) mSpinner.getSelectedItem();
                if (mCursor == null) {
                    return;
                }
                Intent intent = new Intent(LiveSingleActivity.this, VehicleDetailActivity.class);
                // These column names must appear in HpContract.Vehicle.homeProject; getColumnIndex
                // returns -1 for a column the projection lacks.
                intent.putExtra("emei", mCursor.getString(mCursor.getColumnIndex("emei")));
                intent.putExtra("name", mCursor.getString(mCursor.getColumnIndex("name")));
                intent.putExtra("assetid",mCursor.getString(mCursor.getColumnIndex("asset_id")));
                startActivity(intent);
            }

        });

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // An empty or null query lists every vehicle; otherwise rows whose name contains the text,
        // e.g. query "ab" becomes the argument "%ab%". Both sort by last_date, newest first.
        return TextUtils.isEmpty(mQuery)
                ? new CursorLoader(this, HpContract.Vehicle.CONTENT_URI, HpContract.Vehicle.homeProject, null, null,"last_date DESC")
                : new CursorLoader(this, HpContract.Vehicle.CONTENT_URI, HpContract.Vehicle.homeProject, "name LIKE ? ", new String[]{"%" + mQuery + "%"}, "last_date DESC");

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        mSpinner.setSelection(pos);
        parent.getItemAtPosition(pos).toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor does not close the old cursor, leaving that to the loader that owns it.
        sAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Dropping the cursor here keeps the spinner from reading one the loader is about to
        // close.
        sAdapter.swapCursor(null);

    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        Intent intent = new Intent(this, NewHomeActivity.class);
        boolean eventConsumed = false;
        // Only the first back press starts the home activity and finishes this one; held-key
        // repeats return false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult(RESULT_OK, intent);
            startActivity(new Intent(this, NewHomeActivity.class));
            finish();
            eventConsumed = super.onKeyDown(keyCode, event);
        }
        return eventConsumed;
    }


}
