/*
 * Hosts a list fragment on a search-enabled base activity and keeps vehicle data current by
 * running a background sync task on resume and from the refresh menu item. Fragments report
 * themselves through attach and detach callbacks into a shared set. Search text from the base
 * class's query hooks is forwarded to the visible fragments that implement the search view's text
 * listener. At most one sync task runs at a time, and one still running is cancelled when the
 * activity is destroyed; the back key returns to the home activity and closes this one.
 */
package com.prideria.dssd.core.ui.home;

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
import com.prideria.dssd.core.preferences.SharedPrefUtil;
import com.prideria.dssd.core.provider.VehicleManager;
import com.prideria.dssd.core.ui.base.BaseFragment;
import com.prideria.dssd.core.ui.base.SearchActivity;
import com.prideria.dssd.core.utils.HUtils;

import java.util.HashSet;
import java.util.Set;

public class ListActivity extends SearchActivity  implements AddFragmentToBackStackListener,BaseFragment.Listener {

    private final String LOG_TAG = ListActivity.class.getSimpleName();
    private final String LIST_FRAGMENT_TAG = "LISTTAG";
    /**
     * The sync task in flight or last run; null until the first refreshData call.
     */
    private VehicleSynchTask synchTask=null;
    private String mLocation;
    /**
     * Fragments currently attached, added by onFragmentAttached and removed by onFragmentDetached;
     * onQueryChange walks this set, so a fragment that never reports its attachment receives no
     * search text.
     */
    private Set<Fragment> mFragments=new HashSet<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Adds the fragment only on a fresh start; after recreation the fragment manager restores
        // the one already in the container, so adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container,new ListFragment(), LIST_FRAGMENT_TAG)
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
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean success = true;

        int id = item.getItemId();
        // Refresh starts a sync directly; every other item is passed to the base class.
        if (id == R.id.action_refresh) {
            refreshData();
        } else {
            success = super.onOptionsItemSelected(item);
        }

        return success;
    }

    @Override
    protected void onResume() {
        // Syncs on every resume, so returning from another screen fetches again; refreshData
        // starts nothing new while a task is still pending or running.
        refreshData();
        super.onResume();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void addFragmentToBackStack(Fragment fragment) {
        // Replaces whatever sits in the container and records the step on the back stack, so back
        // or popBackStack restores the previous fragment.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container,fragment);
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
    public void refreshData() {
        // Start sync task
        if(synchTask==null || synchTask.getStatus() == AsyncTask.Status.FINISHED) {
            // Reached only when no task exists or the previous one has finished; an AsyncTask can
            // execute once, so each sync needs a fresh instance.
            synchTask=new VehicleSynchTask();
            synchTask.execute();
        }
        // The base refresh runs on every call, even when no new task was started.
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
            // Fragments without the listener are skipped; both typed changes and submitted queries
            // arrive through onQueryTextChange.
            if (fragment instanceof SearchView.OnQueryTextListener) {
                SearchView.OnQueryTextListener listener = (SearchView.OnQueryTextListener) fragment;
                listener.onQueryTextChange(query);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling with interruption means onPostExecute, which shows a toast and schedules the
        // next refresh, does not run after the activity is gone.
        if(synchTask!=null && synchTask.getStatus() != AsyncTask.Status.FINISHED) {
            synchTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        Intent intent = new Intent(this, NewHomeActivity.class);
        boolean eventConsumed = false;
        // Only the first back press is handled; repeats from a held key return false. The home
        // activity starts before this one finishes, then default handling also runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult(RESULT_OK, intent);
            startActivity(intent);
            finish();
            eventConsumed = super.onKeyDown(keyCode, event);
        }
        return eventConsumed;
    }



    /**
     * Runs the sync off the main thread and returns "SUCCESS" or a message to show the user.
     */
    private class VehicleSynchTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Turns the refreshing indicator on; onPostExecute turns it off.
            onRefreshingStateChanged(true);

        }

        @Override
        protected String doInBackground(Void... params) {
            final String SUCCESS = "SUCCESS";
            String status=SUCCESS;
            boolean isConnected= HUtils.isConnectedToInternet(getApplication());

            if(isConnected){
                // Fetches details for the asset ids stored in shared preferences; status stays
                // SUCCESS after this call.
                VehicleManager.getListDetaildata(ListActivity.this, SharedPrefUtil.getAssetIds(ListActivity.this));
            }else{
                status="No Internet Please try again.";
            }

            return  status;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Any other status is shown as a long toast; in both cases the next auto refresh is
            // scheduled and the indicator cleared.
            if(!s.equals("SUCCESS")){
                Toast.makeText(ListActivity.this, s, Toast.LENGTH_LONG).show();
            }
            scheduleAutoRefresh();
            onRefreshingStateChanged(false);
        }
    }
}
