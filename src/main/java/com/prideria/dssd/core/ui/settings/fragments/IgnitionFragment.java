/*
 * Shows and saves the alert settings for every type except geofence, because getFragmentByType
 * returns this class for any type other than 3. The stored row is keyed by vehicle ("emei") and by
 * messageType written as text in vehicle_key. On creation it loads that row from VehicleAlerts
 * into the base class's checkboxes. After the server accepts a save, it inserts the row there.
 */
package com.prideria.dssd.core.ui.settings.fragments;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prideria.dssd.core.R;
import com.prideria.dssd.core.provider.HpContract;

public class IgnitionFragment extends SettingBaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setting_ingition_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 is the only loader this fragment uses; it is started after the views exist.
        getLoaderManager().initLoader(0, null, this);
    }


    @Override
    protected void saveData(ContentValues values) {
        // For example, overspeed (type 2) is stored with vehicle_key "2", which is the same key
        // onCreateLoader filters on.
        values.put("vehicle_key", String.valueOf(messageType));
        getActivity().getContentResolver().insert(HpContract.VehicleAlerts.CONTENT_URI, values);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // messageType is already set here because the base onCreate reads it before the loader
        // starts.
        return new CursorLoader(getActivity(), HpContract.VehicleAlerts.CONTENT_URI, null,
                "alert_vehicle_id = ? AND vehicle_key = ? ",
                new String[]{getArguments().getString("emei"), String.valueOf(messageType)}, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        setValues(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
