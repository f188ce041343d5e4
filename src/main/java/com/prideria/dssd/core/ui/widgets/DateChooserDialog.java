/*
 * Collects a date and then a time. The fragment's dialog is a date picker that opens at
 * mCalendar's current date. Choosing a date stores it in mCalendar and opens a time picker.
 * Choosing a time stores the hour and minute, zeroes the seconds and milliseconds, and passes
 * mCalendar's epoch milliseconds to the listener set through setDateTimeListener.
 */
package com.prideria.dssd.core.ui.widgets;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.text.ParseException;
import java.util.Calendar;

/** Asks a date, then a time, and hands the chosen moment (milliseconds) to its OnDateTimeListener. */
public class DateChooserDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface OnDateTimeListener {
        void onDateTimeChoose(long dateTime) throws ParseException;
    }

    private OnDateTimeListener mListener;
    /**
     * Set to the moment the dialog object is created, and holds the chosen date between the two
     * pickers.
     */
    private final Calendar mCalendar = Calendar.getInstance();

    public void setDateTimeListener(OnDateTimeListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new DatePickerDialog(getActivity(), this, mCalendar.get(Calendar.YEAR),
                mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // month is zero-based, as Calendar expects, so it is stored as given.
        mCalendar.set(year, month, day);
        Context context = getActivity();
        // The time picker is a plain dialog rather than a fragment, and it opens at the time of
        // day mCalendar held before.
        new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                mCalendar.set(Calendar.HOUR_OF_DAY, hour);
                mCalendar.set(Calendar.MINUTE, minute);
                // Seconds and milliseconds are zeroed so the result is an exact minute: choosing
                // 14:30 yields 14:30:00.000 instead of keeping the seconds the calendar was
                // created with.
                mCalendar.set(Calendar.SECOND, 0);
                mCalendar.set(Calendar.MILLISECOND, 0);
                // With no listener set, the choice is dropped; a ParseException from the listener
                // is only printed.
                if (mListener != null) {
                    try {
                        mListener.onDateTimeChoose(mCalendar.getTimeInMillis());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(context)).show();
    }
}
