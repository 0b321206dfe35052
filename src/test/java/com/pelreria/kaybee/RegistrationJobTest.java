/*
 * Checks how the device token reaches the server and shared preferences, first through a launch of
 * MainActivity and then through RegistrationIntentService. setUp fetches the InstanceID token for
 * the project number, which both paths are expected to register and store under "deviceToken".
 * post() sends a RegisterReqBody to an endpoint, and known() tells whether the server has a token
 * registered. Between steps, the tests set server state by hand with UNREGISTER and REGISTER
 * calls, so each assertion shows which calls the app made.
 */
package com.pelreria.kaybee;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.pelreria.kaybee.activity.MainActivity;
import com.pelreria.kaybee.manager.HTTPManager;
import com.pelreria.kaybee.manager.ServiceEndPoint;
import com.pelreria.kaybee.model.RegisterReqBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RegistrationJobTest {
    /**
     * The token this environment hands out; it is compared by value rather than against a fixed
     * string.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        Harness.setUp();
        token = InstanceID.getInstance(Harness.app()).getToken(Harness.app().getString(R.string.gcm_project_number),
                GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
    }

    @After
    public void tearDown() {
        Harness.tearDown();
    }

    @Test
    public void launchRegistersTheTokenAndReplacesAChangedOne() throws Exception {
        // A plain launch with nothing stored must both store and register the fetched token.
        Robolectric.buildActivity(MainActivity.class).setup();
        Harness.settle();
        assertEquals(token, prefs().getString("deviceToken", null));
        assertTrue(known(token));

        // Another token was stored while this launch fetched its own: the old one is unregistered.
        post(ServiceEndPoint.UNREGISTER, token);
        // "old" is registered and the current token is not, so afterwards known() shows that the
        // launch unregistered "old" and registered its own.
        post(ServiceEndPoint.REGISTER, "old");
        launchWhileStoring("old");
        assertEquals(token, prefs().getString("deviceToken", null));
        assertTrue(known(token));
        assertFalse(known("old"));

        // The server does not know the stored token: the app keeps it and registers nothing.
        post(ServiceEndPoint.UNREGISTER, token);
        launchWhileStoring("stale");
        assertEquals("stale", prefs().getString("deviceToken", null));
        // The fetched token was left unregistered, because the launch kept "stale" and registered
        // nothing.
        assertFalse(known(token));
    }

    /**
     * A service run stores and registers the token, sets SENT_TOKEN_TO_SERVER and toasts it. With
     * another token already stored, it first unregisters that one and says so in a toast.
     */
    @Test
    public void registrationServiceRegistersAndReplacesTheStoredToken() throws Exception {
        startService();
        assertEquals(token, prefs().getString("deviceToken", null));
        assertTrue(known(token));
        assertTrue(prefs().getBoolean(RegistrationIntentService.SENT_TOKEN_TO_SERVER, false));
        assertEquals("Register token : " + token, ShadowToast.getTextOfLatestToast());

        post(ServiceEndPoint.UNREGISTER, token);
        post(ServiceEndPoint.REGISTER, "old");
        prefs().edit().putString("deviceToken", "old").commit();
        startService();
        assertTrue(ShadowToast.showedToast("Unregister token : old"));
        assertFalse(known("old"));
        assertTrue(known(token));
        assertEquals(token, prefs().getString("deviceToken", null));

        // An old token the server does not know does not stop the new one.
        post(ServiceEndPoint.UNREGISTER, token);
        // "stale" was never registered on the server, yet the run still ends with the current
        // token registered and stored.
        prefs().edit().putString("deviceToken", "stale").commit();
        startService();
        assertTrue(known(token));
        assertEquals(token, prefs().getString("deviceToken", null));
    }

    /**
     * Removes the stored token and launches, then stores the given one after setup() returns and
     * before settling. Work the launch finishes later therefore finds this value already in place.
     */
    private void launchWhileStoring(String stored) {
        prefs().edit().remove("deviceToken").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        prefs().edit().putString("deviceToken", stored).commit();
        Harness.settle();
    }

    /**
     * handleIntent() runs the service's intent handling on the test thread instead of a worker
     * thread, then settles.
     */
    private static void startService() {
        Robolectric.buildIntentService(RegistrationIntentService.class,
                new Intent(Harness.app(), RegistrationIntentService.class)).create().handleIntent();
        Harness.settle();
    }

    private static SharedPreferences prefs() {
        return Harness.app().getSharedPreferences(Harness.app().getString(R.string.shared_application), 0);
    }

    private static String post(String endpoint, String deviceToken) throws Exception {
        // Returns the whole response body as a string for the caller to inspect.
        return HTTPManager.getInstance().postData(endpoint, new RegisterReqBody(deviceToken)).body().string();
    }

    /** The server answers a notification-read for a registered token only. */
    private static boolean known(String deviceToken) throws Exception {
        // A plain substring test on the response text, so it matches only the exact form
        // "result":true with no space.
        return post(ServiceEndPoint.NOTIFICATION_READ, deviceToken).contains("\"result\":true");
    }
}
