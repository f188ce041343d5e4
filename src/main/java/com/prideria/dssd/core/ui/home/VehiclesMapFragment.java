/*
 * Shows every vehicle row from the local vehicle provider as a clustered pin on a Google map, with
 * an optional name filter typed into a search view. A cursor loader queries the provider, and each
 * finished load rebuilds the cluster items and then fits the camera around them. Pin colour comes
 * from the row's status and last_date. The refresh menu item reloads the local rows and also
 * starts a background task that passes the current cursor to VehicleManager and shows a toast when
 * the result is not "success". The map is held in a static field, so the static map-type setters
 * act on whichever instance assigned it last.
 */
package com.prideria.dssd.core.ui.home;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.prideria.dssd.core.R;
import com.prideria.dssd.core.provider.HpContract;
import com.prideria.dssd.core.provider.VehicleManager;
import com.prideria.dssd.core.ui.base.BaseFragment;
import com.prideria.dssd.core.ui.historytrack.MyClusterRenderer;
import com.prideria.dssd.core.ui.historytrack.MyItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class VehiclesMapFragment extends SupportMapFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener {


    /**
     * Parses last_date in statusToPin; the one instance is shared by every caller.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private ClusterManager<MyItem> mClusterManager;
    private MyItem clickedClusterItem;
    private Cluster<MyItem> clickedCluster;
    private Activity mActivity;
    /**
     * Latest cursor from the loader; it is read by LocationLoadTask and closed in onDestroy.
     */
    private Cursor mCursor;
    private SharedPreferences settings;
    /**
     * Search text used as the name filter; null or empty means every vehicle row is loaded.
     */
    private String mQuery = null;
    private LocationLoadTask locTask;
    private final ArrayList<Marker> markers = new ArrayList<>();
    /**
     * Static so the map-type setters below can reach the map without an instance; onDestroy clears
     * it.
     */
    protected static GoogleMap mGoogleMap;
    private int c = 0;

    public VehiclesMapFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        mGoogleMap = this.getMap();
        // The cluster manager listens for camera changes, marker clicks and info-window clicks, so
        // it can re-cluster on zoom and route taps to cluster items.
        mClusterManager = new ClusterManager<MyItem>(mActivity, mGoogleMap);
        mGoogleMap.setOnCameraChangeListener(mClusterManager);
        mGoogleMap.setOnMarkerClickListener(mClusterManager);
        mGoogleMap.setOnInfoWindowClickListener(mClusterManager);
        mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
        mClusterManager.setRenderer(new MyClusterRenderer(mActivity, mGoogleMap, mClusterManager));
        // Fixed starting view at zoom 5, shown until the first load with rows fits the camera to
        // the pins.
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(27.609882, 78.193754), 5));

        mClusterManager.setOnClusterItemInfoWindowClickListener(new ClusterManager.OnClusterItemInfoWindowClickListener<MyItem>() {
            @Override
            public void onClusterItemInfoWindowClick(MyItem myItem) {
            }
        });


        return v;

    }

    /**
     * These setters need mGoogleMap to be set, that is, a fragment must have created its view and
     * not yet been destroyed.
     */
    public static void setMapSatellite() {
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
    }

    public static void setMapNor() {
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    public static void setMapTerr() {
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
    }

    public static void setMapHybrid() {
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // restartLoader discards any earlier loader with id 0, so the provider is queried again
        // whenever the activity is recreated.
        getLoaderManager().restartLoader(0, null, this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        final int id = menuItem.getItemId();
        final boolean result;
        switch (id) {
            // reloadData re-queries the local rows at once; refreshData then starts the background
            // fetch, or does nothing if one is still running.
            case R.id.action_refresh:
                reloadData();
                refreshData();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(menuItem);
                break;
        }
        return result;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        mGoogleMap = this.getMap();

        if (mActivity instanceof BaseFragment.Listener) {
            ((BaseFragment.Listener) mActivity).onFragmentAttached(this);
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mActivity instanceof BaseFragment.Listener) {
            ((BaseFragment.Listener) mActivity).onFragmentDetached(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // initLoader reuses the existing id-0 loader and its cached cursor, so resuming alone does
        // not re-query.
        getLoaderManager().initLoader(0, null, this);

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        mQuery = query;
        reloadData();
        // Returning false leaves the search view's default handling in place; each keystroke
        // restarts the loader with the new filter.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        mQuery = query;
        reloadData();
        return false;
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the fragment is attached; isAdded keeps the loader manager
        // from being used before then.
        if (isVisibleToUser && isAdded()) {
            reloadData();
        }
    }

    private void reloadData() {
        getLoaderManager().restartLoader(0, null, this);
    }

    /**
     * Rebuilds every cluster item from the cursor; a null cursor (from onLoaderReset) only clears
     * the items.
     */
    private void showMarkerOnMap(final Cursor cursor) {
        if (mClusterManager != null) {
            mClusterManager.clearItems();
            if (cursor != null) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                boolean addedItem = false;
                // Rewinds first, because the same cursor object may already have been walked by an
                // earlier call.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    final double lat = cursor.getDouble(cursor.getColumnIndex("latitude"));
                    final double lon = cursor.getDouble(cursor.getColumnIndex("longitude"));
                    // The coarse column is passed as statusToPin's course argument and is also
                    // stored on the item.
                    final BitmapDescriptor myBitmapDes = statusToPin(
                            cursor.getString(cursor.getColumnIndex("status")),
                            cursor.getString(cursor.getColumnIndex("last_date")),
                            cursor.getInt(cursor.getColumnIndex("coarse")));
                    final String addr = cursor.getString(cursor.getColumnIndex("address"));
                    final String name = cursor.getString(cursor.getColumnIndex("name"));
                    final Integer coarse = cursor.getInt(cursor.getColumnIndex("coarse"));
                    final Integer spd = cursor.getInt(cursor.getColumnIndex("speed"));

                    final LatLng coordinate = new LatLng(lat, lon);
                    // Every pin's coordinate widens the bounds, so the later camera fit covers all
                    // pins.
                    builder.include(coordinate);
                    addedItem = true;
                    MyItem offsetItem = new MyItem(lat, lon, myBitmapDes, name, addr, spd, coarse);
                    mClusterManager.addItem(offsetItem);
                }
                if (addedItem) {
                    // One-shot listener: the first camera change after loading hands listening
                    // back to the cluster manager, then animates to the collected bounds with 50
                    // px padding.
                    mGoogleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                        @Override
                        public void onCameraChange(CameraPosition cameraPosition) {
                            mGoogleMap.setOnCameraChangeListener(mClusterManager);
                            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
                        }
                    });
                }
                // Renders the new item set; without this call the cleared and added items would
                // not be redrawn.
                mClusterManager.cluster();
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        String selection = null;
        String[] selectionArgs = null;
        // The filter is a bound argument with wildcards added, for example "ab" becomes "%ab%" and
        // matches any name containing ab.
        if (!TextUtils.isEmpty(mQuery)) {
            selection = "name LIKE ? ";
            selectionArgs = new String[]{'%' + mQuery + '%'};
        }
        CursorLoader loader = new CursorLoader(
                mActivity,
                HpContract.Vehicle.CONTENT_URI,
                null,
                selection,
                selectionArgs,
                null
        );
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        // The cursor is kept for the background refresh task and for closing in onDestroy.
        mCursor = cursor;
        showMarkerOnMap(cursor);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCursor != null) {
            mCursor.close();
        }
        // The static map is cleared only while it still holds this instance's map, so a newer
        // fragment's map is left in place.
        if (mGoogleMap == getMap()) {
            mGoogleMap = null;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        showMarkerOnMap(null);
    }

    protected void refreshData() {

        // A new task starts only when none has run yet or the last one has finished; a tap during
        // a pending or running task is ignored.
        if (locTask== null || locTask.getStatus() == AsyncTask.Status.FINISHED) {
            locTask = new LocationLoadTask();
            locTask.execute();
        }

    }

    // Positions older than an hour get the blue pin regardless of status.
    public static BitmapDescriptor statusToPin(String status, String date, Integer course) {
        Date serverDate = null;
        try {
            // A null or unparseable date is swallowed here, and the pin is then chosen by status
            // alone.
            serverDate = dateFormat.parse(date);
        } catch (Exception e) {

        }
        if (serverDate!=null) {
            Date endDate = new Date();

            long different = endDate.getTime() - serverDate.getTime();

            // toHours truncates, so 90 minutes gives 1 and does not pass, while 2 hours or more
            // passes and gives the blue pin.
            if (TimeUnit.MILLISECONDS.toHours(different) > 1  ) {
                return BitmapDescriptorFactory.fromResource(R.drawable.map_pinblue);
            }
        }

        // MOVING gives green, DORMANT yellow, STOP red, and any other status gives blue.
        return status.equals("MOVING") ?
                BitmapDescriptorFactory.fromResource(R.drawable.map_pingreen):
                status.equals("DORMANT") ?
                        BitmapDescriptorFactory.fromResource(R.drawable.map_pinyellow):
                        status.equals("STOP")?
                                BitmapDescriptorFactory.fromResource(R.drawable.map_pinred):
                                BitmapDescriptorFactory.fromResource(R.drawable.map_pinblue);
    }

    private class LocationLoadTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Runs off the UI thread using the cursor from the most recent load.
            return VehicleManager.getVehicleDetaildata(mActivity, mCursor);
            
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            // Any result other than exactly "success" shows the no-internet toast, unless the task
            // was cancelled.
            if (!isCancelled() && !str.equals("success")) {
                Toast.makeText(mActivity, "No Internet. Please try again", Toast.LENGTH_LONG).show();
            }

        }
    }

}
