/*
 * Holds the shared screen for one vehicle alert setting, where each alert type reuses one layout
 * and messageType picks the labels and which controls are shown. messageType is read from the
 * arguments in onCreate. onViewCreated then binds the views and adapts them, and a subclass's
 * loader fills the delivery checkboxes through setValues. The save menu action sends a SOAP
 * request through the shared Volley queue. Only when the reply arrives does onResponse store the
 * settings locally via the subclass's saveData and close the activity.
 */
package com.prideria.dssd.core.ui.settings.fragments;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prideria.dssd.core.utils.ApiEndPoint;
import com.prideria.dssd.core.R;
import com.prideria.dssd.core.http.SoapPacketBuilder;
import com.prideria.dssd.core.io.SoapResponse;
import com.prideria.dssd.core.ui.base.BaseFragment;
import com.prideria.dssd.core.utils.HProgressDialog;
import com.prideria.dssd.core.utils.UIUtils;
import com.prideria.dssd.core.volleyhook.MySingletonQueue;
import com.prideria.dssd.core.volleyhook.SoapGsonRequest;

import org.ksoap2.serialization.SoapObject;

public class SettingBaseFragment extends BaseFragment implements View.OnClickListener,

        Response.Listener<SoapResponse>, Response.ErrorListener {


    /**
     * Type 3 gets the geofence screen, and every other value, including unknown ones, falls back
     * to IgnitionFragment.
     */
    public static SettingBaseFragment getFragmentByType(int messageType) {
        if (messageType == 3) {
            return new GeofenceFragment();
        } else {
            return new IgnitionFragment();
        }
    }

    /**
     * Maps types 1 to 6 to their title strings; any other value returns 0 instead of a string
     * resource id.
     */
    public static int screenTitle(int messageType) {
        if (messageType == 1) {
            return R.string.settings_ignition_text;
        } else if (messageType == 2) {
            return R.string.settings_overspeed_text;
        } else if (messageType == 3) {
            return R.string.settings_geofence_text;
        } else if (messageType == 4) {
            return R.string.settings_ac_text;
        } else if (messageType == 5) {
            return R.string.settings_sos_text;
        } else if (messageType == 6) {
            return R.string.settings_fuel_text;
        } else {
            return 0;
        }
    }

    protected TextView titleTextView;
    protected CheckedTextView mIsByEmail;
    protected CheckedTextView mIsBySms;
    protected CheckedTextView mIsByGcm;
    protected CheckedTextView mOn;
    protected CheckedTextView mOff;
    protected EditText overspeedEditText;

    /**
     * Stays 0 until onCreate reads "message_type" from the arguments.
     */
    protected int messageType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageType = getArguments().getInt("message_type");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The layout inflated by the subclass must contain all of these ids, because each view is
        // used below without a null check.
        titleTextView = (TextView) view.findViewById(R.id.title_text_view);
        mIsByEmail = (CheckedTextView) view.findViewById(R.id.by_email);
        mIsBySms = (CheckedTextView) view.findViewById(R.id.by_sms);
        mIsByGcm = (CheckedTextView) view.findViewById(R.id.by_gcm);
        mOn = (CheckedTextView) view.findViewById(R.id.on_check_text_view);
        mOff = (CheckedTextView) view.findViewById(R.id.off_check_text_view);

        overspeedEditText = (EditText) view.findViewById(R.id.over_speed_edit_text);

        mIsByEmail.setOnClickListener(this);
        mIsBySms.setOnClickListener(this);
        mIsByGcm.setOnClickListener(this);
        mOn.setOnClickListener(this);
        mOff.setOnClickListener(this);

        // Must run after the lookups above, since it changes the text and visibility of those
        // views.
        configViews();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The same save menu is shown for every alert type.
        inflater.inflate(R.menu.save_geofence, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save_menu_action) {
            // The dialog is closed in both onResponse and onErrorResponse, because this fragment
            // is both listeners of the request below.
            HProgressDialog.show(getActivity(), "Please wait....");
            SoapObject settingRequest = SoapPacketBuilder.getSetting(getActivity(), messageType);
            // Every request carries the vehicle "emei" and "name"; the blocks below add only the
            // values for the current type, and a type with no branch sends just these and the
            // delivery flags.
            SoapPacketBuilder.addVehicleValues(settingRequest, getArguments().getString("emei"), getArguments().getString("name"));
            if (messageType == 1) {//Ignition
                SoapPacketBuilder.addIgnitionValues(settingRequest, mOn.isChecked(), mOff.isChecked());
            } else if (messageType == 2) {//over speed
                // For overspeed the speed typed into the edit text is sent as is, as a string.
                SoapPacketBuilder.addOverSpeedValues(settingRequest, mOn.isChecked(), overspeedEditText.getText().toString());
            } else if (messageType == 3) {//Geofence
                SoapPacketBuilder.addGefenceValues(settingRequest, mOn.isChecked(), mOff.isChecked()
                        , getArguments().getString("geofence_id"), getArguments().getString("name"));
            } else if (messageType == 4) {//ac
                SoapPacketBuilder.addAcValues(settingRequest, mOn.isChecked(), mOff.isChecked());
            } else if (messageType == 5) {//sos
                SoapPacketBuilder.addSosValues(settingRequest, mOn.isChecked(), overspeedEditText.getText().toString());
            }
            // The third delivery flag is passed as the constant true.
            SoapPacketBuilder.alertBy(settingRequest, mIsByEmail.isChecked(), mIsBySms.isChecked(), true);
            SoapGsonRequest request = new SoapGsonRequest(ApiEndPoint.URL_HURO, SoapPacketBuilder.buildHeader(),
                    settingRequest, this, this);
            MySingletonQueue.getInstance(getActivity()).addToRequestQueue(request);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    // Overridden by subclasses to store the saved settings locally.
    protected void saveData(ContentValues values) {

    }

    private void configViews() {
        if (messageType == 1) {
            titleTextView.setText(R.string.ignition_title_text);
            mOn.setText(R.string.ignition_on);
            mOff.setText(R.string.ignition_off);
        } else if (messageType == 2) {
            titleTextView.setText(R.string.overspeed_title_text);
            mOn.setText(R.string.overspeed_text);
            // Overspeed and SOS have a single option, so the second checkbox is hidden and the
            // text field is shown in its place.
            mOff.setVisibility(View.GONE);
            overspeedEditText.setVisibility(View.VISIBLE);
        } else if (messageType == 3) {
            titleTextView.setText(R.string.geofence_title_text);
            mOn.setText(R.string.geofence_in);
            mOff.setText(R.string.geofence_out);
        } else if (messageType == 4) {
            titleTextView.setText(R.string.ac_title_text);
            mOn.setText(R.string.ac_on);
            mOff.setText(R.string.ac_off);
        } else if (messageType == 5) {
            titleTextView.setText(R.string.sos_title_text);
            mOn.setText(R.string.sos_alert_text);
            mOff.setVisibility(View.GONE);
            overspeedEditText.setVisibility(View.VISIBLE);
            overspeedEditText.setHint(R.string.auto_parking_text_hint_text);
        }
    }

    @Override
    public void onClick(View v) {
        // CheckedTextView does not toggle itself on click, so the checked state is flipped here
        // for every bound checkbox.
        if (v instanceof CheckedTextView) {
            ((CheckedTextView) v).setChecked(!((CheckedTextView) v).isChecked());
        }
        // For overspeed the speed field follows the first option: checking it shows the field,
        // unchecking hides it.
        if (messageType == 2 && v.getId() == R.id.on_check_text_view) {
            overspeedEditText.setVisibility(((CheckedTextView) v).isChecked() ? View.VISIBLE : View.GONE);
        }
    }

    protected void setValues(Cursor data) {
        // Only the first row is read; a null or empty cursor leaves the checkboxes as the layout
        // set them.
        if (data != null && data.moveToFirst()) {
            // The flags are stored as numbers, and any value above 0 counts as checked.
            mIsByEmail.setChecked(data.getInt(data.getColumnIndex("by_email")) > 0);
            mIsBySms.setChecked(data.getInt(data.getColumnIndex("by_sms")) > 0);
            mIsByGcm.setChecked(data.getInt(data.getColumnIndex("by_gcm")) > 0);
            if (messageType == 3) {
            } else {
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Any Volley failure gets the same message; the screen stays open and nothing is stored
        // locally.
        HProgressDialog.conceal();
        UIUtils.showToast(getActivity(), "No Internet. Please try again");
    }

    @Override
    public void onResponse(SoapResponse response) {
        HProgressDialog.conceal();
        // The reply content is not examined: any response is taken as success and the current
        // checkbox states are saved.
        ContentValues values = new ContentValues();
        values.put("by_email", mIsByEmail.isChecked());
        values.put("by_sms", mIsBySms.isChecked());
        values.put("by_gcm", mIsByGcm.isChecked());
        values.put("alert_vehicle_id", getArguments().getString("emei"));
        // The subclass adds its key columns and does the insert.
        saveData(values);
        UIUtils.showToast(getActivity(), "Save Successfully");
        // Closing the activity ends the settings flow right after the local save.
        getActivity().finish();

    }
}
