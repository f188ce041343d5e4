package com.prideria.dssd.core.gcm;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.prideria.dssd.core.preferences.SharedPrefUtil;

import java.io.IOException;

/**
 * Registers the device for push messages on a background thread, keeps the registration id and
 * tells the callback, if any, on the UI thread.
 */
public class GcmHandler {
    public static final String SENDER_ID = "000000000000";

    public interface RegistrationGcm {
        void gcmRegistered(boolean isSuccess, String registrationId);
    }

    private final Activity mActivity;
    private final RegistrationGcm mCallback;

    public GcmHandler(Activity activity) {
        this(activity, null);
    }

    public GcmHandler(Activity activity, RegistrationGcm callback) {
        mActivity = activity;
        mCallback = callback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                register();
            }
        }).start();
    }

    private void register() {
        String id = null;
        try {
            id = GoogleCloudMessaging.getInstance(mActivity.getApplicationContext()).register(SENDER_ID);
            if (!TextUtils.isEmpty(id)) {
                SharedPrefUtil.saveGcmId(mActivity, id);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        final boolean isSuccess = !TextUtils.isEmpty(id);
        final String registrationId = id;
        if (mCallback != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCallback.gcmRegistered(isSuccess, registrationId);
                }
            });
        }
    }
}
