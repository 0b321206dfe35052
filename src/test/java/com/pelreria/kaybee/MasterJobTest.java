/*
 * Drives MasterActivity's bottom menu. The page extra chooses the first tab, each of the five
 * radio buttons moves the ViewPager and MasterActivity.menuIndex, and only the chosen tab's label
 * takes the selected colour. It also checks that the country list held by CountryManager survives
 * into a second Master unchanged. The static master and launch helpers are shared with the news
 * tests, which open Master the same way.
 */
package com.pelreria.kaybee;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelreria.kaybee.activity.MasterActivity;
import com.pelreria.kaybee.manager.CountryManager;
import com.pelreria.kaybee.model.Country;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MasterJobTest {
    /**
     * BUTTONS and LABELS run in parallel: index i in each belongs to pager page i, so the loop can
     * check the clicked button and the label colours by the same index.
     */
    private static final int[] BUTTONS = {R.id.menuNewsRadioButton, R.id.menuShopRadioButton,
            R.id.menuQrRadioButton, R.id.menuAgentRadioButton, R.id.menuMoreRadioButton};
    private static final int[] LABELS = {R.id.tv_news, R.id.tv_shop, R.id.tv_qr, R.id.tv_agent, R.id.tv_more};

    @Before
    public void setUp() throws Exception {
        Harness.setUp();
        Harness.grantRuntime();
    }

    @After
    public void tearDown() {
        Harness.tearDown();
    }

    static MasterActivity master(String page) {
        return launch(page).get();
    }

    /** Master opened and settled, with its controller for a test that leaves it. */
    static ActivityController<MasterActivity> launch(String page) {
        Intent intent = new Intent(Harness.app(), MasterActivity.class);
        // A null page leaves the extra out entirely, which the news tests use to start on the news
        // tab.
        if (page != null) intent.putExtra("page", page);
        ActivityController<MasterActivity> master = Robolectric.buildActivity(MasterActivity.class, intent).setup();
        Harness.settle();
        return master;
    }

    @Test
    public void menuSwitchesTheFiveTabsAndPageExtraPicksTheStartTab() {
        // The extra is one-based: page "2" opens pager item 1, the shop tab, and further down page
        // "1" opens item 0.
        MasterActivity master = master("2");
        ViewPager pager = (ViewPager) master.findViewById(R.id.fragment_container);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertTrue(((RadioButton) master.findViewById(R.id.menuShopRadioButton)).isChecked());

        int selected = ContextCompat.getColor(master, R.color.text_selected);
        int unselected = ContextCompat.getColor(master, R.color.text_unselected);
        // The tabs are visited out of order, so each click moves the pager from a different page
        // instead of just stepping forward.
        for (int i : new int[]{4, 2, 3, 0, 1}) {
            ((RadioButton) master.findViewById(BUTTONS[i])).performClick();
            assertEquals(i, pager.getCurrentItem());
            assertEquals(i, MasterActivity.menuIndex);
            // After each click, all five labels are compared: the one at index i must be in the
            // selected colour and the other four in the unselected one.
            for (int j = 0; j < LABELS.length; j++) {
                assertEquals(j == i ? selected : unselected,
                        ((TextView) master.findViewById(LABELS[j])).getCurrentTextColor());
            }
        }

        // The country list is read from assets once; a later Master reuses it.
        List<Country> countries = CountryManager.getInstance().getDao();
        assertEquals(54, countries.size());
        assertEquals("Thailand", countries.get(0).getName());
        assertEquals("+66", countries.get(0).getCode());
        MasterActivity again = master("1");
        // The check is identity, not equality: the same list object means CountryManager kept the
        // list rather than rebuilding it for the second activity.
        assertTrue("country list read again", countries == CountryManager.getInstance().getDao());
        assertEquals(0, ((ViewPager) again.findViewById(R.id.fragment_container)).getCurrentItem());
        assertTrue(((RadioButton) again.findViewById(R.id.menuNewsRadioButton)).isChecked());
    }
}
