/*
 * Opens news items from the first news page into NewsDetailFragment and checks what the detail
 * shows and how its parts react. Each test starts from a settled MasterActivity. open taps a row's
 * image, settles, and returns whatever fragment then sits in the news list's root container, while
 * on reads other containers by id. The detail's media pager and indicator pager are checked to
 * follow each other. A video page is checked to load either in place or over the whole list. The
 * share panel is checked both on list rows and on the detail.
 */
package com.pelreria.kaybee;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.pelreria.kaybee.activity.MasterActivity;
import com.pelreria.kaybee.fragment.NewsDetailFragment;
import com.pelreria.kaybee.fragment.VideoFragment;
import com.pelreria.kaybee.fragment.VideoFragments;
import com.pelreria.kaybee.manager.NewsManager;
import com.pelreria.kaybee.view.PagerContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.pelreria.kaybee.NewsJobTest.field;
import static com.pelreria.kaybee.NewsJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailJobTest {
    private MasterActivity master;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Harness.setUp();
        Harness.grantRuntime();
        // Master is opened with no page extra so it shows the news tab, whose list the helpers
        // below act on.
        master = MasterJobTest.master(null);
        list = (ListView) master.findViewById(R.id.my_list_view);
    }

    @After
    public void tearDown() {
        Harness.tearDown();
    }

    /** Taps the image of news row n, as the user opens an item, and returns the detail shown. */
    private Fragment open(int row) {
        // getView with a null convertView builds a fresh row view, so row n can be reached without
        // scrolling the list to it.
        list.getAdapter().getView(row, null, list).findViewById(R.id.img_layout).performClick();
        Harness.settle();
        // The detail takes the list's place in the same container, so it is looked up there rather
        // than under an id of its own.
        return on(R.id.news_list_root_layout);
    }

    private Fragment on(int container) {
        return master.getSupportFragmentManager().findFragmentById(container);
    }

    private static ViewPager pager(View root, int id) {
        return ((PagerContainer) root.findViewById(id)).getViewPager();
    }

    /** The page view a pager shows for an adapter position. */
    private static View page(ViewPager pager, int position) throws Exception {
        // A pager's child order need not follow adapter order. So each child's private
        // LayoutParams position is read by reflection to find the asked page, and a page the pager
        // has not built fails the test.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (field(child.getLayoutParams(), ViewPager.LayoutParams.class, "position").equals(position))
                return child;
        }
        throw new AssertionError("no page " + position);
    }

    @Test
    public void rowImageOpensDetailWithSectionsAndPagersKeptInStep() throws Exception {
        // Row 0 holds an item with no condition or information text, so both frames stay hidden;
        // back then returns to the list before the next open.
        View plain = open(0).getView();
        assertEquals("Kaybee news number 25.", text(plain, R.id.tv_description).trim());
        assertEquals(View.GONE, plain.findViewById(R.id.frame_condition).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.frame_information).getVisibility());
        master.onBackPressed();
        Harness.settle();

        // Row 1 has both extra sections and three media items, which the pager checks below rely
        // on.
        Fragment detail = open(1);
        assertTrue(detail instanceof NewsDetailFragment);
        View v = detail.getView();
        assertEquals("Kaybee news number 24.", text(v, R.id.tv_description).trim());
        assertEquals(View.VISIBLE, v.findViewById(R.id.frame_condition).getVisibility());
        assertEquals("While stocks last.", text(v, R.id.tv_condition).trim());
        assertEquals(View.VISIBLE, v.findViewById(R.id.frame_information).getVisibility());
        assertEquals("Call 02-000-0000 for details.", text(v, R.id.tv_information).trim());

        ViewPager media = pager(v, R.id.pager_container);
        ViewPager indicator = pager(v, R.id.pager_container2);
        assertEquals(3, media.getAdapter().getCount());
        assertEquals(3, indicator.getAdapter().getCount());
        // Clicking page 2 of the indicator moves the media pager there and the indicator follows.
        // The reverse direction is then checked by setting the media pager directly.
        page(indicator, 2).performClick();
        assertEquals(2, media.getCurrentItem());
        assertEquals(2, indicator.getCurrentItem());
        media.setCurrentItem(1);
        // The page change reaches the indicator only once the queued main-looper work runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, indicator.getCurrentItem());
        // NewsManager keeps the media position too, and the indicator page at that position gets
        // the grey background.
        assertEquals(1, NewsManager.getInstance().getCurrentMediaPosition());
        int grey = ContextCompat.getColor(master, R.color.grey);
        assertEquals(grey, ((ColorDrawable) page(indicator, 1).findViewById(R.id.iv_image).getBackground()).getColor());
    }

    @Test
    public void videoItemPlaysInThePageAndOverTheScreen() throws Exception {
        ViewPager media = pager(open(1).getView(), R.id.pager_container);
        // Page 2 of row 1's media is the video item. It is made current and the looper is idled so
        // that its page view exists before it is clicked.
        media.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // A short click puts VideoFragments into the youtube_fragment container inside the detail,
        // with its WebView stretched to the parent's width.
        page(media, 2).performClick();
        Harness.settle();
        Fragment inPage = on(R.id.youtube_fragment);
        assertTrue(inPage instanceof VideoFragments);
        WebView web = (WebView) inPage.getView();
        assertEquals("https://www.youtube.com/embed/M7lc1UVf-VE", shadowOf(web).getLastLoadedUrl());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, web.getLayoutParams().width);

        // A long click instead replaces the whole detail with VideoFragment at the news list root,
        // loading the same embed URL. The exact class comparison keeps the in-page fragment type
        // from passing here.
        page(media, 2).performLongClick();
        Harness.settle();
        Fragment full = on(R.id.news_list_root_layout);
        assertEquals(VideoFragment.class, full.getClass());
        assertEquals("https://www.youtube.com/embed/M7lc1UVf-VE",
                shadowOf((WebView) full.getView()).getLastLoadedUrl());
        // Back leaves the full-screen video and shows the detail again.
        master.onBackPressed();
        Harness.settle();
        assertTrue(on(R.id.news_list_root_layout) instanceof NewsDetailFragment);
    }

    @Test
    public void resultBeforeAnyShareIsDropped() {
        // As at a detail recreated while the share dialog was up.
        open(1).onActivityResult(0xface, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void shareButtonsTogglePanelAndShareToFacebookAndLine() throws Exception {
        // This phone has no Google advertising-id service for the Facebook SDK to bind to.
        shadowOf(Harness.app()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // The list's share panel sits once in the list root, so the share icon of the row built
        // here toggles that single frame_share view.
        View listRoot = master.findViewById(R.id.news_list_root_layout);
        View panel = listRoot.findViewById(R.id.frame_share);
        View row = list.getAdapter().getView(0, null, list);
        // Three taps show, hide and show the panel again, so the share buttons below are pressed
        // with the panel open.
        row.findViewById(R.id.iv_share).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        row.findViewById(R.id.iv_share).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        row.findViewById(R.id.iv_share).performClick();
        listRoot.findViewById(R.id.iv_share_line).performClick();
        // The first share button starts an ACTION_SEND intent carrying the row's news link. Row 0
        // gives news 25, matching its description in the detail test.
        Intent line = shadowOf(master).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, line.getAction());
        assertEquals("https://www.example.com/news/25", line.getStringExtra(Intent.EXTRA_TEXT));
        // The Facebook button hides the panel and starts the SDK's FacebookActivity. It has to
        // come after the unbindable action is declared at the top of this test.
        listRoot.findViewById(R.id.iv_share_fb).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("com.facebook.FacebookActivity",
                shadowOf(master).getNextStartedActivity().getComponent().getClassName());

        // The detail has its own frame_share panel with the same toggle. Unlike the list check, it
        // is also expected to be hidden after the first share button.
        View detail = open(1).getView();
        View detailPanel = detail.findViewById(R.id.frame_share);
        detail.findViewById(R.id.iv_share).performClick();
        assertEquals(View.VISIBLE, detailPanel.getVisibility());
        detail.findViewById(R.id.iv_share).performClick();
        assertEquals(View.GONE, detailPanel.getVisibility());
        detail.findViewById(R.id.iv_share).performClick();
        detail.findViewById(R.id.iv_share_line).performClick();
        assertEquals(View.GONE, detailPanel.getVisibility());
        assertEquals("https://www.example.com/news/24",
                shadowOf(master).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        // Back and reopen give a fresh detail view, so the Facebook share is tried from a panel in
        // its newly opened state.
        master.onBackPressed();
        detail = open(1).getView();
        detail.findViewById(R.id.iv_share).performClick();
        detail.findViewById(R.id.iv_share_fb).performClick();
        assertEquals(View.GONE, detail.findViewById(R.id.frame_share).getVisibility());
        assertEquals("com.facebook.FacebookActivity",
                shadowOf(master).getNextStartedActivity().getComponent().getClassName());
    }
}
