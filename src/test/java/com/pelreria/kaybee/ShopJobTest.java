/*
 * Robolectric tests for the Shop tab. They open it from MasterActivity's radio button and tap grid
 * cells to reach ShopDetailFragment, whose price rows are read as text with a "(struck)" mark or
 * "-" when hidden. Other tests cover an empty list, a success reply with no list, leaving the tab
 * during a reload, and ReviewPageAdapter's paging over the list put into the ReviewManager
 * singleton. openShopTab must run before tap, which reads the master field it sets.
 */
package com.pelreria.kaybee;

import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.pelreria.kaybee.activity.MasterActivity;
import com.pelreria.kaybee.adapter.ReviewPageAdapter;
import com.pelreria.kaybee.fragment.ShopDetailFragment;
import com.pelreria.kaybee.manager.ReviewManager;
import com.pelreria.kaybee.model.ReviewMapper;
import com.pelreria.kaybee.view.PagerContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Shop tab's grid and detail, and ReviewPageAdapter's pages. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobTest {
    /**
     * Set by openShopTab; tap reads its fragment manager, so tap fails with a null master if
     * openShopTab was not called first.
     */
    private MasterActivity master;

    @Before
    public void setUp() throws Exception {
        // Each test runs between its own Harness.setUp and Harness.tearDown, so server data
        // changed by one test does not carry into the next.
        Harness.setUp();
    }

    @After
    public void tearDown() {
        Harness.tearDown();
    }

    private View openShopTab() {
        master = MasterJobTest.master(null);
        master.findViewById(R.id.menuShopRadioButton).performClick();
        // The layout is read only after Harness.settle, so the grid is checked once the work
        // started by the click has had its turn.
        Harness.settle();
        return master.findViewById(R.id.shop_root_layout);
    }

    /** Taps the grid cell of the given review and returns the detail screen it opens. */
    private View tap(GridView grid, int position) {
        // Asks the adapter for a new cell view instead of a child shown in the grid, then clicks
        // its review_layout, which carries the click that opens the detail.
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.review_layout).performClick();
        Harness.settle();
        // The detail takes over the shop_root_layout container, so the fragment found there must
        // now be a ShopDetailFragment.
        Fragment detail = master.getSupportFragmentManager().findFragmentById(R.id.shop_root_layout);
        assertTrue(detail instanceof ShopDetailFragment);
        return detail.getView();
    }

    private static String price(View v, int id) {
        TextView tv = (TextView) v.findViewById(id);
        // Only the view and its direct parent are checked, so a row hidden through its frame, such
        // as frame_member_price, reads as "-".
        if (tv.getVisibility() != View.VISIBLE || ((View) tv.getParent()).getVisibility() != View.VISIBLE) return "-";
        boolean struck = (tv.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0;
        return tv.getText() + (struck ? " (struck)" : "");
    }

    @Test
    public void gridOpensTheDetailWithItsPrices() {
        View shop = openShopTab();
        GridView grid = (GridView) shop.findViewById(R.id.gridView);
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals(View.GONE, shop.findViewById(R.id.no_data).getVisibility());

        // Leather bag: promo price, member price.
        View d = tap(grid, 0);
        assertEquals("Leather bag", ((TextView) d.findViewById(R.id.tv_title)).getText().toString());
        // The normal price is struck because a normal promo price is shown, while the member promo
        // row reads "-".
        assertEquals("1,290.00 (struck) / 990.00 / 1,090.00 / -", price(d, R.id.tv_normal_price) + " / "
                + price(d, R.id.tv_normal_promo_price) + " / " + price(d, R.id.tv_member_price) + " / "
                + price(d, R.id.tv_member_promo_price));
        assertEquals(2, ((PagerContainer) d.findViewById(R.id.pager_container)).getViewPager().getAdapter().getCount());
        assertEquals(2, ((PagerContainer) d.findViewById(R.id.pager_container2)).getViewPager().getAdapter().getCount());

        // Canvas tote: no promo, no member price (the member row is hidden).
        d = tap(grid, 1);
        assertEquals("Canvas tote", ((TextView) d.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("450.00 / - / -", price(d, R.id.tv_normal_price) + " / "
                + price(d, R.id.tv_normal_promo_price) + " / " + price(d, R.id.tv_member_price));
        // Because this frame is GONE, price reads the member price as "-" in the line above.
        assertEquals(View.GONE, d.findViewById(R.id.frame_member_price).getVisibility());
        assertEquals(1, ((PagerContainer) d.findViewById(R.id.pager_container)).getViewPager().getAdapter().getCount());

        // Silk scarf: the member promo strikes the member price.
        d = tap(grid, 2);
        // Here there is no normal promo, and the member promo of 690.00 strikes the member price
        // of 790.00.
        assertEquals("890.00 / - / 790.00 (struck) / 690.00", price(d, R.id.tv_normal_price) + " / "
                + price(d, R.id.tv_normal_promo_price) + " / " + price(d, R.id.tv_member_price) + " / "
                + price(d, R.id.tv_member_promo_price));
    }

    @Test
    public void emptyReviewListShowsNoData() throws Exception {
        // This must come before openShopTab so the tab loads with an empty "reviews" array in
        // place of the default list.
        Harness.serverData().add("reviews", new JsonArray());

        View shop = openShopTab();
        assertEquals(View.VISIBLE, shop.findViewById(R.id.no_data).getVisibility());
        assertEquals(0, ((GridView) shop.findViewById(R.id.gridView)).getAdapter().getCount());
    }

    @Test
    public void successWithoutAListShowsNoDataAndLeavingDuringAReloadIsSafe() throws Exception {
        // The reply reports success but has no reviews field, and the screen must still fall back
        // to no_data.
        Harness.answer("/api/reviews", 200, "{\"messageCode\":\"200\",\"message\":\"Success\"}");
        ActivityController<MasterActivity> c = MasterJobTest.launch(null);
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.no_data).getVisibility());

        // A shop push message is pending, the user opens the Shop tab, then leaves while it reloads.
        ReviewManager.getInstance().setPendingNoti(1);
        c.get().findViewById(R.id.menuShopRadioButton).performClick();
        // The pending push makes the tab start a reload in the background, and that work is still
        // queued here.
        assertTrue(Harness.hasBackgroundWork());
        c.pause().stop().destroy();
        // The queued reload runs only after the activity is destroyed, and the test passes as long
        // as nothing throws.
        Harness.settle();
    }

    @Test
    public void reviewPageAdapterSplitsTheReviewsIntoPages() {
        ViewPager pager = new ViewPager(Harness.app());
        // With no list set in ReviewManager there are no pages.
        assertEquals(0, new ReviewPageAdapter(4).getCount());

        ReviewManager.getInstance().setDao(reviews(10));
        ReviewPageAdapter adapter = new ReviewPageAdapter(4);
        // With 10 reviews and 4 per page there are 3 pages: 4, 4 and 2 reviews.
        assertEquals(3, adapter.getCount());
        assertEquals("R1,R2,R3,R4", page(adapter, pager, 0));
        assertEquals("R5,R6,R7,R8", page(adapter, pager, 1));
        assertEquals("R9,R10", page(adapter, pager, 2));

        ReviewManager.getInstance().setDao(reviews(8));
        adapter = new ReviewPageAdapter(4);
        // With 8 reviews split 4 by 4 the result is exactly 2 pages, with no empty third page.
        assertEquals(2, adapter.getCount());
        assertEquals("R5,R6,R7,R8", page(adapter, pager, 1));
        adapter = new ReviewPageAdapter(3);
        // With 8 reviews split 3 by 3 there are 3 pages, and the last one holds R7 and R8.
        assertEquals(3, adapter.getCount());
        assertEquals("R7,R8", page(adapter, pager, 2));
    }

    /** The titles in the page's shown slots. */
    private static String page(ReviewPageAdapter adapter, ViewPager pager, int position) {
        View page = (View) adapter.instantiateItem(pager, position);
        // Each pair holds the slot's container, whose visibility shows whether the slot is used,
        // and the TextView with its title.
        int[][] slots = {{R.id.layout1, R.id.tv1}, {R.id.layout2, R.id.tv2}, {R.id.layout3, R.id.tv3},
                {R.id.layout4, R.id.tv4}};
        StringBuilder titles = new StringBuilder();
        for (int[] slot : slots) {
            if (page.findViewById(slot[0]).getVisibility() == View.VISIBLE) {
                titles.append(titles.length() > 0 ? "," : "").append(((TextView) page.findViewById(slot[1])).getText());
            }
        }
        // Each page built by instantiateItem is handed back through destroyItem before the next
        // call on the same pager.
        adapter.destroyItem((ViewGroup) pager, position, page);
        return titles.toString();
    }

    private static List<ReviewMapper> reviews(int n) {
        StringBuilder json = new StringBuilder("[");
        for (int i = 1; i <= n; i++) {
            // Builds, for example, {"reviewId":"1","title":"R1",...} for i = 1, so the titles are
            // R1 to Rn in order.
            json.append(i > 1 ? "," : "").append("{\"reviewId\":\"").append(i).append("\",\"title\":\"R").append(i)
                    .append("\",\"thumbnail\":\"\"}");
        }
        // The anonymous TypeToken subclass keeps the List<ReviewMapper> element type, so Gson
        // creates ReviewMapper objects.
        return new Gson().fromJson(json.append("]").toString(), new TypeToken<List<ReviewMapper>>() {
        }.getType());
    }
}
