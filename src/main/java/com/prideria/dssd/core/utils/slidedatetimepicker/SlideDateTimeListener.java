package com.prideria.dssd.core.utils.slidedatetimepicker;

import java.util.Date;

/** Told the date and time the user set, or that the picker was cancelled. */
public abstract class SlideDateTimeListener {

    public abstract void onDateTimeSet(Date date);

    public void onDateTimeCancel() {
    }
}
