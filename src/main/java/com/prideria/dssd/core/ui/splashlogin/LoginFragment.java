/*
 * Logs a user in from a user id and password form, either when the sign-in button is tapped or
 * automatically three seconds after the fragment starts. Credentials are stored through
 * SharedPrefUtil. VehicleSynchTask then runs VehicleManager.onPerformSync on a background thread
 * with those stored values, and its string result decides between an error toast, a retry or
 * opening NewHomeActivity. The automatic path first goes through GcmHandler registration; when
 * that fails, it sends a SOAP login request through the shared Volley queue with this fragment as
 * both listeners. mActivity is set in onAttach and is relied on by onCreateView and every later
 * callback.
 */
package com.prideria.dssd.core.ui.splashlogin;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prideria.dssd.core.R;
import com.prideria.dssd.core.gcm.GcmHandler;
import com.prideria.dssd.core.http.SoapPacketBuilder;
import com.prideria.dssd.core.io.SoapResponse;
import com.prideria.dssd.core.preferences.SharedPrefUtil;
import com.prideria.dssd.core.provider.MyDatabase;
import com.prideria.dssd.core.provider.VehicleManager;
import com.prideria.dssd.core.ui.home.NewHomeActivity;
import com.prideria.dssd.core.utils.HProgressDialog;
import com.prideria.dssd.core.utils.ApiEndPoint;
import com.prideria.dssd.core.utils.HUtils;
import com.prideria.dssd.core.volleyhook.MySingletonQueue;
import com.prideria.dssd.core.volleyhook.SoapGsonRequest;

/**
 * Volley callbacks for the SOAP login request sent from login(); success and error both land on
 * this fragment.
 */
public class LoginFragment extends Fragment implements  Response.Listener<SoapResponse>, Response.ErrorListener {

    public static final String LOG_TAG = LoginActivity.class.getSimpleName();

    /**
     * Host activity captured in onAttach; used as the Context for preferences, toasts, dialogs and
     * navigation.
     */
    private Activity mActivity;

    private EditText mUserId;
    private EditText mPassword;
    private EditText mAccountId;
    /**
     * Holds the current sync so refreshData can refuse to start a second one while this one is
     * pending or running.
     */
    private VehicleSynchTask synchTask = null;
   public MyDatabase myDatabase;

    private Handler mHandler;

    private SharedPreferences loginPreferences;
    private SharedPreferences.Editor loginPrefsEditor;
    private Boolean saveLogin;
    private CheckBox saveLoginCheckBox;


    public LoginFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);

        // Auto-refresh is switched on and given the value 25 every time the view is created,
        // overwriting whatever was stored before.
        SharedPrefUtil.enableAutoRefreshData(mActivity, true);
        SharedPrefUtil.saveAutoRefreshDataSecond(mActivity, 25);



        mUserId = (EditText) rootView.findViewById(R.id.user_id_edit_text);
        mPassword = (EditText) rootView.findViewById(R.id.password_edit_text);

        mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // Login fires for editor action ids equal to either of these two values; any other
                // action returns false so the default IME handling runs.
                if (actionId == R.id.user_id_edit_text || actionId == EditorInfo.IME_NULL) {
                    login();
                    handled = true;
                }
                return handled;
            }
        });

        Button signInButton = (Button) rootView.findViewById(R.id.login_button);

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The button path skips GCM registration and the empty-field checks in login():
                // the text is saved as is, and the sync reads it back from preferences.
                SharedPrefUtil.saveUserId(mActivity,mUserId.getText().toString());
                SharedPrefUtil.savePasswordId(mActivity, mPassword.getText().toString());
                HProgressDialog.show(mActivity, "logging in....");
                refreshData();

            }
        });

        new GcmHandler(mActivity);

        // Created here so it exists before onStart posts the delayed login.
        mHandler = new Handler();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Auto-login runs 3000 ms after each start; onStop removes it, so leaving the screen
        // within three seconds cancels the attempt.
        mHandler.postDelayed(mRunnable, 3 * 1000);
    }

    @Override
    public void onStop() {
        super.onStop();
        mHandler.removeCallbacks(mRunnable);
    }

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            login();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }



    private void launchNewScreen() {
        Intent homeIntent = new Intent(mActivity, NewHomeActivity.class);
        startActivity(homeIntent);

        mActivity.finish();
    }


    /**
     * Shows a toast and stops if the user id or the password is empty, checked in that order.
     * Otherwise it registers with GCM, and the callback chooses the path. On failure it sends a
     * Volley SOAP login built from the stored account id and the device number, answered in
     * onResponse or onErrorResponse. On success it takes the same save-and-sync path as the
     * sign-in button.
     */
    private void login() {




        if (TextUtils.isEmpty(mUserId.getText().toString())) {
            Toast.makeText(mActivity,
                    "Enter User Id", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(mPassword.getText().toString())) {
            Toast.makeText(mActivity,
                    "Enter Password", Toast.LENGTH_LONG).show();
        } else {
            new GcmHandler(mActivity, new GcmHandler.RegistrationGcm() {
                @Override
                public void gcmRegistered(boolean isSusscess, String registrationId) {
                    if(!isSusscess){

                        MySingletonQueue.getInstance(mActivity).addToRequestQueue(new SoapGsonRequest(ApiEndPoint.URL_HURO, SoapPacketBuilder.buildHeader(),
                                SoapPacketBuilder.WS_LoginSoapMsg(SharedPrefUtil.getAccountId(mActivity), HUtils.getEMEINumber(getActivity())),
                                LoginFragment.this, LoginFragment.this));

                    } else {
                        SharedPrefUtil.saveUserId(mActivity, mUserId.getText().toString());
                        SharedPrefUtil.savePasswordId(mActivity, mPassword.getText().toString());
                        HProgressDialog.show(mActivity, "logging in....");
                        refreshData();
                    }
                }
            });
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        HProgressDialog.conceal();
        Toast.makeText(mActivity,
                volleyError.getMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResponse(SoapResponse soapResponse) {

        // A successful SOAP reply stores the current form text as credentials and goes straight to
        // the home screen without running the vehicle sync.
        SharedPrefUtil.saveUserId(mActivity,mUserId.getText().toString());
        SharedPrefUtil.savePasswordId(mActivity, mPassword.getText().toString());


        SharedPrefUtil.saveAssetIds(mActivity, "assetids");
        startActivity(new Intent(mActivity, NewHomeActivity.class));
        mActivity.finish();

    }
    /**
     * Starts a sync only when none exists or the last one has FINISHED; a call while a sync is
     * pending or running does nothing, so repeated taps don't stack requests.
     */
    protected void refreshData() {
        if (synchTask == null
                || synchTask.getStatus() == AsyncTask.Status.FINISHED) {
            synchTask = new VehicleSynchTask();
            // From Honeycomb on, execute() uses a serial executor shared by every AsyncTask in the
            // process; the thread pool keeps this sync from queuing behind other tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                synchTask.executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR);
            } else {

                synchTask.execute();
            }
        }
    }

    private class VehicleSynchTask extends
            AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread and reads the credentials from preferences, so callers must
            // save them before calling refreshData.
            return VehicleManager.onPerformSync(mActivity,
                    SharedPrefUtil.getUserId(mActivity),SharedPrefUtil.getPasswordId(mActivity));

        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            // Dismisses the dialog shown by the callers of refreshData, whatever the outcome.
            HProgressDialog.conceal();

            // The result "error" means rejected credentials and null means the account is not
            // permitted. equals is called on the literal so that a null result reaches the next
            // branch instead of throwing.
            if("error".equals(result)){
                Toast.makeText(mActivity, "Invalid Credential LOGIN again", Toast.LENGTH_LONG).show();
            }
            else if (result == null){ Toast.makeText(mActivity, "Not allowed !! Contact support", Toast.LENGTH_LONG).show();}
            else {
                if(result.equals("success")){

                    Toast.makeText(mActivity,result, Toast.LENGTH_LONG).show();}

                // Any other non-null result counts as a completed sync. If the stored user id is
                // still null, another sync starts instead of opening the home screen.
                if(SharedPrefUtil.getUserId(mActivity) == null){
                    Toast.makeText(getActivity(), "Login failed, Trying again", Toast.LENGTH_LONG).show();
                    refreshData();
                }else {
                    startActivity(new Intent(mActivity, NewHomeActivity.class));
                    mActivity.finish();
                }
            }


        }

    }

}
