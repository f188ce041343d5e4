/*
 * Shows one vehicle's latest position, speed and address on a map, and keeps them fresh. A loader
 * reads the vehicle's provider row by display name; each load fills in missing ids, stores the
 * device id, redraws the marker and, on the first load only, starts a refresh. refreshData runs a
 * LiveTask that asks VehicleManager for live data off the main thread, then restarts the loader to
 * read the updated row and schedules the next automatic refresh. The map and the row can arrive in
 * either order, and showVehicle draws only once both are present.
 */
package com.prideria.dssd.core.ui.vehicledetail;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.prideria.dssd.core.R;
import com.prideria.dssd.core.preferences.SharedPrefUtil;
import com.prideria.dssd.core.provider.HpContract;
import com.prideria.dssd.core.provider.VehicleManager;
import com.prideria.dssd.core.ui.base.BaseVehicleDetail;
import com.prideria.dssd.core.ui.historytrack.HistoryTrackActivity;
import com.prideria.dssd.core.ui.home.AlertDetailActivity;
import com.prideria.dssd.core.ui.home.VehiclesMapFragment;
import com.prideria.dssd.core.ui.splashlogin.MessageHistoryActivity;

/**
 * One vehicle's live position: its provider row (by name), refreshed from the live service, shown
 * as its status pin with speed and address; opens the vehicle's history, messages and alerts.
 */
public class VehicleDetailActivity extends BaseVehicleDetail implements LoaderManager.LoaderCallbacks<Cursor>,
        OnMapReadyCallback, View.OnClickListener {
    /**
     * Both ids may come from the intent; when they are absent, onLoadFinished takes them from the
     * loaded row.
     */
    private String mAssetId;
    private String mEmei;
    /**
     * The loader's current cursor; the loader owns it, so on reset it is only dropped, not closed.
     */
    private Cursor mCursor;
    private GoogleMap mMap;
    /**
     * The last task started; refreshData starts a new one only once this one has finished.
     */
    private LiveTask liveTask;
    private TextView speedView, addressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_vehicle_detail);
        mAssetId = getIntent().getStringExtra("assetid");
        mEmei = getIntent().getStringExtra("emei");
        // mDisplayName comes from BaseVehicleDetail and is also the key the loader queries by.
        setTitle(mDisplayName);
        speedView = (TextView) findViewById(R.id.screens_detail_speed);
        addressView = (TextView) findViewById(R.id.screens_detail_address);
        findViewById(R.id.screens_history_btn).setOnClickListener(this);
        findViewById(R.id.screens_messages_btn).setOnClickListener(this);
        findViewById(R.id.screens_alerts_btn).setOnClickListener(this);
        SupportMapFragment mapFragment = new SupportMapFragment();
        // commitNow attaches the map fragment at once, before getMapAsync asks it for the map.
        getSupportFragmentManager().beginTransaction().add(R.id.screens_map, mapFragment).commitNow();
        mapFragment.getMapAsync(this);
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected boolean isShowRefreshMenuItem() {
        return true;
    }

    @Override
    protected boolean isShowAutoRefreshMenuItem() {
        return true;
    }

    @Override
    protected void refreshData() {
        super.refreshData();
        // The live service is asked once the vehicle's row is loaded, one request at a time.
        if (mCursor != null && mCursor.moveToFirst()
                && (liveTask == null || liveTask.getStatus() == AsyncTask.Status.FINISHED)) {
            liveTask = new LiveTask();
            liveTask.execute();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        if (v.getId() == R.id.screens_history_btn) {
            intent = new Intent(this, HistoryTrackActivity.class);
        } else if (v.getId() == R.id.screens_messages_btn) {
            intent = new Intent(this, MessageHistoryActivity.class).putExtra("vehicle_name", mDisplayName);
        } else {
            intent = new Intent(this, AlertDetailActivity.class).putExtra("emei", mEmei);
        }
        startActivity(intent.putExtra("name", mDisplayName));
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;
        // Whichever of the map or the row arrives second draws the vehicle.
        showVehicle();
    }

    private void showVehicle() {
        // Does nothing until both the map and a non-empty row exist; moveToFirst also positions
        // the cursor for the reads below.
        if (mMap == null || mCursor == null || !mCursor.moveToFirst()) {
            return;
        }
        String status = mCursor.getString(mCursor.getColumnIndex("status"));
        String lastDate = mCursor.getString(mCursor.getColumnIndex("last_date"));
        LatLng position = new LatLng(mCursor.getDouble(mCursor.getColumnIndex("latitude")),
                mCursor.getDouble(mCursor.getColumnIndex("longitude")));
        speedView.setText("SPEED : " + mCursor.getString(mCursor.getColumnIndex("speed")));
        addressView.setText(mCursor.getString(mCursor.getColumnIndex("address")) + "\n" + lastDate);
        // The map is cleared first, so each refresh leaves a single marker, centred at zoom 15.
        mMap.clear();
        mMap.addMarker(new MarkerOptions().position(position).title(mDisplayName).icon(VehiclesMapFragment.statusToPin(status, lastDate, null)));
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The row is found by display name, not by emei or asset id.
        return new CursorLoader(this, HpContract.Vehicle.buildUri(mDisplayName), null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mCursor = data;
        if (data != null && data.moveToFirst()) {
            // Ids passed in the intent take precedence; the row fills in only those that were not
            // passed.
            if (mEmei == null) {
                mEmei = data.getString(data.getColumnIndex("emei"));
            }
            if (mAssetId == null) {
                mAssetId = data.getString(data.getColumnIndex("asset_id"));
            }
            // Saved on every load, overwriting any device id stored before.
            SharedPrefUtil.saveDeviceId(this, mEmei);
            showVehicle();
            // Only the first load starts a refresh. Later loads come from LiveTask's own
            // restartLoader, and starting a refresh from those would loop forever.
            if (liveTask == null) {
                refreshData();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mCursor = null;
    }

    private class LiveTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            onRefreshingStateChanged(true);
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs off the main thread with the current cursor and asset id; the string it returns
            // is compared with "success".
            return VehicleManager.getGuruLiveVehicleDetaildata(VehicleDetailActivity.this, mCursor, mAssetId);
        }

        @Override
        protected void onPostExecute(String s) {
            // Any result other than "success", including null, is reported as a connection
            // failure, yet the reload and scheduling below still happen.
            if (!"success".equals(s)) {
                Toast.makeText(VehicleDetailActivity.this, "No Internet. Please try again", Toast.LENGTH_LONG).show();
            }
            // The service updates the row through the vehicles uri; the row is read again here.
            getSupportLoaderManager().restartLoader(0, null, VehicleDetailActivity.this);
            // The next automatic refresh is scheduled after every request whatever its result, and
            // the refreshing indicator is cleared last.
            scheduleAutoRefresh();
            onRefreshingStateChanged(false);
        }
    }
}
