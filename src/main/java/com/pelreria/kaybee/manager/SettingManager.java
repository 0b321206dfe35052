package com.pelreria.kaybee.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelreria.kaybee.R;
import com.pelreria.kaybee.model.ProfileMapper;

/**
 * The shop owner's profile (null until loaded) and the user's notification choice. The choice is
 * kept in the app's shared preferences, so the push service reads it without an activity.
 */
public class SettingManager {

    private static final String NOTIFICATION = "notification";

    private static SettingManager instance;

    public static SettingManager getInstance() {
        if (instance == null)
            instance = new SettingManager();
        return instance;
    }

    private ProfileMapper dao;

    private SettingManager() {
    }

    public ProfileMapper getDao() {
        return dao;
    }

    public void setDao(ProfileMapper dao) {
        this.dao = dao;
    }

    private SharedPreferences prefs() {
        Context context = Contextor.getInstance().getContext();
        // The file name comes from a string resource, so any other reader must use the same name
        // to see this value.
        return context.getSharedPreferences(context.getString(R.string.shared_application), Context.MODE_PRIVATE);
    }

    /**
     * Off until the user allows notifications.
     */
    public boolean getNotification() {
        return prefs().getBoolean(NOTIFICATION, false);
    }

    public void setNotification(boolean isOn) {
        // apply writes to disk in the background, and the new value can be read at once in this
        // process.
        prefs().edit().putBoolean(NOTIFICATION, isOn).apply();
    }
}
