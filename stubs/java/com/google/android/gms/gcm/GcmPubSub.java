// Stand-in for Google Play services' com.google.android.gms.gcm.GcmPubSub (not served).
// subscribe records the topic with its token in the app's SharedPreferences file "GcmPubSub".
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class GcmPubSub {
    private final Context context;

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub(context.getApplicationContext());
    }

    private GcmPubSub(Context context) {
        this.context = context;
    }

    /**
     * Any topic is kept here, unlike Play services, which rejects a topic not starting with
     * /topics/.
     */
    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        context.getSharedPreferences("GcmPubSub", Context.MODE_PRIVATE)
                .edit().putString(topic, registrationToken).apply();
    }
}
