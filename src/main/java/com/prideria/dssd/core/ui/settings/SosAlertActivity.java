package com.prideria.dssd.core.ui.settings;

import android.support.v7.app.AppCompatActivity;

/** Named by AcAlertActivity's log tag. */
public class SosAlertActivity extends AppCompatActivity {
}
