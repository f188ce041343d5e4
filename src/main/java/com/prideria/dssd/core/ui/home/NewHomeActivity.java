/*
 * Shows the home menu, where each button opens one screen; the list, map, live, history and report
 * buttons also finish this activity, and those screens start it again on back. A cursor loader
 * over the vehicle provider feeds a vehicle adapter. A background sync task, first started from
 * onCreate through refreshData, fetches details for the stored asset ids while the base activity's
 * refreshing indicator is on. The logout item clears preferences and vehicle rows, starts the
 * login screen in a new task and ends the process.
 */
package com.prideria.dssd.core.ui.home;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.prideria.dssd.core.R;
import com.prideria.dssd.core.ui.settings.SettingSelectActivity;
import com.prideria.dssd.core.adpater.CursorVehicleAdapter;
import com.prideria.dssd.core.listener.AddFragmentToBackStackListener;
import com.prideria.dssd.core.preferences.SharedPrefUtil;
import com.prideria.dssd.core.provider.HpContract;
import com.prideria.dssd.core.provider.MyDatabase;
import com.prideria.dssd.core.provider.VehicleManager;
import com.prideria.dssd.core.ui.base.BaseActivity;
import com.prideria.dssd.core.ui.splashlogin.LoginActivity;
import com.prideria.dssd.core.ui.splashlogin.Register;
import com.prideria.dssd.core.utils.HUtils;

public class NewHomeActivity extends BaseActivity  implements AddFragmentToBackStackListener,LoaderManager.LoaderCallbacks<Cursor> {


    public static final String LOG_TAG = NewHomeActivity.class.getSimpleName();
    private Button list;
    private Button map;
    private Button live;
    private Button history;
    private Button report;
    private Button alert;
    private Button register;
    /**
     * The sync task in flight or last run; null until onCreate calls refreshData.
     */
    VehicleSynchTask synchTask;
    /**
     * Built from the first load result and reused for later ones.
     */
    CursorVehicleAdapter mVehicleAdapter;
    private MyDatabase mOpenHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Loader id 0 with no arguments; after recreation the existing loader is reused rather
        // than queried again.
        getSupportLoaderManager().initLoader(0, null, this);
        list = (Button) findViewById(R.id.btnList);
        map  = (Button) findViewById(R.id.btnMap);
        live = (Button) findViewById(R.id.btnLive);
        history = (Button)findViewById(R.id.btnHistory);
        report = (Button)findViewById(R.id.btnReport);
        alert = (Button)findViewById(R.id.btnAlert);
        register = (Button)findViewById(R.id.btnRegister);
        list.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(NewHomeActivity.this, ListActivity.class);
                NewHomeActivity.this.startActivity(intent);
                // Finishing removes home from the stack; the target screen starts a new home
                // activity when back is pressed.
                finish();
            }
        });
        map.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(NewHomeActivity.this, MapActivity.class);
                NewHomeActivity.this.startActivity(intent);
                finish();
            }
        });
        live.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(NewHomeActivity.this, LiveSingleActivity.class);
                NewHomeActivity.this.startActivity(intent);
                finish();
            }
        });
        history.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(NewHomeActivity.this, HistorySingleActivity.class);
                NewHomeActivity.this.startActivity(intent);
                finish();
            }
        });
        report.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(NewHomeActivity.this, ReportActivity.class);
                NewHomeActivity.this.startActivity(intent);
                finish();
            }
        });
        alert.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Settings and register open on top of home without finishing it, so back returns
                // here.
                startActivity(new Intent(NewHomeActivity.this, SettingSelectActivity.class));
            }
        });
        register.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(NewHomeActivity.this, Register.class));
            }
        });
       // Starts the first sync as soon as the buttons are wired.
       refreshData();

    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Every vehicle row with the NewhomeProject columns, newest last_date first, with no
        // filter.
        return
                new CursorLoader(this, HpContract.Vehicle.CONTENT_URI, HpContract.Vehicle.NewhomeProject, null, null,"last_date DESC");

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // The first result creates the adapter; later ones go through changeCursor, which closes
        // the cursor it replaces.
        if (mVehicleAdapter == null) {
            mVehicleAdapter = new CursorVehicleAdapter(this, data);
        } else {
            mVehicleAdapter.changeCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Relies on onLoadFinished having run first, since the adapter is created there.
        mVehicleAdapter.swapCursor(null);
    }

    @Override
    protected boolean isShowAutoRefreshMenuItem() {
        return true;
    }

    @Override
    protected boolean isShowLogoutMenuItem() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean success = true;

        int id = item.getItemId();
        // Logout steps in order: preferences cleared, login started, this activity finished, every
        // vehicle row deleted, then the process exits.
        if (R.id.logout_menu_action1 == id) {

            SharedPrefUtil.getAppPreference(this).edit().clear().commit();
            Intent intent = new Intent(this, LoginActivity.class);
            // CLEAR_TASK together with NEW_TASK makes the login screen the only activity in a
            // fresh task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();

            // A delete with null selection removes every vehicle row.
            getContentResolver().delete(HpContract.Vehicle.CONTENT_URI,null,null);
            System.exit(0);
        } else {
            success = super.onOptionsItemSelected(item);
        }

        return success;
    }
    @Override
    public void addFragmentToBackStack(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Replaces the contentframe container and records the step so back or popBackStack
        // restores the previous fragment.
        ft.replace(R.id.contentframe,fragment);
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
            // Reached only when no task exists or the last finished; each sync needs a fresh
            // AsyncTask instance.
            synchTask=new VehicleSynchTask();
            synchTask.execute();
        }
        super.refreshData();
    }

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
                VehicleManager.getListDetaildata(NewHomeActivity.this, SharedPrefUtil.getAssetIds(NewHomeActivity.this));
            }else{
                status="No Internet Please try again.";
            }

            return  status;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Any other status is shown as a long toast; the next auto refresh is scheduled and
            // the indicator cleared in both cases.
            if(!s.equals("SUCCESS")){
                Toast.makeText(NewHomeActivity.this, s, Toast.LENGTH_LONG).show();
            }
            scheduleAutoRefresh();
            onRefreshingStateChanged(false);
        }
    }
}
