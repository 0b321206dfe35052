// Stand-in for Google Play services' com.google.android.gms.iid.InstanceID (not served).
// getToken makes a random token once per sender and scope and keeps it for the install in the
// app's SharedPreferences file "InstanceID".
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private static final String PREFS = "InstanceID";

    private final Context context;

    // A new object each time, bound to the application context; the token itself lives in the
    // preferences, so every instance answers the same.
    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    private InstanceID(Context context) {
        this.context = context;
    }

    /**
     * Answers on the main thread too, unlike Play services, which throws IOException there.
     */
    public String getToken(String authorizedEntity, String scope, Bundle options) throws IOException {
        synchronized (InstanceID.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String key = "token|" + authorizedEntity + "|" + scope;
            String token = prefs.getString(key, null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(key, token).commit();
            }
            return token;
        }
    }
}
