/*
 * Holds one RequestQueue for the process, created on the first getInstance call; every later call
 * returns the same queue, whatever context it passes.
 */
package com.prideria.dssd.core.volleyhook;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/** The app's one Volley request queue. */
public class MySingletonQueue {
    private static MySingletonQueue mInstance;
    private final RequestQueue mRequestQueue;

    private MySingletonQueue(Context context) {
        // Using the application context keeps this long-lived queue from holding on to the
        // caller's activity.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * synchronized, so two threads making the first call cannot build two queues.
     */
    public static synchronized MySingletonQueue getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MySingletonQueue(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }
}
