/*
 * Covers the news tab of MasterActivity: how the first page of rows is shown, and how scrolling to
 * the end loads further pages until one comes back short or empty. It also covers how a
 * pull-to-refresh returns to page one and how refresh failures stop the spinner. Further tests
 * check NewsListFragment's private merge of a new page into the old list, and the side drawer's
 * profile, links and notification switch. The private scroll and refresh listeners are reached by
 * reflection through field, so the tests fire them as the widgets would. Harness then runs the
 * resulting background fetch and its main-thread delivery.
 */
package com.pelreria.kaybee;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelreria.kaybee.activity.MasterActivity;
import com.pelreria.kaybee.fragment.NewsListFragment;
import com.pelreria.kaybee.manager.NewsManager;
import com.pelreria.kaybee.manager.SettingManager;
import com.pelreria.kaybee.model.NewsItemHolder;
import com.pelreria.kaybee.model.ProfileMapper;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsJobTest {

    @Before
    public void setUp() throws Exception {
        Harness.setUp();
        Harness.grantRuntime();
    }

    @After
    public void tearDown() {
        Harness.tearDown();
    }

    /**
     * Reads a private field declared on class c, which may be a superclass of o's runtime class;
     * NewsDetailJobTest imports this and text too.
     */
    static Object field(Object o, Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Waits for Picasso to put an image into the view: its delivery is batched on a delay. */
    static void awaitImage(ImageView view) throws InterruptedException {
        // Makes up to 100 rounds, each sleeping 20 ms for Picasso's real background thread and
        // then advancing the paused looper 300 ms so a delayed batch gets delivered. That is about
        // two seconds of sleeping at most before the assertion fails.
        for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        assertNotNull(view.getDrawable());
    }

    @Test
    public void firstPageShowsRowsAndOfflineRefreshAlerts() throws Exception {
        MasterActivity master = MasterJobTest.master(null);
        ListView list = (ListView) master.findViewById(R.id.my_list_view);
        // The server's first page holds ten items.
        assertEquals(10, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Agent meetup 24", text(row, R.id.tv_news_title));
        assertEquals("10 Dec 2569", text(row, R.id.tv_last_update));
        // 2569 in the Buddhist era is 2026.
        int days = Days.daysBetween(new LocalDate(2026, 12, 10), LocalDate.now()).getDays();
        // The count label holds the whole days from the item's date to today, and the test expects
        // the suffix " day" whatever the count.
        assertEquals(days + " day", text(row, R.id.tv_date_count));
        // The first row's image is read from the laid-out child, while row 1's profile image is
        // read from the row built above.
        awaitImage((ImageView) list.getChildAt(0).findViewById(R.id.iv_news_image));
        awaitImage((ImageView) row.findViewById(R.id.iv_profile_image));

        // Going offline after the list has loaded: the refresh must show the alert, stop the
        // spinner and keep the ten rows already shown.
        Harness.offline();
        SwipeRefreshLayout swipe = refresh(master);
        Harness.settle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(master.getString(R.string.no_internet_connection), shadowOf(alert).getMessage());
        assertFalse(swipe.isRefreshing());
        assertEquals(10, list.getAdapter().getCount());
    }

    /** Scrolls the list to its last row, as the user does, then lets it come to rest. */
    private static boolean scrollToEnd(MasterActivity master, ListView list, AbsListView.OnScrollListener l) {
        // Selecting the last row and idling the looper lays it out at the bottom. The idle
        // scroll-state call that follows is what the listener answers by asking for the next page.
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The loading dialog is read before settling, because the finished fetch hides it. Its
        // showing at this moment is taken as the sign that a page was asked for.
        boolean asked = master.mLoading.isShowing();
        Harness.settle();
        return asked;
    }

    private static List<String> ids(List<NewsItemHolder> news) {
        List<String> ids = new ArrayList<String>();
        for (NewsItemHolder n : news) ids.add(n.getNewsId());
        return ids;
    }

    @Test
    public void loadMoreAppendsPagesUntilAnEmptyOneAndRefreshGoesBackToPageOne() throws Exception {
        MasterActivity master = MasterJobTest.master(null);
        ListView list = (ListView) master.findViewById(R.id.my_list_view);
        AbsListView.OnScrollListener scroll =
                (AbsListView.OnScrollListener) field(list, AbsListView.class, "mOnScrollListener");
        // Page two adds ten rows, for 20 in all, and index 10 holds id 15. Ids therefore run 25
        // down to 16 on page one and 15 down to 6 on page two, leaving five for page three.
        assertTrue(scrollToEnd(master, list, scroll));
        assertEquals(20, list.getAdapter().getCount());
        assertEquals("15", ids(NewsManager.getInstance().getDao()).get(10));
        // Page three brings only those five rows, so the count becomes 25 and the current page 3.
        assertTrue(scrollToEnd(master, list, scroll));
        assertEquals(25, list.getAdapter().getCount());
        assertEquals(3, NewsManager.getInstance().getCurrentPage());
        // 25 rows are not a whole number of pages: the last page was short, so nothing is asked.
        assertFalse(scrollToEnd(master, list, scroll));
        assertEquals(25, list.getAdapter().getCount());

        // A list of whole pages (30 rows over 3 pages) asks for page 4, which comes back empty:
        // the page count steps back and load-more is marked exhausted, so resting at the end again
        // asks for nothing. (Checked before the list's own relayout, which sees only 25 rows.)
        scroll.onScroll(list, 24, 6, 30);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // runBackground runs only the fetch itself, so the page count and load-more flag checked
        // next are already set before any main-thread work.
        assertTrue(Harness.runBackground());
        assertEquals(3, NewsManager.getInstance().getCurrentPage());
        assertTrue(NewsManager.getInstance().isLoadMore());
        scroll.onScroll(list, 24, 6, 30);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // An empty queue shows that the second rest at the end asked for nothing.
        assertFalse(Harness.hasBackgroundWork());
        Harness.settle();
        assertEquals(25, list.getAdapter().getCount());

        // A refresh shows the swipe spinner instead of the loading dialog, and settling brings the
        // list back to ten rows at page 1.
        SwipeRefreshLayout swipe = refresh(master);
        assertTrue(swipe.isRefreshing());
        assertFalse(master.mLoading.isShowing());
        Harness.settle();
        assertFalse(swipe.isRefreshing());
        assertEquals(10, list.getAdapter().getCount());
        assertEquals(1, NewsManager.getInstance().getCurrentPage());
    }

    @Test
    public void aFetchedPageReachesTheListOnTheMainThreadAndLeavingDuringAFetchIsSafe() throws Exception {
        // launch keeps the controller so the activity can be taken through pause, stop and destroy
        // below.
        ActivityController<MasterActivity> c = MasterJobTest.launch(null);
        ListView list = (ListView) c.get().findViewById(R.id.my_list_view);
        // Row 9 is the last row of the first page, so resting there asks for page two.
        list.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        ((AbsListView.OnScrollListener) field(list, AbsListView.class, "mOnScrollListener"))
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(Harness.runBackground());
        // Only the background half has run, so the adapter must still hold ten rows until the main
        // looper applies the page.
        assertEquals("list changed off the main thread", 10, list.getAdapter().getCount());
        Harness.settle();
        assertEquals(20, list.getAdapter().getCount());

        refresh(c.get());
        // The activity is destroyed while the refresh is still queued, and the settle after it
        // must not throw when the result arrives.
        c.pause().stop().destroy();
        Harness.settle();
    }

    /** Pulls the news list down, as the user asks for a refresh. */
    private static SwipeRefreshLayout refresh(MasterActivity master) throws Exception {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) master.findViewById(R.id.swipeRefreshLayout);
        ((SwipeRefreshLayout.OnRefreshListener) field(swipe, SwipeRefreshLayout.class, "mListener")).onRefresh();
        return swipe;
    }

    @Test
    public void aRefreshTheServerFailsStopsTheSpinner() throws Exception {
        MasterActivity master = MasterJobTest.master(null);
        // answer makes the app's HTTP client reply to /api/news itself, first with a 500 and an
        // empty body.
        Harness.answer("/api/news", 500, "");
        SwipeRefreshLayout swipe = refresh(master);
        Harness.settle();
        assertFalse(swipe.isRefreshing());

        // A broken connection also tells the user.
        Harness.answer("/api/news", 0, null);
        // A null body makes the interceptor throw an IOException, which must end in the
        // no-connection alert with the ten earlier rows kept.
        refresh(master);
        Harness.settle();
        assertFalse(swipe.isRefreshing());
        assertEquals(master.getString(R.string.no_internet_connection),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(10, ((ListView) master.findViewById(R.id.my_list_view)).getAdapter().getCount());
    }

    @Test
    public void mergeDropsOldCopiesOfRepeatedIdsAndAppendsTheNewPage() throws Exception {
        // reArrageList is private, so it is called by reflection on a new fragment that has no
        // view.
        Method merge = NewsListFragment.class.getDeclaredMethod("reArrageList", List.class, List.class);
        merge.setAccessible(true);
        List<NewsItemHolder> fresh = holders("2", "3", "5");
        @SuppressWarnings("unchecked")
        List<NewsItemHolder> merged = (List<NewsItemHolder>) merge.invoke(new NewsListFragment(),
                holders("1", "2", "3", "4"), fresh);
        // Worked case: old 1,2,3,4 and new 2,3,5 give 1,4,2,3,5. Ids 2 and 3 lose their old
        // places, and the new page is appended whole in its own order.
        assertEquals(Arrays.asList("1", "4", "2", "3", "5"), ids(merged));
        // A repeated id keeps the new object, not the old holder with the same id.
        assertSame(fresh.get(0), merged.get(2));
    }

    private static List<NewsItemHolder> holders(String... ids) {
        List<NewsItemHolder> list = new ArrayList<NewsItemHolder>();
        for (String id : ids) {
            NewsItemHolder h = new NewsItemHolder();
            h.setNewsId(id);
            list.add(h);
        }
        return list;
    }

    @Test
    public void drawerShowsProfileLinksAndStoresTheNotificationSwitch() throws Exception {
        // The profile is set before Master opens so the drawer can read it. facebook is left null
        // while the other links are filled, which the icon checks below depend on.
        SettingManager.getInstance().setDao(new Gson().fromJson("{firstName:'Kanya',lastName:'Boonmee',"
                + "position:'Shop owner',thumbnail:'http://localhost:8089/images/profile.png',"
                + "facebook:null,line:'kaybee',twitter:'kaybeeshop',instagram:'kaybee.ig',"
                + "website:'https://www.example.com/'}", ProfileMapper.class));
        MasterActivity master = MasterJobTest.master(null);
        assertEquals("Kanya Boonmee", text(master.getWindow().getDecorView(), R.id.profile_name));
        assertEquals("Shop owner", text(master.getWindow().getDecorView(), R.id.position));
        awaitImage((ImageView) master.findViewById(R.id.profile_images));

        ImageView fb = (ImageView) master.findViewById(R.id.fb);
        // With facebook null, the icon is sidebar_facebook_a and a click starts nothing. Twitter
        // has a handle, so it shows sidebar_twitter and a click opens a link.
        assertEquals(R.mipmap.sidebar_facebook_a, shadowOf(fb.getDrawable()).getCreatedFromResId());
        ImageView twitter = (ImageView) master.findViewById(R.id.twitter);
        assertEquals(R.mipmap.sidebar_twitter, shadowOf(twitter.getDrawable()).getCreatedFromResId());
        fb.performClick();
        assertNull(shadowOf(master).getNextStartedActivity());
        twitter.performClick();
        // The handle kaybeeshop is appended to the twitter address to give the opened URI.
        assertEquals(Uri.parse("https://twitter.com/kaybeeshop"), shadowOf(master).getNextStartedActivity().getData());
        master.findViewById(R.id.website).performClick();
        assertEquals(Uri.parse("https://www.example.com/"), shadowOf(master).getNextStartedActivity().getData());

        SwitchCompat noti = (SwitchCompat) master.findViewById(R.id.noti);
        // The switch starts unchecked, and each click writes its new state to SettingManager.
        assertFalse(noti.isChecked());
        noti.performClick();
        assertTrue(SettingManager.getInstance().getNotification());
        noti.performClick();
        assertFalse(SettingManager.getInstance().getNotification());
    }
}
