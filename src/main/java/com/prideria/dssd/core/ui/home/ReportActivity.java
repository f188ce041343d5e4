/*
 * Lets the user pick a vehicle, a report type, a time window and send options, then fetches that
 * report in the background and shows it in a fragment. Vehicle rows come from the content provider
 * through a cursor loader into the vehicle spinner. The report-type and duration spinners both
 * feed onItemSelected, which stores the window twice: as formatted strings in the static
 * mStartDate and mEndDate, and as epoch millis in shared preferences. The start button checks the
 * stored millis, copies the chosen vehicle's columns into fields, clears the detail-report table,
 * runs ReportSyncTask and adds ReportFragment. The task relabels the header columns, optionally
 * requests the mailed report, then calls the VehicleManager stream method for the type and reports
 * any error by toast.
 */
package com.prideria.dssd.core.ui.home;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.prideria.dssd.core.R;
import com.prideria.dssd.core.preferences.SharedPrefUtil;
import com.prideria.dssd.core.provider.HpContract;
import com.prideria.dssd.core.provider.VehicleManager;
import com.prideria.dssd.core.utils.HProgressDialog;
import com.prideria.dssd.core.utils.HUtils;
import com.prideria.dssd.core.utils.slidedatetimepicker.SlideDateTimeListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Serves as the loader callback for the vehicle cursor and as the one item-selection listener of
 * the report-type, duration, vehicle and overspeed spinners, so a change in any of them runs the
 * same onItemSelected.
 */
public class ReportActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemSelectedListener {
    /**
     * Runs one report request. The single parameter is the report-type label as it appears in the
     * spinner, and the result is either "success" or a message for the user; getReport keeps a
     * second instance from starting while one is still running.
     */
    private class ReportSyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so it may change views; it swaps the
            // options panel for the report header and fills the header from fields the start
            // button and the window selection have set.
            super.onPreExecute();
            // The options panel gives way to the report header and details.
            findViewById(R.id.history_option_frame).setVisibility(View.GONE);
            findViewById(R.id.report_header).setVisibility(View.VISIBLE);
            findViewById(R.id.report_details).setVisibility(View.VISIBLE);
            // selectedReportType, device_name and the static dates are read here, so the start
            // button must have copied the vehicle's columns before calling getReport.
            TextView tvreptype = (TextView) findViewById(R.id.report_value);
            tvreptype.setText(selectedReportType);
            TextView tvvehno = (TextView) findViewById(R.id.vehicle_no);
            tvvehno.setText(device_name);
            TextView tvfromdt = (TextView) findViewById(R.id.from_date_val);
            tvfromdt.setText(mStartDate);
            TextView tvtodate = (TextView) findViewById(R.id.to_date_val);
            tvtodate.setText(mEndDate);
            // Each block renames the headings row1 to row5 for one label; headings a block does
            // not set keep the text they already had. The labels must equal the strings of
            // R.array.report_ids exactly, since equals is case-sensitive.
            if (selectedReportType.equals("IGNITION REPORT")) {
                ((TextView) findViewById(R.id.row1)).setText("StartTime");
                ((TextView) findViewById(R.id.row2)).setText("StopTime");
                ((TextView) findViewById(R.id.row3)).setText("Duration");
                ((TextView) findViewById(R.id.row4)).setText("StartAddress");
                ((TextView) findViewById(R.id.row5)).setText("StopAddress");
            }
            // Distance leaves row3 as it was and sets the other four headings.
            if (selectedReportType.equals("DISTANCE REPORT")) {
                ((TextView) findViewById(R.id.row1)).setText("Date");
                ((TextView) findViewById(R.id.row2)).setText("Distance");
                ((TextView) findViewById(R.id.row4)).setText("Start Location");
                ((TextView) findViewById(R.id.row5)).setText("End Location");
            }
            if (selectedReportType.equals("IDLING REPORT")) {
                ((TextView) findViewById(R.id.row1)).setText("Start Time");
                ((TextView) findViewById(R.id.row2)).setText("End Time");
                ((TextView) findViewById(R.id.row3)).setText("Duration");
                ((TextView) findViewById(R.id.row5)).setText("Address");
            }
            // Overspeed sets only row1, row2 and row5.
            if (selectedReportType.equals("OVERSPEED REPORT")) {
                ((TextView) findViewById(R.id.row1)).setText("Time");
                ((TextView) findViewById(R.id.row2)).setText("Speed");
                ((TextView) findViewById(R.id.row5)).setText("Address  ");
            }
            if (selectedReportType.equals("STOPPAGE REPORT")) {
                ((TextView) findViewById(R.id.row1)).setText("Start Time");
                ((TextView) findViewById(R.id.row2)).setText("End Time");
                ((TextView) findViewById(R.id.row3)).setText("Duration");
                ((TextView) findViewById(R.id.row5)).setText("Address");
            }
            if (selectedReportType.equals("OVERSTOPPAGE REPORT")) {
                ((TextView) findViewById(R.id.row1)).setText("Start Time");
                ((TextView) findViewById(R.id.row2)).setText("End Time");
                ((TextView) findViewById(R.id.row3)).setText("Duration");
                ((TextView) findViewById(R.id.row5)).setText("Address");
            }
            // Fuel rows use only two columns, so row3 and row4 are set to GONE.
            if (selectedReportType.equals("FUEL REPORT")) {
                ((TextView) findViewById(R.id.row2)).setText("Fuel ");
                ((TextView) findViewById(R.id.row1)).setText("Time");
                TextView tvrow3 = (TextView) findViewById(R.id.row3);
                tvrow3.setVisibility(View.GONE);
                TextView tvrow4 = (TextView) findViewById(R.id.row4);
                tvrow4.setVisibility(View.GONE);
            }
            // The AC report is the only type besides ignition that names all five headings.
            if (selectedReportType.equals("AC REPORT")) {
                ((TextView) findViewById(R.id.row1)).setText("Start Time");
                ((TextView) findViewById(R.id.row2)).setText("End Time");
                ((TextView) findViewById(R.id.row3)).setText("Duration");
                ((TextView) findViewById(R.id.row4)).setText("Status");
                ((TextView) findViewById(R.id.row5)).setText("Address");
            }
        }

        @Override
        protected String doInBackground(String... param) {
            // Runs on a worker thread. The type is saved to preferences before the connectivity
            // check, so it is stored even when the request is abandoned.
            SharedPrefUtil.saveReportType(ReportActivity.this, param[0]);
            String result = "success";
            // When offline the message itself is the result, and onPostExecute shows it as a
            // toast.
            if (!HUtils.isConnectedToInternet(getApplication())) {
                return "No Internet Please try again.";
            }
            try {
                // With the mail option the SOAP report of the type is asked first; the rows it
                // leaves (every vehicle of the account) are cleared, so the screen shows the
                // chosen report alone.
                if (mShowEmail) {
                    mailReport(param[0]);
                    getContentResolver().delete(HpContract.DetailReport.CONTENT_URI, null, null);
                }
                // Each label sets repType to the short code its stream method receives. The labels
                // are distinct, so at most one branch runs; a label that matches none fetches
                // nothing and the task still returns "success".
                if (param[0].equals("DISTANCE REPORT")) {
                    repType = "distance";
                    // Distance, overspeed and fuel each have their own stream method; overspeed
                    // also passes the overspeed spinner value, and fuel passes the vehicle's
                    // fuelprop column.
                    VehicleManager.DistReportStreming(ReportActivity.this, assetId, mStartDate, mEndDate, repType);
                }
                if (param[0].equals("IDLING REPORT")) {
                    repType = "idle";
                    // Idle, stop, AC and ignition share ReportStreming and differ only in the
                    // repType code.
                    VehicleManager.ReportStreming(ReportActivity.this, assetId, mStartDate, mEndDate, repType);
                }
                if (param[0].equals("OVERSPEED REPORT")) {
                    repType = "overspeed";
                    VehicleManager.OverspdReportStreming(ReportActivity.this, assetId, mStartDate, mEndDate, repType, myoverspeedString);
                }
                if (param[0].equals("STOPPAGE REPORT")) {
                    repType = "stop";
                    VehicleManager.ReportStreming(ReportActivity.this, assetId, mStartDate, mEndDate, repType);
                }
                if (param[0].equals("FUEL REPORT")) {
                    repType = "fuel";
                    VehicleManager.FlReportStreming(ReportActivity.this, assetId, mStartDate, mEndDate, repType, flprp);
                }
                if (param[0].equals("AC REPORT")) {
                    repType = "AC";
                    VehicleManager.ReportStreming(ReportActivity.this, assetId, mStartDate, mEndDate, repType);
                }
                if (param[0].equals("IGNITION REPORT")) {
                    repType = "ignition";
                    VehicleManager.ReportStreming(ReportActivity.this, assetId, mStartDate, mEndDate, repType);
                }
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                return "FAIL: " + e.getLocalizedMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after doInBackground returns.
            super.onPostExecute(result);
            // "success" is the only sentinel. Any other string, including the offline message and
            // "FAIL: ..." text, is shown as a long toast.
            if (!result.equals("success")) {
                Toast.makeText(ReportActivity.this, result, Toast.LENGTH_LONG).show();
            }
            // The progress dialog shown by the start button is hidden here whether the request
            // succeeded or not.
            HProgressDialog.conceal();
        }
    }

    private final String LOG_TAG = ReportActivity.class.getSimpleName();
    /**
     * Tag under which the start button adds ReportFragment.
     */
    private final String REPORT_FRAGMENT_TAG = "REPORTTAG";
    /**
     * Filter for the vehicle loader. Null or empty loads every vehicle; otherwise only names
     * containing it are loaded.
     */
    private String mQuery = null;
    /**
     * Send options set by the options dialog's OK handler, which only ever sets these flags to
     * true. mailReport passes all three values to each SOAP request.
     */
    public boolean mShowLocal = true;
    public boolean mShowEmail = false;
    /**
     * Trimmed text from the email prompt; null until the prompt's Ok is pressed, and it may be
     * empty.
     */
    public String mEmailIds;
    /**
     * Labels of the send-options dialog. Index 0 is local display and index 1 is mail, and the
     * dialog handlers rely on those positions.
     */
    List<CharSequence> list = new ArrayList<>();
    private Button btnReport;
    private Button btnSubmit;
    private Spinner reportTypeSpinner;
    private Spinner durationSpinner;
    /**
     * The running or most recent report task; getReport starts a new one only when this is null or
     * has finished.
     */
    private ReportSyncTask synchTask = null;
    /**
     * assetId, device_id, device_name and flprp are copied from the selected vehicle's cursor row
     * by the start button, and the task then reads them from these fields.
     */
    public String assetId;
    public String device_id;
    public String device_name;
    public String flprp;
    /**
     * Date parts that the date click listeners seed from today before opening a picker; the time
     * pickers open at mHour and mMinute.
     */
    int mDay;
    int mHour;
    int mMinute;
    int mMonth;
    /**
     * Selected item of the vehicle spinner. Because sAdapter is a cursor adapter, the item is the
     * cursor moved to that row.
     */
    private Cursor mCursor;
    private Spinner mSpinner;
    int mYear;
    /**
     * Overspeed spinner value as a string; String.valueOf turns an empty selection into "null".
     */
    protected String myoverspeedString;
    public String repType;
    private SimpleCursorAdapter sAdapter;
    /**
     * Static, so the formatted window is shared by every instance of the activity. Both values use
     * the yyyy-MM-dd HH:mm:ss form.
     */
    public static String mStartDate;
    public static String mEndDate;
    /**
     * Set from the report spinner on every selection event and passed to the task as its
     * parameter.
     */
    public String selectedReportType;
    private Spinner mySpinnerOverspeed;
    /**
     * Formatter for the slide picker listeners. It uses the device's default time zone, so a
     * picked instant prints as local wall-clock time.
     */
    private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Writes a picked from-time three ways: to the visible from field, to the static string and,
     * as epoch millis, to the preference that validate_date reads. It needs startDate, which only
     * addStartButton assigns.
     */
    private SlideDateTimeListener fromDateListener = new SlideDateTimeListener() {
        @Override
        public void onDateTimeSet(Date date) {
            Toast.makeText(ReportActivity.this, mFormatter.format(date), Toast.LENGTH_SHORT).show();
            startDate.setText(mFormatter.format(date));
            mStartDate = mFormatter.format(date);
            SharedPrefUtil.saveFromDate(ReportActivity.this, date.getTime());
        }

        @Override
        public void onDateTimeCancel() {
            Toast.makeText(ReportActivity.this, "From Date Canceled", Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Counterpart of fromDateListener for the end of the window. It needs endDate, which only
     * addEndButton assigns.
     */
    private SlideDateTimeListener toDateListener = new SlideDateTimeListener() {
        @Override
        public void onDateTimeSet(Date date) {
            Toast.makeText(ReportActivity.this, mFormatter.format(date), Toast.LENGTH_SHORT).show();
            endDate.setText(mFormatter.format(date));
            mEndDate = mFormatter.format(date);
            SharedPrefUtil.saveToDate(ReportActivity.this, date.getTime());
        }

        @Override
        public void onDateTimeCancel() {
            Toast.makeText(ReportActivity.this, "To Date Canceled", Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Bound only when the duration spinner shows CUSTOM INPUT, by addStartButton and addEndButton.
     */
    TextView startDate;
    TextView endDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alertlist);
        this.reportTypeSpinner = (Spinner) findViewById(R.id.type);
        // The labels in this array drive every string comparison in the task and in mailReport.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.report_ids, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.reportTypeSpinner.setPrompt("Select Report Type..");
        this.reportTypeSpinner.setAdapter(adapter);
        this.reportTypeSpinner.setOnItemSelectedListener(this);
        // The labels of this duration array must match the contentEquals checks in onItemSelected.
        this.durationSpinner = (Spinner) findViewById(R.id.alertduration);
        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(this, R.array.alertdateinput, android.R.layout.simple_spinner_item);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.durationSpinner.setAdapter(adapter1);
        this.durationSpinner.setOnItemSelectedListener(this);
        // Loader 0 fetches the vehicle rows; results arrive through onLoadFinished, which swaps
        // the cursor into sAdapter, created just below.
        getSupportLoaderManager().initLoader(0, null, this);
        // Starts with no cursor and shows each row's name column. The start button reads the row's
        // other columns straight from the selected cursor.
        this.sAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_dropdown_item, null, new String[]{"name"}, new int[]{android.R.id.text1}, 0);
        this.sAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.mSpinner = (Spinner) findViewById(R.id.vehicle_list);
        this.mSpinner.setAdapter(this.sAdapter);
        this.mSpinner.setOnItemSelectedListener(this);
        // The from and to fields stay hidden until CUSTOM INPUT is chosen.
        findViewById(R.id.from).setVisibility(View.GONE);
        findViewById(R.id.to).setVisibility(View.GONE);
        addShowButton();
        addReportButton();
        this.mySpinnerOverspeed = (Spinner) findViewById(R.id.repoverspeedValue);
        // onItemSelected later switches it to VISIBLE or GONE depending on the report type.
        this.mySpinnerOverspeed.setVisibility(View.INVISIBLE);
        this.mySpinnerOverspeed.setOnItemSelectedListener(this);
    }

    /**
     * Called each time onItemSelected sees CUSTOM INPUT, which replaces any earlier click listener
     * on the field.
     */
    public void addStartButton() {
        this.startDate = (TextView) findViewById(R.id.from);
        this.startDate.setOnClickListener(new StartDateClickListener(this));
    }

    /**
     * First step of a chain of three: the click opens a date picker, the date listener opens a
     * time picker, and the time listener finishes the value. dateFinal carries the partial string
     * from one step to the next.
     */
    private class StartDateClickListener implements View.OnClickListener {
        String dateFinal;
        public final ReportActivity activity;

        private StartDateClickListener(ReportActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            Calendar c = Calendar.getInstance();
            // Today's date (MONTH is 0-based) seeds the picker.
            this.activity.mYear = c.get(Calendar.YEAR);
            this.activity.mMonth = c.get(Calendar.MONTH);
            this.activity.mDay = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(this.activity, R.style.Theme_AppCompat_Light_Dialog, new StartDateSetListener(this), this.activity.mYear, this.activity.mMonth, this.activity.mDay);
            datePickerDialog.show();
            // The latest day that can be picked is today; the hour is not limited, so a later time
            // today is caught only by validate_date.
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        }
    }

    private class StartDateSetListener implements DatePickerDialog.OnDateSetListener {
        final StartDateClickListener listener;

        StartDateSetListener(StartDateClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Builds an unpadded date with the 0-based month raised by one; for example,
            // monthOfYear 2 and dayOfMonth 5 end in "-3-5".
            this.listener.dateFinal = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
            // The time picker opens at mHour:mMinute in 12-hour mode, as the last argument is
            // false; its listener completes the string.
            TimePickerDialog timePickerDialog = new TimePickerDialog(this.listener.activity, R.style.Theme_AppCompat_Light_Dialog, new StartTimeSetListener(this), this.listener.activity.mHour, this.listener.activity.mMinute, false);
            timePickerDialog.show();
        }
    }

    private class StartTimeSetListener implements TimePickerDialog.OnTimeSetListener {
        final StartDateSetListener dateSetListener;

        StartTimeSetListener(StartDateSetListener dateSetListener) {
            this.dateSetListener = dateSetListener;
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            StartDateClickListener startDateClickListener = this.dateSetListener.listener;
            // Appends the time without padding, so hour 9 and minute 5 give " 9:5:00".
            // SimpleDateFormat still parses such one-digit fields, and format then produces the
            // zero-padded form.
            startDateClickListener.dateFinal = startDateClickListener.dateFinal + " " + hourOfDay + ":" + minute + ":00";
            SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date dt = curFormater.parse(this.dateSetListener.listener.dateFinal);
                mStartDate = curFormater.format(dt);
                SharedPrefUtil.saveFromDate(this.dateSetListener.listener.activity, dt.getTime());
            } catch (ParseException pe) {
                pe.printStackTrace();
            }
            this.dateSetListener.listener.activity.startDate.setText(mStartDate);
        }
    }

    /**
     * Called each time onItemSelected sees CUSTOM INPUT, which replaces any earlier click listener
     * on the to field.
     */
    public void addEndButton() {
        this.endDate = (TextView) findViewById(R.id.to);
        this.endDate.setOnClickListener(new EndDateClickListener(this));
    }

    /**
     * Same three-step chain as the start side, but it writes mEndDate and the to-date preference.
     */
    private class EndDateClickListener implements View.OnClickListener {
        String dateFinal;
        public final ReportActivity activity;

        private EndDateClickListener(ReportActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            Calendar c = Calendar.getInstance();
            this.activity.mYear = c.get(Calendar.YEAR);
            this.activity.mMonth = c.get(Calendar.MONTH);
            this.activity.mDay = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(this.activity, R.style.Theme_AppCompat_Light_Dialog, new EndDateSetListener(this), this.activity.mYear, this.activity.mMonth, this.activity.mDay);
            datePickerDialog.show();
            // As on the start side, only the day is limited to today; a to-time later today is
            // rejected by validate_date.
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        }
    }

    private class EndDateSetListener implements DatePickerDialog.OnDateSetListener {
        final EndDateClickListener listener;

        EndDateSetListener(EndDateClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            this.listener.dateFinal = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
            TimePickerDialog timePickerDialog = new TimePickerDialog(this.listener.activity, R.style.Theme_AppCompat_Light_Dialog, new EndTimeSetListener(this), this.listener.activity.mHour, this.listener.activity.mMinute, false);
            timePickerDialog.show();
        }
    }

    private class EndTimeSetListener implements TimePickerDialog.OnTimeSetListener {
        final EndDateSetListener dateSetListener;

        EndTimeSetListener(EndDateSetListener dateSetListener) {
            this.dateSetListener = dateSetListener;
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            EndDateClickListener endDateClickListener = this.dateSetListener.listener;
            // Same unpadded append as on the start side; the parse below normalizes it.
            endDateClickListener.dateFinal = endDateClickListener.dateFinal + " " + hourOfDay + ":" + minute + ":00";
            SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date dt = curFormater.parse(this.dateSetListener.listener.dateFinal);
                mEndDate = curFormater.format(dt);
                SharedPrefUtil.saveToDate(this.dateSetListener.listener.activity, dt.getTime());
            } catch (ParseException pe) {
                pe.printStackTrace();
            }
            this.dateSetListener.listener.activity.endDate.setText(mEndDate);
        }
    }

    public void addReportButton() {
        this.btnReport = (Button) findViewById(R.id.start_report);
        this.btnReport.setText("START REPORT");
        this.btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation reads the millis in preferences, which both the duration presets and
                // the pickers write. It shows a toast for a bad range, and returns silently when
                // either value is 0.
                if (!validate_date()) {
                    return;
                }
                // A null item means no vehicle row is loaded yet, and the press does nothing.
                mCursor = (Cursor) mSpinner.getSelectedItem();
                if (mCursor == null) {
                    return;
                }
                // These columns come from HpContract.Vehicle.homeProject, the projection the
                // loader queries.
                assetId = mCursor.getString(mCursor.getColumnIndex("asset_id"));
                device_id = mCursor.getString(mCursor.getColumnIndex("emei"));
                device_name = mCursor.getString(mCursor.getColumnIndex("name"));
                flprp = mCursor.getString(mCursor.getColumnIndex("fuelprop"));
                myoverspeedString = String.valueOf(mySpinnerOverspeed.getSelectedItem());
                // The task's onPostExecute hides this dialog.
                HProgressDialog.show(ReportActivity.this, "Fetching Report Data....");
                // Clearing the detail-report table before the request means it holds only rows
                // fetched from now on; the delete runs on the main thread.
                getContentResolver().delete(HpContract.DetailReport.CONTENT_URI, null, null);
                // Passes selectedReportType to a new task; nothing new starts while a previous
                // task is still running.
                getReport();
                // Adds the fragment, rather than replacing it, under the same tag on every press.
                getSupportFragmentManager().beginTransaction().add(R.id.live_track_frame, new ReportFragment(), REPORT_FRAGMENT_TAG).commit();
            }
        });
    }

    public void addShowButton() {
        this.btnSubmit = (Button) findViewById(R.id.start_history_tracking);
        this.btnSubmit.setText("SEND OPTIONS");
        // Runs once, from onCreate, so the dialog list keeps exactly two entries.
        this.list.add("Report Display Here");
        this.list.add("Report In Mail Box");
        this.btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CharSequence[] dialogList = list.toArray(new CharSequence[list.size()]);
                AlertDialog.Builder builderDialog = new AlertDialog.Builder(ReportActivity.this);
                builderDialog.setTitle("Select Report Send Options");
                // A fresh array is built each time the dialog opens, so local display starts
                // checked and mail unchecked whatever was chosen before.
                int count = dialogList.length;
                boolean[] is_checked = new boolean[count];
                is_checked[0] = true;
                builderDialog.setMultiChoiceItems(dialogList, is_checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
                        // Checking the mail item, index 1, opens an email prompt at once;
                        // unchecking it opens nothing.
                        if (whichButton == 1 && isChecked) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(ReportActivity.this);
                            final EditText input = new EditText(ReportActivity.this);
                            alert.setTitle("Provide Email for Report");
                            alert.setView(input);
                            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog2, int whichButton2) {
                                    // Stored for mailReport, which passes it along with the send
                                    // flags.
                                    mEmailIds = input.getText().toString().trim();
                                    Toast.makeText(getApplicationContext(), mEmailIds, Toast.LENGTH_SHORT).show();
                                }
                            });
                            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog2, int whichButton2) {
                                    dialog2.cancel();
                                }
                            });
                            alert.show();
                        }
                    }
                });
                builderDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the final checked states from the dialog's own list view, not from
                        // is_checked.
                        ListView list = ((AlertDialog) dialog).getListView();
                        StringBuilder stringBuilder = new StringBuilder();
                        // Goes through both items. The labels are joined with commas only to test
                        // whether anything was checked; a checked item sets its flag to true, and
                        // an unchecked one leaves its flag unchanged.
                        for (int i = 0; i < list.getCount(); i++) {
                            boolean checked = list.isItemChecked(i);
                            if (checked) {
                                if (stringBuilder.length() > 0) {
                                    stringBuilder.append(",");
                                }
                                stringBuilder.append(list.getItemAtPosition(i));
                                if (i == 0) {
                                    mShowLocal = true;
                                }
                                if (i == 1) {
                                    mShowEmail = true;
                                }
                            }
                        }
                        // With nothing checked, only the button text is reset and no flag changes.
                        if (stringBuilder.toString().trim().equals("")) {
                            btnSubmit.setText("SEND OPTIONS");
                            stringBuilder.setLength(0);
                            return;
                        }
                        btnSubmit.setText("SEND OPTIONS");
                    }
                });
                builderDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        btnSubmit.setText("SEND OPTIONS");
                    }
                });
                AlertDialog alert = builderDialog.create();
                alert.show();
            }
        });
    }

    /**
     * Asks the SOAP report of the type for the signed-in account with the send options (the mail
     * option). Ignition and AC go to the detailed report.
     */
    private void mailReport(String type) throws Exception {
        // Account credentials and the api id are read from preferences on each call. The window
        // comes from the static strings, so they must be set before the task runs.
        String account = SharedPrefUtil.getAccountId(this);
        String user = SharedPrefUtil.getUserId(this);
        String password = SharedPrefUtil.getPasswordId(this);
        String apiId = SharedPrefUtil.getApiId(this);
        // The labels are distinct, so at most one request is sent, and a label outside these six
        // sends none.
        if (type.equals("DISTANCE REPORT")) {
            VehicleManager.DistanceReportStreming(this, account, user, password, mStartDate, mEndDate, this.mShowLocal, this.mShowEmail, this.mEmailIds, apiId);
        }
        if (type.equals("IDLING REPORT")) {
            VehicleManager.IdlingReportStreming(this, account, user, password, mStartDate, mEndDate, this.mShowLocal, this.mShowEmail, this.mEmailIds, apiId);
        }
        if (type.equals("OVERSPEED REPORT")) {
            VehicleManager.OverspeedReportStreming(this, account, user, password, mStartDate, mEndDate, this.mShowLocal, this.mShowEmail, this.mEmailIds, apiId);
        }
        if (type.equals("STOPPAGE REPORT")) {
            VehicleManager.StoppageReportStreming(this, account, user, password, mStartDate, mEndDate, this.mShowLocal, this.mShowEmail, this.mEmailIds, apiId);
        }
        if (type.equals("FUEL REPORT")) {
            VehicleManager.FuelReportStreming(this, account, user, password, mStartDate, mEndDate, this.mShowLocal, this.mShowEmail, this.mEmailIds, apiId);
        }
        if (type.equals("IGNITION REPORT") || type.equals("AC REPORT")) {
            VehicleManager.DetailReportStreming(this, account, user, password, mStartDate, mEndDate, this.mShowLocal, this.mShowEmail, this.mEmailIds, apiId);
        }
    }

    /**
     * Compares epoch millis from preferences. The checks run in order: both non-zero (0 fails with
     * no toast), from earlier than to, a span of at most 86,400,000 ms, and to not later than now.
     * For example, LAST 3 HOURS gives 10,800,000 ms and passes, while equal times fail the second
     * check.
     */
    private boolean validate_date() {
        boolean isvalid = false;
        long fromDatePref = SharedPrefUtil.getFromDate(this);
        long toDatePref = SharedPrefUtil.getToDate(this);
        if (fromDatePref != 0 && toDatePref != 0) {
            long diffDate = toDatePref - fromDatePref;
            if (fromDatePref < toDatePref) {
                long timeRange = 86400000L;
                // LAST 24 HOURS and YESTERDAY produce exactly 86,400,000 ms, which passes because
                // the test is <=.
                if (diffDate <= timeRange) {
                    Calendar c = Calendar.getInstance();
                    long current = c.getTimeInMillis();
                    // from is already known to be earlier than to, so only the end needs checking
                    // against the moment of the press.
                    if (toDatePref <= current) {
                        return true;
                    }
                    Toast.makeText(getApplicationContext(), "wrong input future date not allowed", Toast.LENGTH_LONG).show();
                    return false;
                }
                Toast.makeText(getApplicationContext(), "Wrong input give less than 24hr", Toast.LENGTH_LONG).show();
                return false;
            }
            Toast.makeText(getApplicationContext(), "Wrong input TO DATE should less than FROM DATE", Toast.LENGTH_LONG).show();
            return false;
        }
        return false;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Sorts the newest last_date first. With a query, the LIKE pattern wraps it in %, so "ab"
        // matches any name containing ab.
        return TextUtils.isEmpty(this.mQuery) ? new CursorLoader(this, HpContract.Vehicle.CONTENT_URI, HpContract.Vehicle.homeProject, null, null, "last_date DESC") : new CursorLoader(this, HpContract.Vehicle.CONTENT_URI, HpContract.Vehicle.homeProject, "name LIKE ? ", new String[]{"%" + this.mQuery + "%"}, "last_date DESC");
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Reads the report spinner directly rather than parent, so a change in any of the four
        // spinners re-runs the visibility and window logic below.
        this.selectedReportType = String.valueOf(this.reportTypeSpinner.getSelectedItem());
        // The overspeed label and its spinner are shown only for the overspeed report.
        if (this.selectedReportType.equals("OVERSPEED REPORT")) {
            findViewById(R.id.repoverSpeedname).setVisibility(View.VISIBLE);
            findViewById(R.id.repoverspeedValue).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.repoverSpeedname).setVisibility(View.GONE);
            findViewById(R.id.repoverspeedValue).setVisibility(View.GONE);
        }
        String selectDate = String.valueOf(this.durationSpinner.getSelectedItem());
        // Hides the duration spinner, so from then on only the pickers set the window.
        if (selectDate.contentEquals("CUSTOM INPUT")) {
            findViewById(R.id.alertduration).setVisibility(View.GONE);
            findViewById(R.id.from).setVisibility(View.VISIBLE);
            findViewById(R.id.to).setVisibility(View.VISIBLE);
            addStartButton();
            addEndButton();
        } else if (selectDate.contentEquals("LAST ONE HOUR")) {
            SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar date = Calendar.getInstance();
            mEndDate = curFormater.format(date.getTime());
            SharedPrefUtil.saveToDate(this, date.getTimeInMillis());
            // The epoch millis saved to prefs are what validate_date compares. For one hour the
            // stored to minus from is 3,600,000 ms.
            date.add(Calendar.HOUR_OF_DAY, -1);
            mStartDate = curFormater.format(date.getTime());
            SharedPrefUtil.saveFromDate(this, date.getTimeInMillis());
        } else if (selectDate.contentEquals("LAST 3 HOURS")) {
            SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar date = Calendar.getInstance();
            mEndDate = curFormater.format(date.getTime());
            SharedPrefUtil.saveToDate(this, date.getTimeInMillis());
            date.add(Calendar.HOUR_OF_DAY, -3);
            mStartDate = curFormater.format(date.getTime());
            SharedPrefUtil.saveFromDate(this, date.getTimeInMillis());
        } else if (selectDate.contentEquals("LAST 24 HOURS")) {
            SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar date = Calendar.getInstance();
            mEndDate = curFormater.format(date.getTime());
            SharedPrefUtil.saveToDate(this, date.getTimeInMillis());
            date.add(Calendar.HOUR_OF_DAY, -24);
            mStartDate = curFormater.format(date.getTime());
            SharedPrefUtil.saveFromDate(this, date.getTimeInMillis());
        } else if (selectDate.contentEquals("TODAY")) {
            SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar date = Calendar.getInstance();
            mEndDate = curFormater.format(date.getTime());
            SharedPrefUtil.saveToDate(this, date.getTimeInMillis());
            // Milliseconds are left as they were, so the saved from-millis can sit up to 999 ms
            // past midnight while the formatted string shows 00:00:00. The end is captured before truncation, giving
            // today's midnight up to now.
            date.set(Calendar.SECOND, 0);
            date.set(Calendar.MINUTE, 0);
            date.set(Calendar.HOUR_OF_DAY, 0);
            mStartDate = curFormater.format(date.getTime());
            SharedPrefUtil.saveFromDate(this, date.getTimeInMillis());
        } else if (selectDate.contentEquals("YESTERDAY")) {
            SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar date = Calendar.getInstance();
            date.set(Calendar.SECOND, 0);
            date.set(Calendar.MINUTE, 0);
            date.set(Calendar.HOUR_OF_DAY, 0);
            mEndDate = curFormater.format(date.getTime());
            SharedPrefUtil.saveToDate(this, date.getTimeInMillis());
            date.add(Calendar.HOUR_OF_DAY, -24);
            mStartDate = curFormater.format(date.getTime());
            SharedPrefUtil.saveFromDate(this, date.getTimeInMillis());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor hands back the old cursor without closing it; the loader owns and closes its
        // cursors.
        this.sAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes the cursor.
        this.sAdapter.swapCursor(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void getReport() {
        // A task still in PENDING or RUNNING state blocks a new one, and the call is then ignored.
        if (this.synchTask == null || this.synchTask.getStatus() == AsyncTask.Status.FINISHED) {
            this.synchTask = new ReportSyncTask();
            this.synchTask.execute(this.selectedReportType);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // This intent is used only as result data; a separate intent starts NewHomeActivity.
        Intent intent = new Intent(this, NewHomeActivity.class);
        // A repeat count of 0 acts only on the first press, not on auto-repeats while the key is
        // held. Other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult(RESULT_OK, intent);
            startActivity(new Intent(this, NewHomeActivity.class));
            // Clears the detail-report table when leaving, so no report rows remain in it.
            getContentResolver().delete(HpContract.DetailReport.CONTENT_URI, null, null);
            finish();
            // The return value is whatever the superclass reports for the back key.
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
