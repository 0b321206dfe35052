/*
 * Robolectric tests of app start-up. The first run shows a tutorial, a permission rationale, then
 * the app's own two-button dialogs for location and notifications, and it records the answers in
 * shared preferences and SettingManager. Later runs either open Master directly or ask about
 * location first. The shadow LocationManager switches providers on and off and supplies fixes.
 * Helpers find the app's dialog by its title view, press its buttons, and read started activities
 * from the application shadow.
 */
package com.pelreria.kaybee;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.pelreria.kaybee.activity.MainActivity;
import com.pelreria.kaybee.activity.MasterActivity;
import com.pelreria.kaybee.manager.AgentManager;
import com.pelreria.kaybee.manager.SettingManager;
import com.pelreria.kaybee.view.PagerContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstRunJobTest {
    /**
     * Lets tests switch providers, feed location fixes and count the update listeners the app
     * registered.
     */
    private ShadowLocationManager gps;

    @Before
    public void setUp() throws Exception {
        Harness.setUp();
        // Taken after the harness reset, so it wraps this test's instance of the location service.
        gps = shadowOf((LocationManager) Harness.app().getSystemService(Context.LOCATION_SERVICE));
    }

    @After
    public void tearDown() {
        Harness.tearDown();
    }

    /**
     * Robolectric's Geocoder finds no address, so the test that checks the address gives it one.
     */
    @Implements(Geocoder.class)
    public static class OneAddressGeocoder {
        /**
         * Returns one address of three lines. The stored address joins them with spaces, as the
         * assertion on "Siam Bangkok Thailand" shows.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address a = new Address(Locale.getDefault());
            a.setAddressLine(0, "Siam");
            a.setAddressLine(1, "Bangkok");
            a.setAddressLine(2, "Thailand");
            // Wrapped in an ArrayList so the caller gets a list it can modify.
            return new ArrayList<Address>(Arrays.asList(a));
        }
    }

    @Test
    @Config(shadows = OneAddressGeocoder.class)
    public void firstRunTutorialPermissionsLocationNotificationsAndSkip() throws Exception {
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Harness.settle();
        PagerContainer tutorial = (PagerContainer) main.findViewById(R.id.pager_container);
        assertEquals(8, tutorial.getViewPager().getAdapter().getCount());

        // The rationale is taken to be the first dialog shown in this test.
        AlertDialog rationale = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals("You need to grant access to Location, Photo, Camera",
                shadowOf(rationale).getMessage().toString());
        // The permissions must be exactly these three and in this order.
        assertEquals(Arrays.asList("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"), grantAsked(main));

        // Choosing the right-hand button on the location question sets "firstRun" to false.
        press("Allow KayBee to access your location?", R.id.right_btn);
        assertFalse(prefs().getBoolean("firstRun", true));
        press("KayBee would like to send you notifications", R.id.right_btn);
        assertTrue(SettingManager.getInstance().getNotification());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(13.75);
        here.setLongitude(100.5);
        // The fix reaches the listeners the app registered. Idling the main looper runs the posted
        // handling, which stores the location and its geocoded address.
        gps.simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(13.75, AgentManager.getInstance().getCurrentLocation().getLatitude(), 1e-9);
        assertEquals("Siam Bangkok Thailand", AgentManager.getInstance().getCurrentAddress());

        main.findViewById(R.id.skip).performClick();
        assertEquals(MasterActivity.class.getName(), nextStarted().getComponent().getClassName());
        File cache = new File(main.getFilesDir(), "KayBeeCache");
        List<String> want = Arrays.asList("agent1.png", "agent2.png", "agent3.png", "agent4.png", "agent5.png");
        // Waits at most 200 rounds for all five agent images. Each round sleeps 25 ms so the
        // download threads can run, then advances the main looper by 250 ms of its clock.
        for (int i = 0; i < 200 && !cached(cache).containsAll(want); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        // Equality on the sorted names also proves the folder holds no other files.
        assertEquals(want, cached(cache));
        assertTrue(new File(cache, "agent1.png").length() > 0);
    }

    @Test
    public void firstRunWithPermissionsGrantedWaitsForTheClientAndTakesALocationWithoutAddress() {
        // Permissions are granted before launch, so the test presses the location and notification
        // dialogs directly without going through the rationale.
        Harness.grantRuntime();
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Robolectric.buildActivity(MainActivity.class).setup();
        Harness.settle();
        press("Allow KayBee to access your location?", R.id.right_btn);
        press("KayBee would like to send you notifications", R.id.right_btn);

        // The geocoder finds no address here: the location is kept with an empty address.
        gps.simulateLocation(new Location(LocationManager.GPS_PROVIDER));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, AgentManager.getInstance().getCurrentLocation().getLatitude(), 1e-9);
        assertEquals("", AgentManager.getInstance().getCurrentAddress());
    }

    @Test
    public void firstRunWithLocationOffOffersSettingsThenAsksNotifications() {
        // Both providers are off, so location services count as disabled.
        locationOff();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        Harness.settle();
        grantAsked(c.get());
        // The left-hand button of the turn-on dialog opens the system location settings.
        press("Turn on Location Services to allow KayBee to find your location", R.id.left_btn);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());
        // Back from the settings screen, location still off: the first run goes on to notifications.
        c.pause().resume();
        press("KayBee would like to send you notifications", R.id.left_btn);
        assertFalse(SettingManager.getInstance().getNotification());
        assertFalse(prefs().getBoolean("firstRun", true));
        // Null shows that the first run does not open Master on its own after these dialogs.
        assertNull(nextStarted());
    }

    @Test
    public void laterRunsGoThroughInitPermissionToMaster() {
        Harness.grantRuntime();
        // commit() writes the flag synchronously, so the launch that follows already sees a later
        // run.
        prefs().edit().putBoolean("firstRun", false).commit();
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // A location is known: updates start and Master opens without a dialog.
        AgentManager.getInstance().setCurrentLocation(new Location(LocationManager.GPS_PROVIDER), "");
        Robolectric.buildActivity(MainActivity.class).setup();
        Harness.settle();
        assertEquals(MasterActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(appDialog());
        // Exactly one listener on the GPS provider shows that updates have started.
        assertEquals(1, gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());

        // No location yet: the user is asked; Don't Allow still opens Master, without updates.
        AgentManager.getInstance().setCurrentLocation(null, null);
        Robolectric.buildActivity(MainActivity.class).setup();
        Harness.settle();
        // Nothing is started until the location question is answered.
        assertNull(nextStarted());
        press("Allow KayBee to access your location?", R.id.left_btn);
        assertEquals(MasterActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Still one listener after a second launch, so the registration is not doubled.
        assertEquals(1, gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());

        // Location off: the turn-on dialog; Settings keeps it open until the user comes back.
        locationOff();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        Harness.settle();
        Dialog turnOn = press("Turn on Location Services to allow KayBee to find your location", R.id.left_btn);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());
        assertTrue(turnOn.isShowing());
        c.pause().resume();
        // Resuming closes the dialog and opens Master even though location is still off.
        assertFalse(turnOn.isShowing());
        assertEquals(MasterActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** The app's two-button dialog on screen, if any. */
    private static Dialog appDialog() {
        Dialog d = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // Keeps the last showing dialog that has a tv_title view, which separates the app's
            // layout from stock alerts such as the rationale. Returns null when none matches, and
            // press() then throws.
            if (shown.isShowing() && shown.findViewById(R.id.tv_title) != null) d = shown;
        }
        return d;
    }

    /** Checks the title of the app's dialog on screen, then presses one of its buttons. */
    private static Dialog press(String title, int button) {
        Dialog d = appDialog();
        assertEquals(title, ((TextView) d.findViewById(R.id.tv_title)).getText().toString());
        d.findViewById(button).performClick();
        // Idling the main looper runs whatever the click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    /** OK on the rationale dialog, then the user grants what the app asked for. */
    private static List<String> grantAsked(MainActivity main) {
        AlertDialog rationale = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        // Clearing the started activities leaves only those that follow for later calls to
        // nextStarted().
        shadowOf(Harness.app()).clearNextStartedActivities();
        Harness.grantRuntime();
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Calls the result callback directly with request code 124 and every permission granted,
        // in place of the system's permission dialog.
        main.onRequestPermissionsResult(124, asked, granted);
        return Arrays.asList(asked);
    }

    private void locationOff() {
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    }

    private static Intent nextStarted() {
        return shadowOf(Harness.app()).getNextStartedActivity();
    }

    private static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE. The file name comes from a string resource.
        return Harness.app().getSharedPreferences(Harness.app().getString(R.string.shared_application), 0);
    }

    private static List<String> cached(File dir) {
        // list() returns null when the folder does not exist, and this then gives an empty list.
        // Sorting makes the comparison independent of file-system order.
        String[] names = dir.list();
        List<String> list = new ArrayList<String>();
        if (names != null) list.addAll(Arrays.asList(names));
        Collections.sort(list);
        return list;
    }
}
