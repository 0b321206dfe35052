// Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging (not served).
// The app only gets an instance and reads INSTANCE_ID_SCOPE; tokens come from iid.InstanceID.
package com.google.android.gms.gcm;

import android.content.Context;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";

    private static GoogleCloudMessaging instance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    private GoogleCloudMessaging() {
    }
}
