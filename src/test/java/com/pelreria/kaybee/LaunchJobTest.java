/*
 * Checks what MainActivity does at launch, driven through Harness. With a network, it fills the
 * profile, review, news and agent managers from the backend server. Without one, it shows a
 * warning dialog and stores nothing. Harness.setUp clears every manager singleton before each
 * test, so each count seen comes from this launch alone.
 */
package com.pelreria.kaybee;

import android.app.AlertDialog;

import com.pelreria.kaybee.activity.MainActivity;
import com.pelreria.kaybee.manager.AgentManager;
import com.pelreria.kaybee.manager.NewsManager;
import com.pelreria.kaybee.manager.ReviewManager;
import com.pelreria.kaybee.manager.SettingManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchJobTest {
    @Before
    public void setUp() throws Exception {
        Harness.setUp();
    }

    @After
    public void tearDown() {
        Harness.tearDown();
    }

    @Test
    public void launchLoadsProfileReviewsNewsAndAgents() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Runs any queued background work and main-looper callbacks before the managers are read,
        // so the counts reflect finished loads rather than empty singletons.
        Harness.settle();
        assertNotNull(SettingManager.getInstance().getDao());
        assertEquals(6, ReviewManager.getInstance().getDao().size());
        assertEquals(10, NewsManager.getInstance().getDao().size());
        assertEquals(5, AgentManager.getInstance().getDao().size());
    }

    @Test
    public void offlineLaunchWarnsAndLoadsNothing() {
        // Must come before the activity is built, so that the launch already sees no active
        // network.
        Harness.offline();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Harness.settle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Warning", shadowOf(alert).getTitle().toString());
        assertEquals("No internet connection", shadowOf(alert).getMessage().toString());
        // The profile stays null, while the news and agent lists are empty rather than null, and
        // no device token is written to the app's shared preferences.
        assertNull(SettingManager.getInstance().getDao());
        assertEquals(0, NewsManager.getInstance().getDao().size());
        assertEquals(0, AgentManager.getInstance().getDao().size());
        assertFalse(main.getSharedPreferences(main.getString(R.string.shared_application), 0)
                .contains("deviceToken"));
    }
}
