/*
 * Stores the application context in Contextor at start-up, before any activity or service runs.
 */
package com.pelreria.kaybee;

import android.app.Application;

import com.pelreria.kaybee.manager.Contextor;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Contextor.getInstance().init(getApplicationContext());
    }
}
