/*
 * Binds one vehicle's alert settings from a database cursor into a form of check boxes, a
 * speed-limit spinner and two text fields, for use by an adapter view. newView inflates the
 * activity_setting layout and stores a VehicleAlertHolder of its widgets as the view tag. bindView
 * runs after newView and again each time the row is reused; it reads that tag back and copies each
 * column of the cursor's current row into the matching widget. No listeners are set here, so edits
 * in the form are not written back by this class.
 */
package com.prideria.dssd.core.adpater;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.prideria.dssd.core.R;

public class CursorAlertAdapter extends CursorAdapter {
    Context con;
    private String device_id;
    private String device_name;
    ProgressDialog progressDialog;
    Boolean deleted = false;

    /**
     * Passing true sets CursorAdapter's autoRequery flag, so the adapter requeries when the cursor
     * reports a content change.
     */
    public CursorAlertAdapter(Context context, Cursor c) {
        super(context, c, true);

        con = context;

    }

    /**
     * Caches the widget references of one inflated row so bindView does not repeat the
     * findViewById lookups each time the row is reused.
     */
    public static class VehicleAlertHolder {
        CheckBox alertIgnitionOn;
        CheckBox alertSos;
        CheckBox alertIgnitionOff;
        CheckBox alertGeofenceIn;
        CheckBox alertGeofenceOut;
        CheckBox alertAcOn;
        CheckBox alertAcOff;
        CheckBox alertFuelRefill;
        CheckBox alertFuelwithdraw;
        CheckBox alertOverspeed;
        Spinner overspeedLimit;
        CheckBox byEmail;
        CheckBox bySms;
        CheckBox byGcm;
        EditText emailIds;
        EditText smsNumbers;

    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parentView) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because the adapter view adds the row itself; the parent is passed
        // only so the root's layout parameters can be resolved.
        View rowView = inflater.inflate(R.layout.activity_setting, parentView, false);

        final VehicleAlertHolder holder = new VehicleAlertHolder();

        holder.alertIgnitionOn = (CheckBox) rowView.findViewById(R.id.ignition_on);
        holder.alertIgnitionOff = (CheckBox) rowView.findViewById(R.id.ignition_off);
        holder.alertGeofenceIn = (CheckBox) rowView.findViewById(R.id.geofene_in);
        holder.alertGeofenceOut = (CheckBox) rowView.findViewById(R.id.geofence_out);
        holder.alertAcOn = (CheckBox) rowView.findViewById(R.id.ac_on);
        holder.alertAcOff = (CheckBox) rowView.findViewById(R.id.ac_off);
        holder.alertFuelRefill = (CheckBox) rowView.findViewById(R.id.fuel_topoff);
        holder.alertFuelwithdraw = (CheckBox) rowView.findViewById(R.id.fuel_theft);
        holder.alertSos = (CheckBox) rowView.findViewById(R.id.sos_on);
        holder.alertOverspeed = (CheckBox) rowView.findViewById(R.id.overspeed_on);
        holder.overspeedLimit = (Spinner) rowView.findViewById(R.id.overspeed_limit);
        holder.byEmail = (CheckBox) rowView.findViewById(R.id.by_email);
        holder.bySms = (CheckBox) rowView.findViewById(R.id.by_sms);
        holder.byGcm = (CheckBox) rowView.findViewById(R.id.by_gcm);
        holder.emailIds = (EditText) rowView.findViewById(R.id.email_id_edit_text);
        holder.smsNumbers = (EditText) rowView.findViewById(R.id.sms_id_edit_text);

        // bindView relies on this tag, so a row view not created here would fail the cast to
        // VehicleAlertHolder.
        rowView.setTag(holder);
        return rowView;

    }



    @Override
    public void bindView(View view, Context context, final Cursor cursor) {

        final VehicleAlertHolder holder = (VehicleAlertHolder) view.getTag();

        String value;

        // Alert flags are stored as the strings "true" / "false"
        value = cursor.getString(cursor.getColumnIndex("AlertAtAcOn"));
        holder.alertAcOn.setChecked("true".equals(value));
        value = cursor.getString(cursor.getColumnIndex("AlertAtAcOff"));
        holder.alertAcOff.setChecked("true".equals(value));
        value = cursor.getString(cursor.getColumnIndex("AlertAtGeofenceIn"));
        holder.alertGeofenceIn.setChecked("true".equals(value));
        value = cursor.getString(cursor.getColumnIndex("AlertAtGeofenceOut"));
        holder.alertGeofenceOut.setChecked("true".equals(value));
        value = cursor.getString(cursor.getColumnIndex("AlertAtIgnitionOn"));
        holder.alertIgnitionOn.setChecked("true".equals(value));
        value = cursor.getString(cursor.getColumnIndex("AlertAtIgnitionOff"));
        holder.alertIgnitionOff.setChecked("true".equals(value));
        value = cursor.getString(cursor.getColumnIndex("AlertOnFuelRefilling"));
        holder.alertFuelRefill.setChecked("true".equals(value));
        value = cursor.getString(cursor.getColumnIndex("AlertOnFuelWithdraw"));
        holder.alertFuelwithdraw.setChecked("true".equals(value));
        value = cursor.getString(cursor.getColumnIndex("AlertAtSos"));
        holder.alertSos.setChecked("true".equals(value));
        value = cursor.getString(cursor.getColumnIndex("AlertAtOverSpeed"));
        holder.alertOverspeed.setChecked("true".equals(value));
        // The stored over-speed value becomes the spinner prompt and is also matched against the
        // spinner's items below.
        value = cursor.getString(cursor.getColumnIndex("OverSpeedValue"));
        holder.overspeedLimit.setPrompt(value);
        // Compares each item's string form with the stored value and selects every match, so the
        // last match wins. Without an adapter the loop does not run, and with no match the
        // previous selection stays. Example: items 40, 60 and 80 with value "60" give
        // setSelection(1).
        for (int i = 0; holder.overspeedLimit.getAdapter() != null && i < holder.overspeedLimit.getAdapter().getCount(); i++) {
            if (String.valueOf(holder.overspeedLimit.getAdapter().getItem(i)).equals(value)) holder.overspeedLimit.setSelection(i);
        }
        // Delivery channels use the same "true" convention as the alert flags, so any other value,
        // including null, leaves the box unchecked.
        value = cursor.getString(cursor.getColumnIndex("by_email"));
        holder.byEmail.setChecked("true".equals(value));
        value = cursor.getString(cursor.getColumnIndex("by_sms"));
        holder.bySms.setChecked("true".equals(value));
        value = cursor.getString(cursor.getColumnIndex("by_gcm"));
        holder.byGcm.setChecked("true".equals(value));
        // Email addresses and SMS numbers are shown as stored, with no splitting or checking.
        value = cursor.getString(cursor.getColumnIndex("emailid"));
        holder.emailIds.setText(value);
        value = cursor.getString(cursor.getColumnIndex("sms_numbers"));
        holder.smsNumbers.setText(value);

    }

}
