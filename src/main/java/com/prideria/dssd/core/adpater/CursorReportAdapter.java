/*
 * Renders one row of a vehicle report from a database cursor into five text views, choosing which
 * columns go where from the report type saved in shared preferences. newView inflates
 * report_display and caches the five views in a ReportHolder tag. bindView first makes all five
 * visible, then runs one if block per report type, and finally hides the whole row when its
 * starttime is zero. The same adapter can therefore show different reports, but the cursor must
 * carry the columns that the current type reads, such as duration, speed, status or address.
 */
package com.prideria.dssd.core.adpater;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prideria.dssd.core.R;
import com.prideria.dssd.core.preferences.SharedPrefUtil;

public class CursorReportAdapter extends CursorAdapter {
    Context con;
    private String device_id;
    private String device_name;
    ProgressDialog progressDialog;
    Boolean deleted = false;

    /**
     * Passing true sets CursorAdapter's autoRequery flag.
     */
    public CursorReportAdapter(Context context, Cursor c) {
        super(context, c, true);

        con = context;

    }

    /**
     * Holds the five row views; what each one shows depends on the report type, for example row2
     * holds distance, end time or speed.
     */
    public static class ReportHolder {
        TextView row1;
        TextView row2;
        TextView row3;
        TextView row4;
        TextView row5;

    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parentView) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rowView = inflater.inflate(R.layout.report_display, parentView, false);

        final ReportHolder holder = new ReportHolder();

        holder.row1 = (TextView) rowView.findViewById(R.id.row1);
        holder.row2 = (TextView) rowView.findViewById(R.id.row2);
        holder.row3 = (TextView) rowView.findViewById(R.id.row3);
        holder.row4 = (TextView) rowView.findViewById(R.id.row4);
        holder.row5 = (TextView) rowView.findViewById(R.id.row5);


        // bindView reads this tag back, so every row view it receives must come from newView.
        rowView.setTag(holder);
        return rowView;

    }



    @Override
    public void bindView(View view, Context context, final Cursor cursor) {

        final ReportHolder holder = (ReportHolder) view.getTag();
        // A recycled row may have been hidden below
        holder.row1.setVisibility(View.VISIBLE);
        holder.row2.setVisibility(View.VISIBLE);
        holder.row3.setVisibility(View.VISIBLE);
        holder.row4.setVisibility(View.VISIBLE);
        holder.row5.setVisibility(View.VISIBLE);



        // The report type is looked up again in each condition, and the string must match one of
        // these labels exactly, case included, for any text to be set.
        if (SharedPrefUtil.getReportType(context).equals("DISTANCE REPORT")) {

            holder.row1.setText(cursor.getString(cursor.getColumnIndex("starttime")));
            holder.row2.setText(cursor.getString(cursor.getColumnIndex("distance")));
            // INVISIBLE, unlike GONE, keeps row3's space in the layout while showing nothing.
            holder.row3.setVisibility(View.INVISIBLE);
            holder.row4.setText(cursor.getString(cursor.getColumnIndex("address")));
            holder.row5.setText(cursor.getString(cursor.getColumnIndex("endtime")));
        }
        // From here on each type also requires a non-zero starttime. The distance branch above
        // does not, but the final check hides such a row anyway.
        if (SharedPrefUtil.getReportType(context).equals("IDLING REPORT") && !(cursor.getLong(cursor.getColumnIndex("starttime")) == 0)) {

            holder.row1.setText(cursor.getString(cursor.getColumnIndex("starttime")));
            holder.row2.setText(cursor.getString(cursor.getColumnIndex("endtime")));
            holder.row3.setText(cursor.getString(cursor.getColumnIndex("duration")));
            holder.row5.setText(cursor.getString(cursor.getColumnIndex("address")));
        }
        // Like the idling, stoppage and AC branches, this one fills rows 1, 2 and 5, but here row2
        // holds speed rather than end time.
        if (SharedPrefUtil.getReportType(context).equals("OVERSPEED REPORT") && !(cursor.getLong(cursor.getColumnIndex("starttime")) == 0)) {

            holder.row1.setText(cursor.getString(cursor.getColumnIndex("starttime")));
            holder.row2.setText(cursor.getString(cursor.getColumnIndex("speed")));
            holder.row5.setText(cursor.getString(cursor.getColumnIndex("address")));
        }
        if (SharedPrefUtil.getReportType(context).equals("STOPPAGE REPORT") && !(cursor.getLong(cursor.getColumnIndex("starttime")) == 0)) {

            holder.row1.setText(cursor.getString(cursor.getColumnIndex("starttime")));
            holder.row2.setText(cursor.getString(cursor.getColumnIndex("endtime")));
            holder.row3.setText(cursor.getString(cursor.getColumnIndex("duration")));
            holder.row5.setText(cursor.getString(cursor.getColumnIndex("address")));
        }
        if (SharedPrefUtil.getReportType(context).equals("OVERSTOPPAGE REPORT") && !(cursor.getLong(cursor.getColumnIndex("starttime")) == 0)) {

            holder.row1.setText(cursor.getString(cursor.getColumnIndex("starttime")));
            holder.row2.setText(cursor.getString(cursor.getColumnIndex("endtime")));
            holder.row3.setText(cursor.getString(cursor.getColumnIndex("duration")));
            holder.row5.setText(cursor.getString(cursor.getColumnIndex("address")));
        }
        // AC and ignition reports are the only types that fill all five rows, adding status in
        // row4.
        if (SharedPrefUtil.getReportType(context).equals("AC REPORT") && !(cursor.getLong(cursor.getColumnIndex("starttime")) == 0)) {

            holder.row1.setText(cursor.getString(cursor.getColumnIndex("starttime")));
            holder.row2.setText(cursor.getString(cursor.getColumnIndex("endtime")));
            holder.row3.setText(cursor.getString(cursor.getColumnIndex("duration")));
            holder.row4.setText(cursor.getString(cursor.getColumnIndex("status")));
            holder.row5.setText(cursor.getString(cursor.getColumnIndex("address")));
        }
        if (SharedPrefUtil.getReportType(context).equals("FUEL REPORT") && !(cursor.getLong(cursor.getColumnIndex("starttime")) == 0)) {

            holder.row1.setText(cursor.getString(cursor.getColumnIndex("starttime")));
            holder.row2.setText(cursor.getString(cursor.getColumnIndex("speed")));
        }
        if (SharedPrefUtil.getReportType(context).equals("IGNITION REPORT") && !(cursor.getLong(cursor.getColumnIndex("starttime")) == 0)) {

            holder.row1.setText(cursor.getString(cursor.getColumnIndex("starttime")));
            holder.row2.setText(cursor.getString(cursor.getColumnIndex("endtime")));
            holder.row3.setText(cursor.getString(cursor.getColumnIndex("duration")));
            holder.row4.setText(cursor.getString(cursor.getColumnIndex("status")));
            holder.row5.setText(cursor.getString(cursor.getColumnIndex("address")));

        }

        // Rows without a start time are hidden
        if ((cursor.getLong(cursor.getColumnIndex("starttime")) == 0)){

            // GONE removes the views from the layout, so a row whose starttime is zero takes no
            // height. This runs after the type branches, so it overrides any text set above.
            // Example: a distance row with starttime 0 gets its texts and is then hidden.
            holder.row1.setVisibility(View.GONE);
            holder.row2.setVisibility(View.GONE);
            holder.row3.setVisibility(View.GONE);
            holder.row4.setVisibility(View.GONE);
            holder.row5.setVisibility(View.GONE);
        }



    }

}
