/*
 * Lets the user view and change one vehicle's alert settings. On start the activity builds its
 * form from CursorAlertAdapter's view and starts a loader on the local vehicle alert rows for the
 * device named in the intent. It also runs SettingSynchTask, which fetches the settings from the
 * SOAP service and hands each one to VehicleManager.updateAlertSetting. When the loader delivers a
 * row, the adapter binds it to the form. Save copies the form into string fields, and
 * SettingSaveTask sends part of them back to the service; both tasks report problems with toasts.
 */
package com.prideria.dssd.core.ui.home;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.prideria.dssd.core.utils.ApiEndPoint;
import com.prideria.dssd.core.R;
import com.prideria.dssd.core.adpater.CursorAlertAdapter;
import com.prideria.dssd.core.http.SoapPacketBuilder;
import com.prideria.dssd.core.preferences.SharedPrefUtil;
import com.prideria.dssd.core.provider.HpContract;
import com.prideria.dssd.core.provider.VehicleManager;
import com.prideria.dssd.core.utils.HUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class AlertDetailActivity   extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    Spinner mSpinner ;
    VehicleAlertHolder holder ;
    Button btnSave;
    CursorAlertAdapter alertAdapter;
    SettingSaveTask synchTask;
    SettingSynchTask getsynchTask;

    String vehiclename ;
    /**
     * Taken from the "emei" extra; it filters the loader query and is sent with both SOAP
     * requests.
     */
    String deviceid ;

    /**
     * Form values held as strings, with checkbox states turned into "true" or "false"; readForm
     * fills them just before a save.
     */
    String emailIdsValue ;
    String smsNumbersValue ;

    String alertAcOnValue  ;
    String alertAcOffValue  ;
    String alertIgnitionOnValue  ;
    String alertIgnitionOffValue ;

    String alertFuelRefillValue ;
    String alertFuelwithdrawValue ;
    String alertOverspeedValue ;
    String alertSosValue ;
    String alertGeofenceInValue ;
    String alertGeofenceOutValue ;

    /**
     * Set by the spinner listener and again by readForm, which rereads the current selection.
     */
    String overspeedLimitValue ;
    String byEmailValue ;
    String bySmsValue ;
    String byGcmValue ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The adapter starts without a cursor and is only used here to inflate the form; rows are
        // bound later in onLoadFinished.
        alertAdapter = new CursorAlertAdapter(AlertDetailActivity.this, null);
        // The form is the adapter's view, so a loaded vehicle_alerts row binds to it
        setContentView(alertAdapter.newView(this, null, null));

        Intent retrieve = getIntent() ;
        vehiclename = retrieve.getStringExtra("name") ;
        deviceid =  retrieve.getStringExtra("emei") ;
        // deviceid must be set before initLoader, because onCreateLoader reads it for the
        // selection argument.
        getSupportLoaderManager().initLoader(0, null, AlertDetailActivity.this) ;

        TextView textView = (TextView) findViewById(R.id.alert_heading);
        textView.setText(vehiclename+ " Alert Settings");


        // Spinner element
        mSpinner = (Spinner) findViewById(R.id.overspeed_limit);

        // Creating adapter for spinner
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.overspeed_limit,android.R.layout.simple_spinner_item);

        // Drop down layout style - list view with radio button
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
                // On selecting a spinner item
                Object item = parent.getItemAtPosition(pos);
                // Keeps the limit current while the user changes it; readForm reads the selection
                // again on save.
                overspeedLimitValue = item.toString();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Caches the form's widgets from the view set above so readForm can read them without
        // repeated lookups.
        holder = new VehicleAlertHolder() ;
        holder.alertIgnitionOn = (CheckBox) findViewById(R.id.ignition_on) ;
        holder.alertIgnitionOff = (CheckBox) findViewById(R.id.ignition_off);
        holder.alertGeofenceIn = (CheckBox) findViewById(R.id.geofene_in);
        holder.alertGeofenceOut = (CheckBox) findViewById(R.id.geofence_out);
        holder.alertAcOn = (CheckBox) findViewById(R.id.ac_on);
        holder.alertAcOff = (CheckBox) findViewById(R.id.ac_off);

        holder.alertFuelRefill = (CheckBox) findViewById(R.id.fuel_topoff);
        holder.alertFuelwithdraw = (CheckBox) findViewById(R.id.fuel_theft);
        holder.alertSos = (CheckBox) findViewById(R.id.sos_on);
        holder.alertOverspeed = (CheckBox) findViewById(R.id.overspeed_on);

        holder.byEmail =  (CheckBox) findViewById(R.id.by_email);
        holder.bySms =  (CheckBox) findViewById(R.id.by_sms);
        holder.byGcm =  (CheckBox) findViewById(R.id.by_gcm);

        holder.emailIds = (EditText)findViewById(R.id.email_id_edit_text);
        holder.smsNumbers = (EditText) findViewById(R.id.sms_id_edit_text) ;

        addSaveButton();
        // Starts the server fetch after the widgets are found; the task does not touch the form,
        // and fetched values reach it through the loader's rows.
        getSettingdata();
    }

    // Reads what the user has set in the form
    void readForm() {
        alertAcOnValue = String.valueOf(holder.alertAcOn.isChecked());
        alertAcOffValue = String.valueOf(holder.alertAcOff.isChecked());
        alertIgnitionOnValue = String.valueOf(holder.alertIgnitionOn.isChecked());
        alertIgnitionOffValue = String.valueOf(holder.alertIgnitionOff.isChecked());

        alertFuelRefillValue = String.valueOf(holder.alertFuelRefill.isChecked());
        alertFuelwithdrawValue = String.valueOf(holder.alertFuelwithdraw.isChecked());
        alertGeofenceInValue = String.valueOf(holder.alertGeofenceIn.isChecked());
        alertGeofenceOutValue = String.valueOf(holder.alertGeofenceOut.isChecked());
        alertSosValue = String.valueOf(holder.alertSos.isChecked());
        alertOverspeedValue = String.valueOf(holder.alertOverspeed.isChecked());

        overspeedLimitValue = mSpinner.getSelectedItem().toString();
        byEmailValue= String.valueOf(holder.byEmail.isChecked());
        bySmsValue = String.valueOf(holder.bySms.isChecked());
        byGcmValue =  String.valueOf(holder.byGcm.isChecked());

        // Addresses and numbers are only trimmed of surrounding whitespace; their format is not
        // checked here.
        emailIdsValue = holder.emailIds.getText().toString().trim();
        smsNumbersValue = holder.smsNumbers.getText().toString().trim();

    }

    public void addSaveButton()
    {
        btnSave = (Button) findViewById(R.id.save_alert_setting);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAlertSetting();
            }

            });
    }


    @Override
    public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selects every column of the alert rows whose vehicle id equals the device id, with no
        // sort order.
        return new CursorLoader(this,
                HpContract.VehicleAlerts.CONTENT_URI,
                null,
                HpContract.AlertsColumn.VEHICLE_ID + " = ?",
                new String[]{String.valueOf(deviceid)},
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        if (alertAdapter == null) {
            alertAdapter = new CursorAlertAdapter(AlertDetailActivity.this, cursor);
        } else {
            alertAdapter.swapCursor(cursor);
        }
        alertAdapter.changeCursor(cursor);
        // Only the first row is shown. It is bound to the first child of the content frame, which
        // is the form set in onCreate; a null or empty cursor leaves the form as it was.
        if (cursor != null && cursor.moveToFirst()) {
            alertAdapter.bindView(((android.view.ViewGroup) findViewById(android.R.id.content)).getChildAt(0), this, cursor);
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor when the loader resets, so the adapter no longer refers to a
        // cursor the loader is about to close.
        alertAdapter.swapCursor(null);
    }


    public void saveAlertSetting()
    {
        // The form is read on the UI thread before the task starts, because the background thread
        // then reads these fields. A tap while a save is still running refreshes the fields but
        // starts no second request.
        readForm();
        if (synchTask == null || synchTask.getStatus() == AsyncTask.Status.FINISHED) {
            synchTask = new SettingSaveTask();
            synchTask.execute();
        }
    }

    public void getSettingdata()
    {
        // The same guard as saving: a new fetch starts only when none has started or the last one
        // has finished.
        if (getsynchTask == null || getsynchTask.getStatus() == AsyncTask.Status.FINISHED) {
            getsynchTask = new SettingSynchTask();
            getsynchTask.execute();
        }
    }



    public static class VehicleAlertHolder {
         CheckBox alertIgnitionOn ;
         CheckBox alertIgnitionOff ;
         CheckBox alertGeofenceIn ;
         CheckBox alertGeofenceOut ;
         CheckBox alertAcOn;
         CheckBox alertAcOff ;

         CheckBox alertFuelRefill ;
         CheckBox alertFuelwithdraw ;
         CheckBox alertOverspeed ;
         CheckBox alertSos ;

         CheckBox byEmail ;
         CheckBox bySms ;
         CheckBox byGcm ;

        EditText emailIds ;
        EditText smsNumbers ;

        Spinner overspeedLimit ;
    }



    private class SettingSaveTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Void... voids) {
            if (!HUtils.isConnectedToInternet(getApplication())) {
                // onPostExecute shows this message, since it is not "SUCCESS".
                return "No Internet Please try again.";
            }
            String s;
            // The save request carries only the email and SMS flags, the address and number lists
            // and the two ignition flags, together with the account, partner, device and API ids;
            // the other form values are read but not passed to this call.
            SoapObject soapObj = SoapPacketBuilder.WS_UpdateIgnitionAlertsSoapMsg(SharedPrefUtil.getAccountId(AlertDetailActivity.this),SharedPrefUtil.getPartnerId(AlertDetailActivity.this),byEmailValue,bySmsValue,
                    emailIdsValue,smsNumbersValue,alertIgnitionOnValue,alertIgnitionOffValue,deviceid,
                    SharedPrefUtil.getApiId(AlertDetailActivity.this) );
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet = true makes ksoap2 encode the request the way .NET web services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(soapObj);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(ApiEndPoint.URL_HURO);
            try {

                // The SOAP action is a fixed namespace followed by the operation name taken from
                // the built SoapObject.
                androidHttpTransport.call("http://tempuri.org/" + soapObj.getName(), envelope);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();

                String respm = response.toString();
                // The service answers with one string that holds JSON; a missing or null
                // m_s_result skips both toasts and still ends as "SUCCESS".
                JSONObject jsonObj = new JSONObject(respm);
                if (!jsonObj.isNull("m_s_result")) {
                    if(!jsonObj.getString("m_s_result").equals("success"))
                    {
                        // Toasts must be shown from the UI thread
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AlertDetailActivity.this,"Not Saved at SERVER, Try Again",Toast.LENGTH_LONG).show();
                            }
                        });
                        // The error text goes to onPostExecute, which shows it as a second toast
                        // after "Not Saved".
                        return jsonObj.getString("m_s_errorMessage") ;
                    }
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AlertDetailActivity.this,"SAVED ..",Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                }

                s = "SUCCESS";
            } catch (Exception ex) {
                ex.printStackTrace();
                s = "FAIL: " + ex.getLocalizedMessage();
            }
            return s;
        }

        @Override
        protected void onPostExecute(String success) {
            super.onPostExecute(success);
            // Only strings other than "SUCCESS" are shown; the success toast was already posted
            // from the background thread.
            if (!success.equals("SUCCESS")) {
                Toast.makeText(AlertDetailActivity.this, success, Toast.LENGTH_LONG).show();
            }
        }
    }



    private class SettingSynchTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Void... voids) {
            if (!HUtils.isConnectedToInternet(getApplication())) {
                return "No Internet Please try again.";
            }
            String s;
            // Asks for all alerts of this device, using the stored account, user, partner and API
            // ids.
            SoapObject soapObj = SoapPacketBuilder.WS_GetAlertsDeviceWiseSoapMsg(SharedPrefUtil.getAccountId(AlertDetailActivity.this),deviceid,SharedPrefUtil.getUserId(AlertDetailActivity.this),SharedPrefUtil.getPartnerId(AlertDetailActivity.this),
                    SharedPrefUtil.getApiId(AlertDetailActivity.this) );
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(soapObj);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(ApiEndPoint.URL_HURO);
            try {

                androidHttpTransport.call("http://tempuri.org/" + soapObj.getName(), envelope);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();

                String respm = response.toString();
                JSONObject jsonObj = new JSONObject(respm);
                if (!jsonObj.isNull("m_s_result")) {
                    if(!jsonObj.getString("m_s_result").equals("success"))
                    {
                        // On a failed result the error text is returned and shown, and nothing is
                        // passed to VehicleManager.
                        return jsonObj.getString("m_s_errorMessage") ;
                    }
                    else
                    {
                        // m_o_dataForClient holds the array as a string, so it is parsed a second
                        // time; each element is one alert setting.
                        JSONArray alerts = new JSONArray(jsonObj.getString("m_o_dataForClient"));
                        for (int i = 0; i < alerts.length(); i++) {
                            JSONObject jsonVObj = alerts.getJSONObject(i);
                            VehicleManager.updateAlertSetting(AlertDetailActivity.this, jsonVObj);
                        }
                    }

                }

                s = "SUCCESS";
            } catch (Exception ex) {
                ex.printStackTrace();
                s = "FAIL: " + ex.getLocalizedMessage();
            }
            return s;
        }

        @Override
        protected void onPostExecute(String success) {
            super.onPostExecute(success);
            if (!success.equals("SUCCESS")) {
                Toast.makeText(AlertDetailActivity.this, success, Toast.LENGTH_LONG).show();
            }
        }
    }

}
