/*
 * Hosts a vehicles map fragment on the search-enabled base activity, adding map-type menu items, a
 * refresh flow and search forwarding. Fragments register in a shared set through attach and detach
 * callbacks, and query text from the base class hooks reaches the visible ones that implement the
 * search view's text listener. Refreshing runs at most one background sync task at a time, which
 * calls the vehicle manager's detail fetch when online; a task still running is cancelled when the
 * activity is destroyed. The back key returns to the home activity.
 */
package com.prideria.dssd.core.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

import com.prideria.dssd.core.R;
import com.prideria.dssd.core.listener.AddFragmentToBackStackListener;
import com.prideria.dssd.core.provider.VehicleManager;
import com.prideria.dssd.core.ui.base.BaseFragment;
import com.prideria.dssd.core.ui.base.SearchActivity;
import com.prideria.dssd.core.utils.HUtils;

import java.util.HashSet;
import java.util.Set;

public class MapActivity extends SearchActivity  implements AddFragmentToBackStackListener,BaseFragment.Listener {

    private final String LOG_TAG = MapActivity.class.getSimpleName();
    private final String MAP_FRAGMENT_TAG = "MAPTAG";

    private String mLocation;
    private Activity mActivity;

    /**
     * The sync task in flight or last run; null until the first refreshData call.
     */
    private VehicleSynchTask synchTask=null;
    /**
     * Fragments currently attached, maintained by the attach and detach callbacks; onQueryChange
     * forwards search text only to members of this set.
     */
    private Set<Fragment> mFragments=new HashSet<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        // Adds the map fragment only on a fresh start, since after recreation the fragment manager
        // restores the existing one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new VehiclesMapFragment(), MAP_FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {
        mFragments.add(fragment);
    }

    /** {@inheritDoc} */
    @Override
    public void onFragmentDetached(Fragment fragment) {
        mFragments.remove(fragment);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null && extras.containsKey("IntentMessage")) {


        }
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
    protected boolean isShowSearchMenu() {
        return true;
    }

    @Override
    protected boolean isMapMenuItem() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean success = true;

        int id = item.getItemId();
        // Each map-type item calls a static method on the fragment class, not on a fragment
        // instance; unmatched items, refresh included, go to the base class.
        if (id == R.id.actionbar_mapSatellite) {
            VehiclesMapFragment.setMapSatellite();
        } else if (id == R.id.actionbar_mapTerrain) {
            VehiclesMapFragment.setMapTerr();
        } else if (id == R.id.actionbar_mapHybrid) {
            VehiclesMapFragment.setMapHybrid();
        } else if (id == R.id.actionbar_mapNormal) {
            VehiclesMapFragment.setMapNor();
        } else {
            success = super.onOptionsItemSelected(item);
        }

        return success;
    }

    @Override
    protected void onResume() {
        // Resume does not start a sync here.
        super.onResume();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void addFragmentToBackStack(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Replaces the content_frame container, not the container the map fragment was added to in
        // onCreate, and records the step so back restores the previous state.
        ft.replace(R.id.content_frame,fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void popBackStack(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Pops the top back-stack entry whatever fragment is passed.
        fragmentManager.popBackStack();
    }

    @Override
    protected void refreshData() {
        // Start sync task
        if(synchTask==null || synchTask.getStatus() == AsyncTask.Status.FINISHED) {
            // Reached only when no task exists or the last one finished; a new instance is
            // required because an AsyncTask executes once.
            synchTask=new VehicleSynchTask();
            synchTask.execute();
        }
        // The base refresh runs on every call, even when no new task started.
        super.refreshData();
    }
    @Override
    protected void onSearchQueryChange(String query) {
        super.onSearchQueryChange(query);
        onQueryChange(query);
    }

    @Override
    protected void onSearchQuery(String query) {
        super.onSearchQuery(query);
        onQueryChange(query);
    }

    private void onQueryChange(String query) {
        for (Fragment fragment : mFragments) {
            // Only forward the query to visible fragments that listen for it
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && !fragment.getUserVisibleHint()) {
                continue;
            }
            // Fragments without the listener are skipped; submitted queries and typed changes both
            // go through onQueryTextChange.
            if (fragment instanceof SearchView.OnQueryTextListener) {
                SearchView.OnQueryTextListener listener = (SearchView.OnQueryTextListener) fragment;
                listener.onQueryTextChange(query);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling a pending or running task keeps onPostExecute from showing a toast or
        // scheduling a refresh after destruction.
        if(synchTask!=null && synchTask.getStatus() != AsyncTask.Status.FINISHED) {
            synchTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        Intent intent = new Intent(this, NewHomeActivity.class);
        boolean eventConsumed = false;
        // Only the first back press starts the home activity and finishes this one; held-key
        // repeats return false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult(RESULT_OK, intent);
            startActivity(intent);
            finish();
            eventConsumed = super.onKeyDown(keyCode, event);
        }
        return eventConsumed;
    }

    /**
     * Runs the sync off the main thread and returns "SUCCESS" or a user message; onPreExecute
     * leaves the refreshing indicator as it is, while onPostExecute clears it.
     */
    private class VehicleSynchTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Void... params) {
            final String SUCCESS = "SUCCESS";
            String status=SUCCESS;
            boolean isConnected= HUtils.isConnectedToInternet(getApplication());

            if(isConnected){
                // Calls the detail fetch with no asset ids; status stays SUCCESS after this call.
                VehicleManager.getDetaildata(MapActivity.this);

            }else{
                status="No Internet Please try again.";
            }

            return  status;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Any other status is shown as a long toast; either way the next auto refresh is
            // scheduled and the indicator cleared.
            if(!s.equals("SUCCESS")){
                Toast.makeText(MapActivity.this, s, Toast.LENGTH_LONG).show();
            }
            scheduleAutoRefresh();
            onRefreshingStateChanged(false);
        }
    }

}
