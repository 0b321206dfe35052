package com.pelreria.kaybee.manager;

import android.content.Context;

/**
 * Holds the application context for code that runs without an activity; the Application class
 * calls init once at start-up.
 */
public class Contextor {

    private static Contextor instance;

    public static Contextor getInstance() {
        if (instance == null)
            instance = new Contextor();
        return instance;
    }

    private Context mContext;

    private Contextor() {
    }

    /**
     * Given the application context, so holding it for the life of the process keeps no activity
     * alive. getContext returns null until this runs.
     */
    public void init(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
