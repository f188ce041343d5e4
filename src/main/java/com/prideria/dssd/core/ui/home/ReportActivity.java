package com.prideria.dssd.core.ui.home;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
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
 * Picks a vehicle, a report type and a time window, fetches the report in the background, then
 * shows it in a ReportFragment. Its own views handle the selection, the send options and the
 * header labels.
 */
public class ReportActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemSelectedListener {
    /**
     * The header is prepared on the UI thread, the VehicleManager call runs in the background, and
     * the result string decides whether a toast is shown.
     */
    private class ReportSyncTask extends AsyncTask<String, Void, String> {
        private ReportSyncTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // 8 is View.GONE and 0 is View.VISIBLE. The options panel gives way to the report
            // header and details.
            ReportActivity.this.findViewById(R.id.history_option_frame).setVisibility(8);
            ReportActivity.this.findViewById(R.id.report_header).setVisibility(0);
            ReportActivity.this.findViewById(R.id.report_details).setVisibility(0);
            TextView tvreptype = (TextView) ReportActivity.this.findViewById(R.id.report_value);
            tvreptype.setText(ReportActivity.this.selectAlert);
            TextView tvvehno = (TextView) ReportActivity.this.findViewById(R.id.vehicle_no);
            tvvehno.setText(ReportActivity.this.device_name);
            TextView tvfromdt = (TextView) ReportActivity.this.findViewById(R.id.from_date_val);
            tvfromdt.setText(ReportActivity.mStartDate);
            TextView tvtodate = (TextView) ReportActivity.this.findViewById(R.id.to_date_val);
            tvtodate.setText(ReportActivity.mEndDate);
            // The labels are matched by exact text, so these strings must stay identical to the
            // entries in R.array.report_ids. Header cells a branch does not set keep whatever text
            // they already had.
            if (ReportActivity.this.selectAlert.equals("IGNITION REPORT")) {
                ((TextView) ReportActivity.this.findViewById(R.id.row1)).setText("StartTime");
                ((TextView) ReportActivity.this.findViewById(R.id.row2)).setText("StopTime");
                ((TextView) ReportActivity.this.findViewById(R.id.row3)).setText("Duration");
                ((TextView) ReportActivity.this.findViewById(R.id.row4)).setText("StartAddress");
                ((TextView) ReportActivity.this.findViewById(R.id.row5)).setText("StopAddress");
            }
            if (ReportActivity.this.selectAlert.equals("DISTANCE REPORT")) {
                ((TextView) ReportActivity.this.findViewById(R.id.row1)).setText("Date");
                ((TextView) ReportActivity.this.findViewById(R.id.row2)).setText("Distance");
                ((TextView) ReportActivity.this.findViewById(R.id.row4)).setText("Start Location");
                ((TextView) ReportActivity.this.findViewById(R.id.row5)).setText("End Location");
            }
            if (ReportActivity.this.selectAlert.equals("IDLING REPORT")) {
                ((TextView) ReportActivity.this.findViewById(R.id.row1)).setText("Start Time");
                ((TextView) ReportActivity.this.findViewById(R.id.row2)).setText("End Time");
                ((TextView) ReportActivity.this.findViewById(R.id.row3)).setText("Duration");
                ((TextView) ReportActivity.this.findViewById(R.id.row5)).setText("Address");
            }
            if (ReportActivity.this.selectAlert.equals("OVERSPEED REPORT")) {
                ((TextView) ReportActivity.this.findViewById(R.id.row1)).setText("Time");
                ((TextView) ReportActivity.this.findViewById(R.id.row2)).setText("Speed");
                ((TextView) ReportActivity.this.findViewById(R.id.row5)).setText("Address  ");
            }
            if (ReportActivity.this.selectAlert.equals("STOPPAGE REPORT")) {
                ((TextView) ReportActivity.this.findViewById(R.id.row1)).setText("Start Time");
                ((TextView) ReportActivity.this.findViewById(R.id.row2)).setText("End Time");
                ((TextView) ReportActivity.this.findViewById(R.id.row3)).setText("Duration");
                ((TextView) ReportActivity.this.findViewById(R.id.row5)).setText("Address");
            }
            if (ReportActivity.this.selectAlert.equals("OVERSTOPPAGE REPORT")) {
                ((TextView) ReportActivity.this.findViewById(R.id.row1)).setText("Start Time");
                ((TextView) ReportActivity.this.findViewById(R.id.row2)).setText("End Time");
                ((TextView) ReportActivity.this.findViewById(R.id.row3)).setText("Duration");
                ((TextView) ReportActivity.this.findViewById(R.id.row5)).setText("Address");
            }
            // Fuel rows use only two columns, so row3 and row4 are set to GONE (8).
            if (ReportActivity.this.selectAlert.equals("FUEL REPORT")) {
                ((TextView) ReportActivity.this.findViewById(R.id.row2)).setText("Fuel ");
                ((TextView) ReportActivity.this.findViewById(R.id.row1)).setText("Time");
                TextView tvrow3 = (TextView) ReportActivity.this.findViewById(R.id.row3);
                tvrow3.setVisibility(8);
                TextView tvrow4 = (TextView) ReportActivity.this.findViewById(R.id.row4);
                tvrow4.setVisibility(8);
            }
            if (ReportActivity.this.selectAlert.equals("AC REPORT")) {
                ((TextView) ReportActivity.this.findViewById(R.id.row1)).setText("Start Time");
                ((TextView) ReportActivity.this.findViewById(R.id.row2)).setText("End Time");
                ((TextView) ReportActivity.this.findViewById(R.id.row3)).setText("Duration");
                ((TextView) ReportActivity.this.findViewById(R.id.row4)).setText("Status");
                ((TextView) ReportActivity.this.findViewById(R.id.row5)).setText("Address");
            }
        }

        @Override
        protected String doInBackground(String... param) {
            // The report type is saved before the connectivity check, so it is stored even when
            // the fetch is refused.
            SharedPrefUtil.saveReportType(ReportActivity.this, param[0]);
            String result = "success";
            // This message is shown as-is by onPostExecute.
            if (!HUtils.isConnectedToInternet(ReportActivity.this.getApplication())) {
                return "No Internet Please try again.";
            }
            try {
                // With the mail option the SOAP report of the type is asked first; the rows it
                // leaves (every vehicle of the account) are cleared, so the screen shows the
                // chosen report alone.
                if (ReportActivity.this.mShowEmail) {
                    ReportActivity.this.mailReport(param[0]);
                    ReportActivity.this.getContentResolver().delete(HpContract.DetailReport.CONTENT_URI, null, null);
                }
                // The spinner label picks both the repType sent to VehicleManager and which call
                // is made. Distance, overspeed and fuel use their own calls, and overspeed and
                // fuel pass an extra value.
                if (param[0].equals("DISTANCE REPORT")) {
                    ReportActivity.this.repType = "distance";
                    VehicleManager.DistReportStreming(ReportActivity.this, ReportActivity.this.assetId, ReportActivity.mStartDate, ReportActivity.mEndDate, ReportActivity.this.repType);
                }
                if (param[0].equals("IDLING REPORT")) {
                    ReportActivity.this.repType = "idle";
                    VehicleManager.ReportStreming(ReportActivity.this, ReportActivity.this.assetId, ReportActivity.mStartDate, ReportActivity.mEndDate, ReportActivity.this.repType);
                }
                if (param[0].equals("OVERSPEED REPORT")) {
                    ReportActivity.this.repType = "overspeed";
                    VehicleManager.OverspdReportStreming(ReportActivity.this, ReportActivity.this.assetId, ReportActivity.mStartDate, ReportActivity.mEndDate, ReportActivity.this.repType, ReportActivity.this.myoverspeedString);
                }
                if (param[0].equals("STOPPAGE REPORT")) {
                    ReportActivity.this.repType = "stop";
                    VehicleManager.ReportStreming(ReportActivity.this, ReportActivity.this.assetId, ReportActivity.mStartDate, ReportActivity.mEndDate, ReportActivity.this.repType);
                }
                if (param[0].equals("FUEL REPORT")) {
                    ReportActivity.this.repType = "fuel";
                    VehicleManager.FlReportStreming(ReportActivity.this, ReportActivity.this.assetId, ReportActivity.mStartDate, ReportActivity.mEndDate, ReportActivity.this.repType, ReportActivity.this.flprp);
                }
                if (param[0].equals("AC REPORT")) {
                    ReportActivity.this.repType = "AC";
                    VehicleManager.ReportStreming(ReportActivity.this, ReportActivity.this.assetId, ReportActivity.mStartDate, ReportActivity.mEndDate, ReportActivity.this.repType);
                }
                if (param[0].equals("IGNITION REPORT")) {
                    ReportActivity.this.repType = "ignition";
                    VehicleManager.ReportStreming(ReportActivity.this, ReportActivity.this.assetId, ReportActivity.mStartDate, ReportActivity.mEndDate, ReportActivity.this.repType);
                }
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                return "FAIL: " + e.getLocalizedMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // "success" is the only sentinel. Any other string, including the offline message and
            // "FAIL: ..." text, is shown as a long toast (1 is Toast.LENGTH_LONG).
            if (!result.equals("success")) {
                Toast.makeText(ReportActivity.this, result, 1).show();
            }
            // The progress dialog shown by the start-report click is hidden on every outcome.
            HProgressDialog.conceal();
        }
    }

    private final String LOG_TAG = ReportActivity.class.getSimpleName();
    private final String FORECASTFRAGMENT_TAG = "REPORTTAG";
    private static final int NONE = -1;
    private String mQuery = null;
    public boolean mShowLocal = true;
    public boolean mShowEmail = false;
    public String mEmailIds;
    List<CharSequence> list = new ArrayList<>();
    private Button btnReport;
    private Button btnSubmit;
    private Spinner spinner;
    private Spinner spinner1;
    private ReportSyncTask synchTask = null;
    public String assetId;
    public String device_id;
    public String device_name;
    public String flprp;
    int mDay;
    int mHour;
    int mMinute;
    int mMonth;
    private Cursor mCursor;
    private Spinner mSpinner;
    int mYear;
    protected String myoverspeedString;
    public String repType;
    private SimpleCursorAdapter sAdapter;
    /**
     * These are static, so the chosen window is shared by every ReportActivity instance and read
     * by the background task.
     */
    public static String mStartDate;
    public static String mEndDate;
    public String selectAlert;
    private Spinner mySpinnerOverspeed;
    /**
     * The same pattern is used by the pickers and the preset ranges, so all bounds reach the
     * server in one format.
     */
    private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SlideDateTimeListener listener1 = new SlideDateTimeListener() {
        @Override
        public void onDateTimeSet(Date date) {
            // 0 is Toast.LENGTH_SHORT.
            Toast.makeText(ReportActivity.this, ReportActivity.this.mFormatter.format(date), 0).show();
            ReportActivity.this.startDate.setText(ReportActivity.this.mFormatter.format(date));
            // The formatted string goes to mStartDate, while epoch millis are stored for
            // validate_date.
            ReportActivity.mStartDate = ReportActivity.this.mFormatter.format(date);
            SharedPrefUtil.saveFromDate(ReportActivity.this, date.getTime());
        }

        @Override
        public void onDateTimeCancel() {
            Toast.makeText(ReportActivity.this, "From Date Canceled", 0).show();
        }
    };
    private SlideDateTimeListener listener2 = new SlideDateTimeListener() {
        @Override
        public void onDateTimeSet(Date date) {
            Toast.makeText(ReportActivity.this, ReportActivity.this.mFormatter.format(date), 0).show();
            ReportActivity.this.endDate.setText(ReportActivity.this.mFormatter.format(date));
            // The formatted string goes to mEndDate, while epoch millis are stored for
            // validate_date.
            ReportActivity.mEndDate = ReportActivity.this.mFormatter.format(date);
            SharedPrefUtil.saveToDate(ReportActivity.this, date.getTime());
        }

        @Override
        public void onDateTimeCancel() {
            Toast.makeText(ReportActivity.this, "To Date Canceled", 0).show();
        }
    };
    TextView startDate;
    TextView endDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alertlist);
        this.spinner = (Spinner) findViewById(R.id.type);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.report_ids, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.spinner.setPrompt("Select Report Type..");
        this.spinner.setAdapter(adapter);
        this.spinner.setOnItemSelectedListener(this);
        this.spinner1 = (Spinner) findViewById(R.id.alertduration);
        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(this, R.array.alertdateinput, android.R.layout.simple_spinner_item);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.spinner1.setAdapter(adapter1);
        this.spinner1.setOnItemSelectedListener(this);
        getSupportLoaderManager().initLoader(0, null, this);
        this.sAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_dropdown_item, null, new String[]{"name"}, new int[]{android.R.id.text1}, 0);
        this.sAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.mSpinner = (Spinner) findViewById(R.id.vehicle_list);
        this.mSpinner.setAdapter(this.sAdapter);
        this.mSpinner.setOnItemSelectedListener(this);
        // The custom from/to fields stay hidden until CUSTOM INPUT is chosen.
        findViewById(R.id.from).setVisibility(8);
        findViewById(R.id.to).setVisibility(8);
        addShowButton();
        addReportButton();
        this.mySpinnerOverspeed = (Spinner) findViewById(R.id.repoverspeedValue);
        // 4 is View.INVISIBLE. onItemSelected later switches it to VISIBLE or GONE depending on
        // the report type.
        this.mySpinnerOverspeed.setVisibility(4);
        this.mySpinnerOverspeed.setOnItemSelectedListener(this);
    }

    public void addStartButton() {
        this.startDate = (TextView) findViewById(R.id.from);
        this.startDate.setOnClickListener(new StartDateClickListener(this));
    }

    private class StartDateClickListener implements View.OnClickListener {
        String dateFinal;
        public final ReportActivity activity;

        private StartDateClickListener(ReportActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            Calendar c = Calendar.getInstance();
            ReportActivity reportActivity = this.activity;
            // 1, 2 and 5 are Calendar.YEAR, MONTH (0-based) and DAY_OF_MONTH. They seed the picker
            // with today's date.
            reportActivity.mYear = c.get(1);
            ReportActivity reportActivity2 = this.activity;
            reportActivity2.mMonth = c.get(2);
            ReportActivity reportActivity3 = this.activity;
            reportActivity3.mDay = c.get(5);
            DatePickerDialog datePickerDialog = new DatePickerDialog(this.activity, R.style.Theme_AppCompat_Light_Dialog, new StartDateSetListener(this), this.activity.mYear, this.activity.mMonth, this.activity.mDay);
            datePickerDialog.show();
            // The date can be at most today, and this bound is applied after the dialog is shown.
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
            // monthOfYear is 0-based, hence the +1. Index 2 gives month 3. The parts are not
            // zero-padded here.
            String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
            this.listener.dateFinal = date;
            // The initial time comes from mHour/mMinute. false selects the 12-hour picker layout,
            // though hourOfDay is still delivered as 0 to 23.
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
            // Appends an unpadded time to the unpadded date. The parse-then-format round trip pads
            // every field: "yyyy-3-5 9:7:00" becomes "yyyy-03-05 09:07:00", the form the report
            // calls receive.
            startDateClickListener.dateFinal = startDateClickListener.dateFinal + " " + hourOfDay + ":" + minute + ":00";
            SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date dt = curFormater.parse(this.dateSetListener.listener.dateFinal);
                ReportActivity.mStartDate = curFormater.format(dt);
                SharedPrefUtil.saveFromDate(this.dateSetListener.listener.activity, dt.getTime());
            } catch (ParseException pe) {
                pe.printStackTrace();
            }
            this.dateSetListener.listener.activity.startDate.setText(ReportActivity.mStartDate);
        }
    }

    public void addEndButton() {
        this.endDate = (TextView) findViewById(R.id.to);
        this.endDate.setOnClickListener(new EndDateClickListener(this));
    }

    private class EndDateClickListener implements View.OnClickListener {
        String dateFinal;
        public final ReportActivity activity;

        private EndDateClickListener(ReportActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            Calendar c = Calendar.getInstance();
            ReportActivity reportActivity = this.activity;
            reportActivity.mYear = c.get(1);
            ReportActivity reportActivity2 = this.activity;
            reportActivity2.mMonth = c.get(2);
            ReportActivity reportActivity3 = this.activity;
            reportActivity3.mDay = c.get(5);
            DatePickerDialog datePickerDialog = new DatePickerDialog(this.activity, R.style.Theme_AppCompat_Light_Dialog, new EndDateSetListener(this), this.activity.mYear, this.activity.mMonth, this.activity.mDay);
            datePickerDialog.show();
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
            // Same date-building rule as the start picker: 0-based month plus one, no padding.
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
            // Padding comes from the parse/format round trip, as for the start time.
            endDateClickListener.dateFinal = endDateClickListener.dateFinal + " " + hourOfDay + ":" + minute + ":00";
            SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date dt = curFormater.parse(this.dateSetListener.listener.dateFinal);
                ReportActivity.mEndDate = curFormater.format(dt);
                SharedPrefUtil.saveToDate(this.dateSetListener.listener.activity, dt.getTime());
            } catch (ParseException pe) {
                pe.printStackTrace();
            }
            this.dateSetListener.listener.activity.endDate.setText(ReportActivity.mEndDate);
        }
    }

    public void addReportButton() {
        this.btnReport = (Button) findViewById(R.id.start_report);
        this.btnReport.setText("START REPORT");
        this.btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ReportActivity.this.validate_date()) {
                    return;
                }
                // For a cursor-backed spinner the selected item is the adapter's Cursor moved to
                // the chosen row. A vehicle row must be selected, and each column read here must
                // be in HpContract.Vehicle.homeProject, or getColumnIndex returns -1.
                ReportActivity.this.mCursor = (Cursor) ReportActivity.this.mSpinner.getSelectedItem();
                if (ReportActivity.this.mCursor == null) {
                    return;
                }
                ReportActivity.this.assetId = ReportActivity.this.mCursor.getString(ReportActivity.this.mCursor.getColumnIndex("asset_id"));
                ReportActivity.this.device_id = ReportActivity.this.mCursor.getString(ReportActivity.this.mCursor.getColumnIndex("emei"));
                ReportActivity.this.device_name = ReportActivity.this.mCursor.getString(ReportActivity.this.mCursor.getColumnIndex("name"));
                ReportActivity.this.flprp = ReportActivity.this.mCursor.getString(ReportActivity.this.mCursor.getColumnIndex("fuelprop"));
                // String.valueOf turns a null selection into the text "null".
                ReportActivity.this.myoverspeedString = String.valueOf(ReportActivity.this.mySpinnerOverspeed.getSelectedItem());
                HProgressDialog.show(ReportActivity.this, "Fetching Report Data....");
                Uri CONTENT_URI = HpContract.BASE_CONTENT_URI.buildUpon().appendPath("detail_report").build();
                // The detail_report rows are cleared before the new fetch starts, so the fragment
                // added below only sees rows from this request.
                ReportActivity.this.getContentResolver().delete(CONTENT_URI, null, null);
                ReportActivity.this.getReport();
                ReportActivity.this.getSupportFragmentManager().beginTransaction().add(R.id.live_track_frame, new ReportFragment(), "REPORTTAG").commit();
            }
        });
    }

    public void addShowButton() {
        this.btnSubmit = (Button) findViewById(R.id.start_history_tracking);
        this.btnSubmit.setText("SEND OPTIONS");
        this.list.add("Report Display Here");
        this.list.add("Report In Mail Box");
        this.btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 is "Report Display Here" and index 1 is "Report In Mail Box", both added
                // in addShowButton. Each call to addShowButton appends them again.
                CharSequence[] dialogList = ReportActivity.this.list.toArray(new CharSequence[ReportActivity.this.list.size()]);
                AlertDialog.Builder builderDialog = new AlertDialog.Builder(ReportActivity.this);
                builderDialog.setTitle("Select Report Send Options");
                int count = dialogList.length;
                boolean[] is_checked = new boolean[count];
                // The local display option starts checked.
                is_checked[0] = true;
                builderDialog.setMultiChoiceItems(dialogList, is_checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
                        // Checking the mail option opens an address prompt. mEmailIds is set only
                        // when Ok is pressed there.
                        if (whichButton == 1 && isChecked) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(ReportActivity.this);
                            final EditText input = new EditText(ReportActivity.this);
                            alert.setTitle("Provide Email for Report");
                            alert.setView(input);
                            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog2, int whichButton2) {
                                    ReportActivity.this.mEmailIds = input.getText().toString().trim();
                                    Toast.makeText(ReportActivity.this.getApplicationContext(), ReportActivity.this.mEmailIds, 0).show();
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
                        ListView list = ((AlertDialog) dialog).getListView();
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int i = 0; i < list.getCount(); i++) {
                            boolean checked = list.isItemChecked(i);
                            if (checked) {
                                if (stringBuilder.length() > 0) {
                                    stringBuilder.append(",");
                                }
                                stringBuilder.append(list.getItemAtPosition(i));
                                // These flags are only set to true here. Unchecking an item does
                                // not set them back to false.
                                if (i == 0) {
                                    ReportActivity.this.mShowLocal = true;
                                }
                                if (i == 1) {
                                    ReportActivity.this.mShowEmail = true;
                                }
                            }
                        }
                        if (stringBuilder.toString().trim().equals("")) {
                            ReportActivity.this.btnSubmit.setText("SEND OPTIONS");
                            stringBuilder.setLength(0);
                            return;
                        }
                        ReportActivity.this.btnSubmit.setText("SEND OPTIONS");
                    }
                });
                builderDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ReportActivity.this.btnSubmit.setText("SEND OPTIONS");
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
        String account = SharedPrefUtil.getAccountId(this);
        String user = SharedPrefUtil.getUserId(this);
        String password = SharedPrefUtil.getPasswordId(this);
        String apiId = SharedPrefUtil.getApiId(this);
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
     * Returns true only when both stored bounds are non-zero, from is strictly before to, the span
     * is at most 86400000 ms (24 h), and to is not after now. A zero in either pref counts as
     * unset and returns false with no toast. Equal bounds fail the from-before-to test and show
     * the TO DATE message.
     */
    private boolean validate_date() {
        boolean isvalid = false;
        Long fromDatePref = Long.valueOf(SharedPrefUtil.getFromDate(this));
        Long toDatePref = Long.valueOf(SharedPrefUtil.getToDate(this));
        if (fromDatePref.longValue() != 0 && toDatePref.longValue() != 0) {
            Long diffDate = Long.valueOf(toDatePref.longValue() - fromDatePref.longValue());
            if (fromDatePref.longValue() < toDatePref.longValue()) {
                Long timeRange = 86400000L;
                if (diffDate.longValue() <= timeRange.longValue()) {
                    Calendar c = Calendar.getInstance();
                    long current = c.getTimeInMillis();
                    if (toDatePref.longValue() <= current) {
                        return true;
                    }
                    Toast.makeText(getApplicationContext(), "wrong input future date not allowed", 1).show();
                    return false;
                }
                Toast.makeText(getApplicationContext(), "Wrong input give less than 24hr", 1).show();
                return false;
            }
            Toast.makeText(getApplicationContext(), "Wrong input TO DATE should less than FROM DATE", 1).show();
            return false;
        }
        return false;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // With no query every vehicle is listed, otherwise names containing mQuery. Both lists are
        // ordered by last_date, newest first.
        return TextUtils.isEmpty(this.mQuery) ? new CursorLoader(this, HpContract.Vehicle.CONTENT_URI, HpContract.Vehicle.homeProject, null, null, "last_date DESC") : new CursorLoader(this, HpContract.Vehicle.CONTENT_URI, HpContract.Vehicle.homeProject, "name LIKE ? ", new String[]{"%" + this.mQuery + "%"}, "last_date DESC");
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Every spinner (report type, duration, vehicle, overspeed) routes here, and the code
        // reads the type and duration spinners directly instead of using parent. So any selection
        // recomputes both the report type and the date window relative to the current moment.
        this.selectAlert = String.valueOf(this.spinner.getSelectedItem());
        if (this.selectAlert.equals("OVERSPEED REPORT")) {
            findViewById(R.id.repoverSpeedname).setVisibility(0);
            findViewById(R.id.repoverspeedValue).setVisibility(0);
        } else {
            findViewById(R.id.repoverSpeedname).setVisibility(8);
            findViewById(R.id.repoverspeedValue).setVisibility(8);
        }
        String selectDate = String.valueOf(this.spinner1.getSelectedItem());
        // A custom range hides the preset spinner and shows the from/to fields. The click
        // listeners are reattached on each selection, so the fields only respond after CUSTOM
        // INPUT has been chosen.
        if (selectDate.contentEquals("CUSTOM INPUT")) {
            findViewById(R.id.alertduration).setVisibility(8);
            findViewById(R.id.from).setVisibility(0);
            findViewById(R.id.to).setVisibility(0);
            addStartButton();
            addEndButton();
        } else if (selectDate.contentEquals("LAST ONE HOUR")) {
            SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar date = Calendar.getInstance();
            mEndDate = curFormater.format(date.getTime());
            SharedPrefUtil.saveToDate(this, date.getTimeInMillis());
            // 11 is Calendar.HOUR_OF_DAY. The epoch millis saved to prefs are what validate_date
            // compares. For one hour the stored to minus from is 3,600,000 ms.
            date.add(11, -1);
            mStartDate = curFormater.format(date.getTime());
            SharedPrefUtil.saveFromDate(this, date.getTimeInMillis());
        } else if (selectDate.contentEquals("LAST 3 HOURS")) {
            SimpleDateFormat curFormater2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar date2 = Calendar.getInstance();
            mEndDate = curFormater2.format(date2.getTime());
            SharedPrefUtil.saveToDate(this, date2.getTimeInMillis());
            date2.add(11, -3);
            mStartDate = curFormater2.format(date2.getTime());
            SharedPrefUtil.saveFromDate(this, date2.getTimeInMillis());
        } else if (selectDate.contentEquals("LAST 24 HOURS")) {
            SimpleDateFormat curFormater3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar date3 = Calendar.getInstance();
            mEndDate = curFormater3.format(date3.getTime());
            SharedPrefUtil.saveToDate(this, date3.getTimeInMillis());
            // Going back 24 hours gives a stored span of exactly 86400000 ms, which validate_date
            // still accepts because its limit is inclusive.
            date3.add(11, -24);
            mStartDate = curFormater3.format(date3.getTime());
            SharedPrefUtil.saveFromDate(this, date3.getTimeInMillis());
        } else if (selectDate.contentEquals("TODAY")) {
            SimpleDateFormat curFormater4 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar date4 = Calendar.getInstance();
            mEndDate = curFormater4.format(date4.getTime());
            SharedPrefUtil.saveToDate(this, date4.getTimeInMillis());
            // 13, 12 and 11 are SECOND, MINUTE and HOUR_OF_DAY. Milliseconds are left as they
            // were, so the saved from-millis can sit up to 999 ms past midnight while the
            // formatted string shows 00:00:00. The end is captured before truncation, giving
            // today's midnight up to now.
            date4.set(13, 0);
            date4.set(12, 0);
            date4.set(11, 0);
            mStartDate = curFormater4.format(date4.getTime());
            SharedPrefUtil.saveFromDate(this, date4.getTimeInMillis());
        } else if (selectDate.contentEquals("YESTERDAY")) {
            SimpleDateFormat curFormater5 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar date5 = Calendar.getInstance();
            // The window ends at today's midnight and starts 24 hours earlier. Truncation happens
            // first, so both bounds fall on whole days.
            date5.set(13, 0);
            date5.set(12, 0);
            date5.set(11, 0);
            mEndDate = curFormater5.format(date5.getTime());
            SharedPrefUtil.saveToDate(this, date5.getTimeInMillis());
            date5.add(11, -24);
            mStartDate = curFormater5.format(date5.getTime());
            SharedPrefUtil.saveFromDate(this, date5.getTimeInMillis());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor hands the new cursor to the adapter without closing the old one, which stays
        // owned by the loader.
        this.sAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Dropping the cursor keeps the adapter off data the loader is about to release.
        this.sAdapter.swapCursor(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void getReport() {
        ReportSyncTask reportSyncTask = this.synchTask;
        // Only one fetch runs at a time. A tap while the task is pending or running starts nothing
        // new.
        if (reportSyncTask == null || reportSyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            this.synchTask = new ReportSyncTask();
            this.synchTask.execute(this.selectAlert);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        Intent intent = new Intent(this, NewHomeActivity.class);
        // 4 is KeyEvent.KEYCODE_BACK. A repeat count of 0 acts only on the first press, not on
        // auto-repeats while the key is held. Other keys return false.
        if (keyCode == 4 && event.getRepeatCount() == 0) {
            // -1 is Activity.RESULT_OK.
            setResult(-1, intent);
            startActivity(new Intent(this, NewHomeActivity.class));
            Uri CONTENT_URI = HpContract.BASE_CONTENT_URI.buildUpon().appendPath("detail_report").build();
            // The detail_report rows are cleared on leaving, so the next visit starts empty.
            getContentResolver().delete(CONTENT_URI, null, null);
            finish();
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
