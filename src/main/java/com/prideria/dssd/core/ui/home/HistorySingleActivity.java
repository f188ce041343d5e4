package com.prideria.dssd.core.ui.home;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.prideria.dssd.core.R;
import com.prideria.dssd.core.provider.HpContract;
import com.prideria.dssd.core.ui.historytrack.AsyncHistoryMaps;
import com.prideria.dssd.core.ui.widgets.DateChooserDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Picks a vehicle and a from/to window, then plays its history in AsyncHistoryMaps.
 */
public class HistorySingleActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener, DateChooserDialog.OnDateTimeListener {
    private final SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleCursorAdapter sAdapter;
    private Spinner mSpinner;
    private Button fromButton, toButton;
    private long fromMillis, toMillis;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_history_single);
        getSupportLoaderManager().initLoader(0, null, this);
        sAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_dropdown_item, null,
                new String[]{"name"}, new int[]{android.R.id.text1}, 0);
        sAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner = (Spinner) findViewById(R.id.screens_vehicle_spinner);
        mSpinner.setAdapter(sAdapter);
        fromButton = (Button) findViewById(R.id.screens_from_btn);
        toButton = (Button) findViewById(R.id.screens_to_btn);
        fromButton.setOnClickListener(this);
        toButton.setOnClickListener(this);
        findViewById(R.id.screens_start_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.screens_start_btn) {
            showHistory();
            return;
        }
        fromButton.setSelected(v == fromButton);
        toButton.setSelected(v == toButton);
        DateChooserDialog dialog = new DateChooserDialog();
        dialog.setDateTimeListener(this);
        dialog.show(getSupportFragmentManager(), "datePicker");
    }

    @Override
    public void onDateTimeChoose(long millis) {
        String date = mFormatter.format(new Date(millis));
        if (fromButton.isSelected()) {
            fromMillis = millis;
            fromButton.setText("From Date\n" + date);
        } else if (toButton.isSelected()) {
            toMillis = millis;
            toButton.setText("To Date\n" + date);
        }
    }

    private void showHistory() {
        Cursor cursor = (Cursor) mSpinner.getSelectedItem();
        if (cursor == null || fromMillis == 0 || toMillis == 0) {
            Toast.makeText(this, "Select a vehicle, From Date and To Date", Toast.LENGTH_LONG).show();
        } else if (fromMillis >= toMillis) {
            Toast.makeText(this, "Wrong input TO DATE should less than FROM DATE", Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(this, AsyncHistoryMaps.class);
            intent.putExtra("title", cursor.getString(cursor.getColumnIndex("name")));
            intent.putExtra("deviceid", cursor.getString(cursor.getColumnIndex("emei")));
            intent.putExtra("assetid", cursor.getString(cursor.getColumnIndex("asset_id")));
            intent.putExtra("from", mFormatter.format(new Date(fromMillis)));
            intent.putExtra("to", mFormatter.format(new Date(toMillis)));
            startActivity(intent);
            // AsyncHistoryMaps starts this screen again on back.
            finish();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean eventConsumed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent(this, NewHomeActivity.class);
            setResult(RESULT_OK, intent);
            startActivity(intent);
            finish();
            eventConsumed = super.onKeyDown(keyCode, event);
        }
        return eventConsumed;
    }
}
