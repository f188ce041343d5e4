/*
 * Edits the contact list and the per-vehicle alert settings. The e-mail and phone fields are
 * filled from the provider's contact rows. On save, each comma-separated entry is validated and
 * the whole contact table is replaced. The type spinner lists each type that SettingBaseFragment
 * has a title for, and a loader feeds the vehicle spinner. The alert button opens AcAlertActivity
 * for the AC type; for any other type it puts that type's SettingBaseFragment, given the chosen
 * vehicle's emei, name and geofence id, into the setting frame.
 */
package com.prideria.dssd.core.ui.settings;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.prideria.dssd.core.R;
import com.prideria.dssd.core.provider.HpContract;
import com.prideria.dssd.core.ui.settings.fragments.SettingBaseFragment;
import com.prideria.dssd.core.utils.HUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The setting page: e-mail ids and phone numbers saved as contacts, and the alert settings of a
 * type (AC in AcAlertActivity, the others in SettingBaseFragment's fragment) for a chosen vehicle.
 */
public class SettingSelectActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
    /**
     * The type number that opens AcAlertActivity instead of a fragment.
     */
    private static final int AC_TYPE = 4;
    private EditText mEmailEdit, mMobileEdit;
    private Spinner mTypeSpinner, mVehicleSpinner;
    private SimpleCursorAdapter sAdapter;
    /**
     * Parallel to the type spinner's titles: spinner position i maps to mTypes.get(i).
     */
    private final List<Integer> mTypes = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_setting_select);
        mEmailEdit = (EditText) findViewById(R.id.screens_email_edit);
        mMobileEdit = (EditText) findViewById(R.id.screens_mobile_edit);
        // Each field shows the stored ids of one contacttype joined by commas, the same format
        // that saveContacts later splits.
        mEmailEdit.setText(getContacts("EMAIL"));
        mMobileEdit.setText(getContacts("MOBILE"));
        findViewById(R.id.screens_save_btn).setOnClickListener(this);

        List<String> titles = new ArrayList<>();
        // Types are numbered from 1 upward, and the first type whose screenTitle is 0 ends the
        // list, so the numbers must be consecutive. For example, if types 1 to 5 have titles and
        // type 6 returns 0, mTypes holds 1 to 5.
        for (int type = 1; SettingBaseFragment.screenTitle(type) != 0; type++) {
            mTypes.add(type);
            titles.add(getString(SettingBaseFragment.screenTitle(type)));
        }
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, titles);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mTypeSpinner = (Spinner) findViewById(R.id.screens_type_spinner);
        mTypeSpinner.setAdapter(typeAdapter);

        getSupportLoaderManager().initLoader(0, null, this);
        // The adapter starts without a cursor and shows the name column; the loader started above
        // delivers the vehicles later.
        sAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_dropdown_item, null,
                new String[]{"name"}, new int[]{android.R.id.text1}, 0);
        sAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mVehicleSpinner = (Spinner) findViewById(R.id.screens_vehicle_spinner);
        mVehicleSpinner.setAdapter(sAdapter);
        findViewById(R.id.screens_alert_btn).setOnClickListener(this);
    }

    private String getContacts(String type) {
        // Selects the rows of one type through a bound argument and joins their contactid values
        // with commas; no rows give an empty string.
        Cursor c = getContentResolver().query(HpContract.Contact.CONTENT_URI, null, "contacttype = ?", new String[]{type}, null);
        List<String> ids = new ArrayList<>();
        while (c.moveToNext()) {
            ids.add(c.getString(c.getColumnIndex("contactid")));
        }
        c.close();
        return TextUtils.join(",", ids);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.screens_save_btn) {
            saveContacts();
        } else {
            showAlertSetting();
        }
    }

    private void saveContacts() {
        List<ContentValues> rows = new ArrayList<>();
        for (String email : mEmailEdit.getText().toString().split(",")) {
            email = email.trim();
            if (email.isEmpty()) continue;
            if (!HUtils.isValidEmail(email)) {
                Toast.makeText(this, "Invalid E-mail ID: " + email, Toast.LENGTH_LONG).show();
                // One invalid entry stops the whole save before anything is deleted, so the stored
                // contacts stay as they were.
                return;
            }
            rows.add(contact(email, "EMAIL"));
        }
        for (String mobile : mMobileEdit.getText().toString().split(",")) {
            mobile = mobile.trim();
            if (mobile.isEmpty()) continue;
            if (!HUtils.isValidMobile(mobile)) {
                Toast.makeText(this, "Invalid Phone No: " + mobile, Toast.LENGTH_LONG).show();
                return;
            }
            rows.add(contact(mobile, "MOBILE"));
        }
        // All existing contacts are deleted only after every entry has passed, and then the new
        // list is inserted; saving with both fields empty therefore removes every contact.
        getContentResolver().delete(HpContract.Contact.CONTENT_URI, null, null);
        for (ContentValues values : rows) {
            getContentResolver().insert(HpContract.Contact.CONTENT_URI, values);
        }
        Toast.makeText(this, "Saved", Toast.LENGTH_SHORT).show();
    }

    private static ContentValues contact(String id, String type) {
        ContentValues values = new ContentValues();
        values.put(HpContract.Contact.CONTACT_ID, id);
        values.put(HpContract.Contact.CONTACT_TYPE, type);
        return values;
    }

    private void showAlertSetting() {
        // Maps the spinner position back to its type number through mTypes.
        int type = mTypes.get(mTypeSpinner.getSelectedItemPosition());
        if (type == AC_TYPE) {
            // AcAlertActivity starts this screen again on back.
            startActivity(new Intent(this, AcAlertActivity.class));
            finish();
            return;
        }
        // The selected item of a SimpleCursorAdapter is its cursor, moved to that row. It is null
        // when the loader has not delivered any vehicles yet or there are none.
        Cursor vehicle = (Cursor) mVehicleSpinner.getSelectedItem();
        if (vehicle == null) {
            Toast.makeText(this, "No vehicle to set", Toast.LENGTH_LONG).show();
            return;
        }
        String emei = vehicle.getString(vehicle.getColumnIndex("emei"));
        Bundle args = new Bundle();
        args.putInt("message_type", type);
        args.putString("emei", emei);
        args.putString("name", vehicle.getString(vehicle.getColumnIndex("name")));
        args.putString("geofence_id", getGeofenceId(emei));
        // The fragment class is chosen by type, and the arguments carry the vehicle and the
        // geofence it needs.
        SettingBaseFragment fragment = SettingBaseFragment.getFragmentByType(type);
        fragment.setArguments(args);
        setTitle(SettingBaseFragment.screenTitle(type));
        // replace removes any fragment shown for an earlier choice, and the title set above
        // follows the new type.
        getSupportFragmentManager().beginTransaction().replace(R.id.screens_setting_frame, fragment).commit();
    }

    /** The vehicle's stored geofence, or "" when it has none. */
    private String getGeofenceId(String emei) {
        Cursor c = getContentResolver().query(HpContract.HGeofence.CONTENT_URI, new String[]{"geofence_id"},
                "alert_vehicle_id = ?", new String[]{emei}, null);
        // Only the first matching row is read if several exist.
        String id = c.moveToFirst() && c.getString(0) != null ? c.getString(0) : "";
        c.close();
        return id;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Reads the homeProject columns, ordered by last_date descending, so the vehicle with the
        // latest last_date is the spinner's first entry.
        return new CursorLoader(this, HpContract.Vehicle.CONTENT_URI, HpContract.Vehicle.homeProject, null, null, "last_date DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        sAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        sAdapter.swapCursor(null);
    }
}
