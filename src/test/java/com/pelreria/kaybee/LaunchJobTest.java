package com.pelreria.kaybee;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
        Harness.settle();
        assertNotNull(SettingManager.getInstance().getDao());
        assertEquals(6, ReviewManager.getInstance().getDao().size());
        assertEquals(10, NewsManager.getInstance().getDao().size());
        assertEquals(5, AgentManager.getInstance().getDao().size());
    }
}
