/*
 * Tracks one app-wide progress dialog in a static field. show() first dismisses any dialog still
 * showing, then opens a new one titled with the app name. conceal() dismisses it.
 */
package com.prideria.dssd.core.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.prideria.dssd.core.R;

public class HProgressDialog extends ProgressDialog {

    private static ProgressDialog thisDialog = null;

    public HProgressDialog(Context context) {
        super(context);
    }

    public static ProgressDialog show(Context context, String text) {

        // Hide progress dialogue
        conceal();

        String appName = context.getResources().getString(R.string.app_name);
        thisDialog = ProgressDialog.show(context, appName, text);

        return thisDialog;
    }

    public static void conceal() {
        try {
            if (thisDialog != null) {
                if (thisDialog.isShowing()) {
                    thisDialog.dismiss();
                    // The field is cleared only when the dialog was showing. Any error from
                    // dismiss is swallowed.
                    thisDialog = null;
                }
            }
        } catch (Exception e) {
        }
    }
}
