/*
 * Lets the user pick vehicles and choose alerts for AC switching on or off, delivered by push,
 * email or SMS, and saves the choice with a SOAP call. onCreate reads vehicle names and emei
 * values from the provider into parallel lists that back the vehicle spinner. The email and SMS
 * switches fill their spinners from contact rows of the matching type. Switch listeners write
 * boolean fields on the UI thread. The save button checks those fields, captures the selections as
 * comma-joined strings, and starts SaveSettingTask, which reads the same fields in the background
 * and reports the outcome with a toast.
 */
package com.prideria.dssd.core.ui.settings;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.prideria.dssd.core.utils.ApiEndPoint;
import com.prideria.dssd.core.R;
import com.prideria.dssd.core.http.SoapPacketBuilder;
import com.prideria.dssd.core.preferences.SharedPrefUtil;
import com.prideria.dssd.core.provider.HpContract;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class AcAlertActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemSelectedListener {

    public  static final String LOG_TAG = SosAlertActivity.class.getSimpleName();
    private MultiSelectionSpinner mSpinner;
    private MultiSelectionSpinner mSpinnerEmail;
    private MultiSelectionSpinner mSpinnerSms;
    private Switch mSwitchAcOn;
    private Switch mSwitchAcOff;
    private Switch mSwitchGcm;
    private Switch mSwitchEmail;
    private Switch mSwitchSms;
    private Button btnSave;
    private SaveSettingTask synchTask;

    private String mQuery = null;

    /**
     * Names and emei values are filled in the same loop, so index i in both lists is the same
     * vehicle row; getEmeiList depends on this alignment with the spinner's indices.
     */
    ArrayList<String> adapter = new ArrayList<String>();
    ArrayList<String> emeiList = new ArrayList<String>();


    /**
     * These flags mirror the switches and are read by SaveSettingTask when the request is built.
     */
    private boolean acOn;
    private boolean acOff;
    private boolean byGcm;
    private boolean byEmail;
    private boolean bySms;
    /**
     * These strings are captured on the save click and sent as-is by the background task.
     */
    private String vehicleString;
    private String emailString;
    private String smsString;
    private String emeiString;

    private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acsetting);
        this.getSupportLoaderManager().initLoader(0, null, this);
        // The spinner is filled from a direct query here, so the vehicle list is ready before the
        // spinner is shown.
        Cursor vehicles = this.getContentResolver().query(HpContract.Vehicle.CONTENT_URI, null, null, null, null);
        // Rewinds to before the first row so the loop visits every row.
        vehicles.moveToPosition(-1);
        while (vehicles.moveToNext()) {
            String name = vehicles.getString(vehicles.getColumnIndex("name"));
            String emei = vehicles.getString(vehicles.getColumnIndex("emei"));

            adapter.add(name);
            emeiList.add(emei);

        }
        vehicles.close();

        mSpinner = (MultiSelectionSpinner) findViewById(R.id.vehicle_list);
        mSpinner.setItems(adapter);

        mSwitchAcOn = (Switch) findViewById(R.id.switchAcOn);
        mSwitchAcOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                acOn = isChecked;

            }
        });
        mSwitchAcOff = (Switch) findViewById(R.id.switchAcOff);
        mSwitchAcOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    acOff = isChecked;

                }
            });
        mSwitchGcm = (Switch) findViewById(R.id.switchGcm);

        mSwitchGcm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    byGcm = isChecked;

                }
            });

        mSwitchEmail = (Switch) findViewById(R.id.switchEmail);
        // Queried once here and rescanned from the top each time the email switch turns on.
        final Cursor cursorEmail = this.getContentResolver().query(HpContract.Contact.CONTENT_URI, null, null, null, null);
        mSwitchEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    byEmail = true;
                    ArrayList<String> adapterEmail = new ArrayList<String>();

                    cursorEmail.moveToPosition(-1);
                    while (cursorEmail.moveToNext()) {
                        // Only rows whose contacttype is EMAIL are offered, and their contactid
                        // value is the spinner label.
                        if (cursorEmail.getString(cursorEmail.getColumnIndex("contacttype")).equals("EMAIL")) {
                            String name = cursorEmail.getString(cursorEmail.getColumnIndex("contactid"));
                            adapterEmail.add(name);
                        }
                    }
                    // The spinner is looked up on the first check; unchecking only hides it, and
                    // its earlier selections stay on the view.
                    mSpinnerEmail = (MultiSelectionSpinner) findViewById(R.id.alertEmail);
                    if (!adapterEmail.isEmpty()) {
                        mSpinnerEmail.setVisibility(View.VISIBLE);
                        mSpinnerEmail.setItems(adapterEmail);

                    }
                    else
                        Toast.makeText(AcAlertActivity.this, "No Email ID saved, Go back to Setting page and add email ID and press SAVE !!", Toast.LENGTH_LONG).show();
                }
                else {
                    byEmail = false;
                    mSpinnerEmail.setVisibility(View.GONE);
                }
            }
        });

        mSwitchSms = (Switch) findViewById(R.id.switchSms);
        final Cursor cursorSms = this.getContentResolver().query(HpContract.Contact.CONTENT_URI, null, null, null, null);
        mSwitchSms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    bySms = true;
                    ArrayList<String> adapterSms = new ArrayList<String>();
                    cursorSms.moveToPosition(-1);
                    while (cursorSms.moveToNext()) {
                        // Same pattern as email, but only MOBILE contact rows are offered.
                        if (cursorSms.getString(cursorSms.getColumnIndex("contacttype")).equals("MOBILE")) {
                            String name = cursorSms.getString(cursorSms.getColumnIndex("contactid"));
                            adapterSms.add(name);
                        }
                    }
                    mSpinnerSms = (MultiSelectionSpinner) findViewById(R.id.alertSms);
                    if (!adapterSms.isEmpty()) {
                        mSpinnerSms.setVisibility(View.VISIBLE);
                        mSpinnerSms.setItems(adapterSms);
                    } else
                        Toast.makeText(AcAlertActivity.this, "No SMS Num saved, Go back to Setting page and add Phone no for SMS and press SAVE !!", Toast.LENGTH_LONG).show();
                } else {
                    bySms = false;
                    mSpinnerSms.setVisibility(View.GONE);
                }
            }
        });

        btnSave = (Button) findViewById(R.id.saveSetting);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one of AC on or AC off must be enabled, or nothing is sent.
                if (!acOn && !acOff)
                    Toast.makeText(AcAlertActivity.this, "Please Enabled any Alert before SAVING !!", Toast.LENGTH_LONG).show();
                else {
                    vehicleString = mSpinner.getSelectedItemsAsString();
                    emeiString = getEmeiList(mSpinner.getSelectedIndices());


                    // Example: email on with two addresses picked and SMS off gives emailString
                    // with those two and an empty smsString. With no email or SMS picks at all,
                    // the save goes ahead only if push is on.
                    if ((byEmail && !mSpinnerEmail.getSelectedItemsAsString().isEmpty()) || (bySms && !mSpinnerSms.getSelectedItemsAsString().isEmpty())) {
                        // Only one of the two spinners may have been set up.
                        emailString = byEmail && mSpinnerEmail != null ? mSpinnerEmail.getSelectedItemsAsString() : "";
                        smsString = bySms && mSpinnerSms != null ? mSpinnerSms.getSelectedItemsAsString() : "";
                        SaveSetting();
                    }
                    else {
                        if (byGcm)
                            SaveSetting();
                        else
                            Toast.makeText(AcAlertActivity.this, "Sending Details MISSING, Go back to Setting page and add Sending Details and press SAVE !!", Toast.LENGTH_LONG).show();

                    }
                }


            }
        });
    }

    /**
     * Turns the vehicle spinner's selected indices into matching emei values joined by commas,
     * with no trailing comma. For indices [0, 2] over emeiList [A, B, C] the result is "A,C"; an
     * empty selection gives "".
     */
    private String getEmeiList(List<Integer> index){
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < index.size(); i++){
            sb.append(emeiList.get(index.get(i)));
            if (i < index.size()-1)
                sb.append(",");
        }
        return sb.toString();

    }

    /**
     * Both branches query vehicle rows with the homeProject columns, newest last_date first; a
     * non-empty mQuery also adds a bound name LIKE filter with wildcards.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader vehiclecursor = null;
        if (TextUtils.isEmpty(mQuery)) {
                CursorLoader cursor = new CursorLoader(
                        this,
                        HpContract.Contact.CONTENT_URI,
                        null,
                        null,
                        null,
                        null
                );
            vehiclecursor = new CursorLoader(
                    this,
                    HpContract.Vehicle.CONTENT_URI,
                    HpContract.Vehicle.homeProject,
                    null,
                    null,
                    "last_date DESC"
            );
        } else {
            vehiclecursor = new CursorLoader(
                    this,
                    HpContract.Vehicle.CONTENT_URI,
                    HpContract.Vehicle.homeProject,
                    "name LIKE ? ",
                    new String[]{'%' + mQuery + '%'},
                    "last_date DESC"
            );
        }
        return vehiclecursor;
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * A save starts only when no earlier task is pending or running, so repeated taps send at most
     * one request at a time.
     */
    public void SaveSetting(){
        if (synchTask == null || synchTask.getStatus() == AsyncTask.Status.FINISHED) {
            synchTask = new SaveSettingTask();
            synchTask.execute();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean condition = false;
        Intent intent = new Intent(this, SettingSelectActivity.class);
        // Only the first back press, not auto-repeats, opens SettingSelectActivity and finishes
        // this screen. Other keys and repeats return false without reaching super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() ==0)) {
            setResult(RESULT_OK, intent);
            startActivity(intent);
            finish();
            condition = super.onKeyDown(keyCode, event);
        }
        return condition;
    }

    private class SaveSettingTask extends AsyncTask<Void,Void,String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
                String result = "";
                // Booleans go into the request as the strings "true" or "false"; the account,
                // partner and API ids come from SharedPrefUtil.
                SoapObject request = SoapPacketBuilder.WS_InsertAcAlertsSoapMsg(
                        SharedPrefUtil.getAccountId(AcAlertActivity.this),
                        SharedPrefUtil.getPartnerId(AcAlertActivity.this),
                        String.valueOf(byEmail),
                        String.valueOf(bySms),
                        String.valueOf(byGcm),
                        emeiString,
                        vehicleString,
                        emailString,
                        smsString,
                        String.valueOf(acOn),
                        String.valueOf(acOff),
                        SharedPrefUtil.getApiId(AcAlertActivity.this));
                SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);
                // ksoap2's dotNet flag makes the envelope serialize in the style a .NET SOAP
                // service expects.
                soapEnvelope.dotNet = true;

                soapEnvelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(
                        ApiEndPoint.URL_HURO);
                try {
                    // The SOAP action is the tempuri.org namespace followed by the request's
                    // method name.
                    androidHttpTransport.call("http://tempuri.org/"
                            + request.getName(), soapEnvelope);
                    // Get the SoapResult from the envelope body.

                    SoapPrimitive soapResult = (SoapPrimitive) soapEnvelope
                            .getResponse();
                    String respm = soapResult.toString();

                    Log.d("repsnce", respm + "");
                    // The reply text is parsed as JSON. A missing or null m_s_result counts as
                    // success, "success" is success, and any other value returns m_s_errorMessage
                    // instead.
                    JSONObject jsonPrtData = new JSONObject(respm);
                    if (!jsonPrtData.isNull("m_s_result")) {
                        if (jsonPrtData.getString("m_s_result").equals("success")) {
                            result ="success";
                        } else {
                            result = jsonPrtData.getString("m_s_errorMessage");
                        }
                    } else
                        result = "success";

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any transport, cast or JSON failure becomes a "FAIL: " string, so
                    // onPostExecute always gets a non-null result.
                    result = "FAIL: " + e.getLocalizedMessage();
                }


                return result;

        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            // Only an exact "success" counts as saved; server error text and FAIL strings all show
            // the same generic failure toast.
            if (str.equals("success"))
                Toast.makeText(AcAlertActivity.this, "Setting Saved", Toast.LENGTH_LONG).show();
            else
                Toast.makeText(AcAlertActivity.this, "Setting NOT Saved, Try again !!", Toast.LENGTH_LONG).show();


        }
    }
}
