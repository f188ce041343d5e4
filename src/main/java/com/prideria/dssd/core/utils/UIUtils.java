/*
 * Two small UI helpers: one reads the theme's action bar height, the other shows a long toast.
 */
package com.prideria.dssd.core.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.widget.Toast;

public class UIUtils {

    /** The theme's action bar height in pixels. */
    public static int calculateActionBarSize(Context context) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                new int[]{android.support.v7.appcompat.R.attr.actionBarSize});
        // Gives 0 if the theme does not define the attribute; the TypedArray is recycled
        // afterwards, as its contract requires.
        int size = a.getDimensionPixelSize(0, 0);
        a.recycle();
        return size;
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
