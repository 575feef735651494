package com.qualarix.sitesmanagement.dbmanager;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley RequestQueue that every network call of the app goes through.
 */
public class DbSingleton {
    private static DbSingleton mInstance;
    private final RequestQueue requestQueue;

    private DbSingleton(Context context) {
        // The application context keeps the queue from holding on to an activity.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized DbSingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DbSingleton(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQue(Request<T> request) {
        requestQueue.add(request);
    }
}
