/*
 * Checks the rows of the More tab. Each row opens a SettingdetailFragment in root_setting_, and
 * the toolbar's Up arrow pops it again, leaving an empty back stack. open() taps a row and returns
 * that fragment's view. up() clicks the navigation button taken from Toolbar's mNavButtonView
 * field through NewsJobTest.field. asset() reads an asset file whole, so a page's text can be
 * compared with it. The one test sets a profile on SettingManager before building the activity,
 * then goes through the about frame with its Facebook and LINE buttons, the three text pages and
 * the profile row.
 */
package com.pelreria.kaybee;

import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioButton;

import com.google.gson.Gson;
import com.pelreria.kaybee.activity.MasterActivity;
import com.pelreria.kaybee.fragment.SettingdetailFragment;
import com.pelreria.kaybee.manager.SettingManager;
import com.pelreria.kaybee.model.ProfileMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Scanner;

import static com.pelreria.kaybee.NewsJobTest.field;
import static com.pelreria.kaybee.NewsJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingJobTest {
    private MasterActivity master;

    @Before
    public void setUp() throws Exception {
        Harness.setUp();
        Harness.grantRuntime();
    }

    @After
    public void tearDown() {
        Harness.tearDown();
    }

    /** Taps a row of the More tab and returns the screen it opens. */
    private View open(int row) {
        master.findViewById(row).performClick();
        Harness.settle();
        // Looked up in root_setting_, so the instanceof check fails if the row opened anything
        // else there.
        Fragment detail = master.getSupportFragmentManager().findFragmentById(R.id.root_setting_);
        assertTrue(detail instanceof SettingdetailFragment);
        return detail.getView();
    }

    /** Presses the toolbar's Up arrow of the screen shown. */
    private void up(View screen) throws Exception {
        Toolbar toolbar = (Toolbar) screen.findViewById(R.id.toolbar);
        ((View) field(toolbar, Toolbar.class, "mNavButtonView")).performClick();
        Harness.settle();
        // Zero back stack entries means the detail screen was popped, leaving the More list.
        assertEquals(0, master.getSupportFragmentManager().getBackStackEntryCount());
    }

    private String asset(String name) throws Exception {
        InputStream in = master.getAssets().open(name);
        // The \A delimiter matches only at the start of input, so next() returns the whole file as
        // one string; an empty file would make next() throw NoSuchElementException.
        String s = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return s;
    }

    @Test
    public void moreRowsOpenAboutTextsAndProfileAndUpGoesBack() throws Exception {
        // Gson reads this lenient JSON with unquoted names and single quotes. The facebook and
        // line values are the ones the two buttons below turn into links.
        SettingManager.getInstance().setDao(new Gson().fromJson("{firstName:'Kanya',lastName:'Boonmee',"
                + "facebook:'kaybee.shop',line:'kaybee'}", ProfileMapper.class));
        master = MasterJobTest.master(null);
        ((RadioButton) master.findViewById(R.id.menuMoreRadioButton)).performClick();
        Harness.settle();

        View about = open(R.id.about_layout);
        assertEquals(View.VISIBLE, about.findViewById(R.id.frame_about).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.frame_privacy).getVisibility());
        about.findViewById(R.id.btn_fb).performClick();
        assertEquals(Uri.parse("https://www.facebook.com/kaybee.shop"),
                shadowOf(master).getNextStartedActivity().getData());
        about.findViewById(R.id.btn_line).performClick();
        // Without the LINE package installed, the button starts no activity.
        assertNull(shadowOf(master).getNextStartedActivity());
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        // Once the package is installed in the shadow package manager, the same button opens a
        // link built from the line value.
        shadowOf(master.getPackageManager()).installPackage(line);
        about.findViewById(R.id.btn_line).performClick();
        assertEquals(Uri.parse("http://line.me/ti/p/~kaybee"), shadowOf(master).getNextStartedActivity().getData());
        up(about);

        // Rows and asset file name strings are paired by index, so both arrays must keep the same
        // order and length.
        int[] rows = {R.id.privacy_layout, R.id.term_layout, R.id.cookie_layout};
        int[] files = {R.string.privacy_file_name, R.string.term_of_use_file_name, R.string.cookie_file_name};
        for (int i = 0; i < rows.length; i++) {
            View page = open(rows[i]);
            assertEquals(View.GONE, page.findViewById(R.id.frame_about).getVisibility());
            assertEquals(View.VISIBLE, page.findViewById(R.id.frame_privacy).getVisibility());
            assertEquals(asset(master.getString(files[i])), text(page, R.id.tv_privacy));
            up(page);
        }

        // The profile row opens a detail screen with both text frames hidden.
        View profile = open(R.id.profile_layout);
        assertEquals(View.GONE, profile.findViewById(R.id.frame_about).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.frame_privacy).getVisibility());
        up(profile);
    }
}
