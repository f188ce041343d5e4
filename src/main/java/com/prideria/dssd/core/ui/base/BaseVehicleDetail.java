package com.prideria.dssd.core.ui.base;

import android.os.Bundle;

/** Base of the per-vehicle screens; mDisplayName is the vehicle named by the intent's "name" extra. */
public class BaseVehicleDetail extends SearchActivity {

    protected String mDisplayName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDisplayName = getIntent().getStringExtra("name");
    }
}
