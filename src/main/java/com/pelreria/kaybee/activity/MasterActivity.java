/*
 * Hosts a five-tab screen: a pager holds news, shop, scan, agent and setting fragments, and a
 * radio group below it picks the tab. onCreate builds a loading dialog and starts a country-list
 * load from a bundled plist when CountryManager holds none. It then binds views, sets the pager
 * adapter and picks the starting tab from the "page" extra, in that order because each step uses
 * what the one before set up. The views, the adapter and menuIndex are static, so the static
 * setBadge can show or clear the news and shop badges and refresh the visible list. Clearing a
 * badge cancels the pending system notifications and posts a read notice to the server in the
 * background.
 */
package com.pelreria.kaybee.activity;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.readystatesoftware.viewbadger.BadgeView;
import com.squareup.okhttp.Response;
import com.pelreria.kaybee.R;
import com.pelreria.kaybee.exception.InternetConnectionException;
import com.pelreria.kaybee.fragment.AgentFragment;
import com.pelreria.kaybee.fragment.NewsListFragment;
import com.pelreria.kaybee.fragment.ScanFragmentMain;
import com.pelreria.kaybee.fragment.SettingFragment;
import com.pelreria.kaybee.fragment.ShopListFragment;
import com.pelreria.kaybee.manager.Contextor;
import com.pelreria.kaybee.manager.CountryManager;
import com.pelreria.kaybee.manager.HTTPManager;
import com.pelreria.kaybee.manager.NewsManager;
import com.pelreria.kaybee.manager.ReviewManager;
import com.pelreria.kaybee.manager.ServiceEndPoint;
import com.pelreria.kaybee.manager.SettingManager;
import com.pelreria.kaybee.model.Country;
import com.pelreria.kaybee.model.RegisterReqBody;
import com.pelreria.kaybee.model.ResultDto;
import com.pelreria.kaybee.utility.ParsePlist;
import com.pelreria.kaybee.utility.Utilities;
import com.pelreria.kaybee.view.NonSwipeableViewPager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MasterActivity extends AppCompatActivity {

    /**
     * Index of the tab on screen, 0 for news through 4 for settings. It is set on each tab change
     * and in onResume, and set to -4 in onPause. setBadge reads it to decide whether the news or
     * shop fragment needs refreshing.
     */
    public static int menuIndex;
    private String DEVICE_TOKEN = "deviceToken";

    /**
     * Spinner dialog shown while DownloadDataTask reads the countries; it is not cancelable, so
     * the user waits until onPostExecute dismisses it.
     */
    public ProgressDialog mLoading;
    /**
     * Static so setBadge, which has no instance, can look up the live news and shop fragments
     * through it.
     */
    private static MyPageAdapter pageAdapter;
    private String page;

    /**
     * These views are static for the static setShowHideMenuMain and setBadge; they hold the views
     * the latest onCreate bound.
     */
    private static RelativeLayout rootMenu;
    private NonSwipeableViewPager viewPager;
    private static RadioGroup menuRadioGroup;
    private static RadioButton menuNewsRadioButton;
    private static RadioButton menuShopRadioButton;

    private TextView tvNews;
    private TextView tvShop;
    private TextView tvQr;
    private TextView tvAgent;
    private TextView tvMore;
    private static TextView badge_news;
    private static TextView badge_shop;
    private static BadgeView badgeNews;
    private static BadgeView badgeShop;

    /**
     * View.GONE hides the menu at once; any other value, INVISIBLE included, shows it after a 100
     * ms delay posted on the menu view. A GONE call made inside those 100 ms does not cancel the
     * pending show, so the menu still appears.
     */
    public static void setShowHideMenuMain(int viewIs){
        if (viewIs == View.GONE) {
            rootMenu.setVisibility(View.GONE);
        } else {
            rootMenu.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rootMenu.setVisibility(View.VISIBLE);
                }
            }, 100);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master);

        // May be null; getFragments passes it to both list fragments and setMenuSelection turns it
        // into the starting tab.
        page = getIntent().getStringExtra("page");

        mLoading = new ProgressDialog(this, R.style.DialogCustom);
        mLoading.setMessage(getString(R.string.loading));
        mLoading.setIndeterminate(true);
        mLoading.setCancelable(false);
        mLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // The load runs only while CountryManager holds no country, so once a list is stored,
        // later onCreate calls skip the plist read and the dialog.
        if (CountryManager.getInstance().getDao().size() < 1){
            new DownloadDataTask().execute();
        }

        //bind variable
        initInstances();

        // Needs viewPager from initInstances; setMenuSelection below needs the adapter this
        // creates.
        setPagerAdapter();

        setMenuSelection();
    }

    private void initInstances() {
        rootMenu = (RelativeLayout) findViewById(R.id.root_menu);
        viewPager = (NonSwipeableViewPager) findViewById(R.id.fragment_container);
        menuRadioGroup = (RadioGroup) findViewById(R.id.menuRadioGroup);
        menuNewsRadioButton = (RadioButton) menuRadioGroup.findViewById(R.id.menuNewsRadioButton);
        menuShopRadioButton = (RadioButton) menuRadioGroup.findViewById(R.id.menuShopRadioButton);
        tvNews = (TextView) findViewById(R.id.tv_news);
        tvShop = (TextView) findViewById(R.id.tv_shop);
        tvQr = (TextView) findViewById(R.id.tv_qr);
        tvAgent = (TextView) findViewById(R.id.tv_agent);
        tvMore = (TextView) findViewById(R.id.tv_more);
        badge_news = (TextView) findViewById(R.id.badge_news);
        badge_shop = (TextView) findViewById(R.id.badge_shop);
        // Each BadgeView is built on the application context from Contextor and attached to its
        // placeholder text view.
        badgeNews = new BadgeView(Contextor.getInstance().getContext(), badge_news);
        badgeShop = new BadgeView(Contextor.getInstance().getContext(), badge_shop);
    }

    private void setPagerAdapter() {
        List<Fragment> fragments = getFragments();
        pageAdapter = new MasterActivity.MyPageAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pageAdapter);
        // A limit of five keeps all five pages instantiated, so registeredFragments keeps entries
        // for positions 0, 1 and 3 that setBadge, the tab listener and reloadAgent read.
        viewPager.setOffscreenPageLimit(fragments.size());
    }

    /**
     * List order is the tab order: news 0, shop 1, scan 2, agent 3, settings 4. menuIndex, the
     * label list in the tab listener and every getRegisteredFragment index depend on it.
     */
    private List<Fragment> getFragments(){
        List<Fragment> fList = new ArrayList<Fragment>();
        fList.add(NewsListFragment.newInstance(page));
        fList.add(ShopListFragment.newInstance(page));
        fList.add(ScanFragmentMain.newInstance());
        fList.add(AgentFragment.newInstance());
        fList.add(SettingFragment.newInstance());
        return fList;
    }

    public void setMenuSelection(){
        // Starts from the news tab with its label highlighted; only the shop case below changes
        // this state.
        menuNewsRadioButton.setChecked(true);
        viewPager.setCurrentItem(0);
        menuIndex =0;
        tvNews.setTextColor(ContextCompat.getColor(this, R.color.text_selected));

        // A missing or non-numeric "page" extra is treated as 0 and falls to the default, the news
        // tab.
        if(page == null) page = "0";
        int id = 0;
        try {
            id = Integer.parseInt(page);
        } catch (NumberFormatException e) {}
        // Page 2 opens the shop tab, with its index and selected label. Page 1 and any other value
        // open news, the state the earlier lines set.
        switch (id){
            case 1:
                menuNewsRadioButton.setChecked(true);
                viewPager.setCurrentItem(0);
                break;
            case 2:
                menuShopRadioButton.setChecked(true);
                viewPager.setCurrentItem(1);
                menuIndex = 1;
                tvNews.setTextColor(ContextCompat.getColor(this, R.color.text_unselected));
                tvShop.setTextColor(ContextCompat.getColor(this, R.color.text_selected));
                break;
            default:
                menuNewsRadioButton.setChecked(true);
                viewPager.setCurrentItem(0);
                break;
        }

        // The listener is attached after the initial checks above, so those checks do not fire it;
        // that is why the starting index and label colours are set by hand.
        menuRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The index is the checked button's position among the group's children, so the
                // buttons must sit in the group in fragment order with no other child views
                // between them. Example: checking the third child gives 2 and shows the scan page.
                menuIndex = menuRadioGroup.indexOfChild(findViewById(checkedId));
                viewPager.setCurrentItem(menuIndex);
                // Labels in tab order, so position i is highlighted exactly when it equals
                // menuIndex.
                ArrayList<TextView> textViews = new ArrayList<TextView>();
                textViews.add(tvNews);
                textViews.add(tvShop);
                textViews.add(tvQr);
                textViews.add(tvAgent);
                textViews.add(tvMore);

                for (int i = 0; i < textViews.size(); i++) {
                    TextView tv = textViews.get(i);
                    if (menuIndex == i) {
                        tv.setTextColor(ContextCompat.getColor(MasterActivity.this, R.color.text_selected));
                    }else{
                        tv.setTextColor(ContextCompat.getColor(MasterActivity.this, R.color.text_unselected));
                    }
                }

                // When the news or shop tab is opened while it has pending notifications, that
                // fragment's onResume is called directly so its list reloads.
                if (menuIndex == 0 && NewsManager.getInstance().getPendingNotiList().size() > 0) {
                    NewsListFragment nf = (NewsListFragment) pageAdapter.getRegisteredFragment(0);
                    nf.onResume();
                }else if (menuIndex == 1 && ReviewManager.getInstance().getPendingNotiList().size() > 0){
                    ShopListFragment sf = (ShopListFragment) pageAdapter.getRegisteredFragment(1);
                    sf.onResume();
                }
            }
        });
    }

    /**
     * Refreshes the agent page, position 3, by calling its onResume directly.
     */
    public void reloadAgent(){
        pageAdapter.getRegisteredFragment(3).onResume();
    }

    /**
     * which 1 is news and 2 is shop; any other value does nothing. Clearing cancels pending
     * notifications, empties the pending list, hides the badge and sends a read notice; showing
     * refreshes the list if its tab is on screen. Example: setBadge(2, false) with pending ids 5
     * and 9 and notifications on cancels 5 and 9, clears ReviewManager's list, hides the shop
     * badge and starts NotificationRead.
     */
    public static void setBadge(int which, boolean isVisible) {
        // With notifications switched off, no system notification is cancelled, but the pending
        // list is still cleared.
        boolean isNotiOn = SettingManager.getInstance().getNotification();
        switch (which) {
            case 1:
                // Nothing happens before onCreate has created the badge.
                if (badgeNews != null) {
                    badgeNews.setText("N");
                    if (!isVisible) {
                        if (isNotiOn) {
                            for (int id : NewsManager.getInstance().getPendingNotiList()) {
                                cancelNotification(id);
                            }
                        }
                        NewsManager.getInstance().clearPendingNoti();
                        badgeNews.hide();
                        new NotificationRead().execute();
                    } else {
                        badgeNews.show();
                        // Only the news tab on screen is refreshed; while paused menuIndex is -4,
                        // so this is skipped.
                        if (menuIndex == 0) {
                            NewsListFragment nf = (NewsListFragment) pageAdapter.getRegisteredFragment(0);
                            nf.onResume();
                        }
                    }
                }
                break;
            case 2:
                if (badgeShop != null){
                    badgeShop.setText("N");
                    if (!isVisible) {
                        if (isNotiOn) {
                            for (int id : ReviewManager.getInstance().getPendingNotiList()) {
                                cancelNotification(id);
                            }
                        }
                        ReviewManager.getInstance().clearPendingNoti();
                        badgeShop.hide();
                        new NotificationRead().execute();
                    } else {
                        badgeShop.show();
                        // Same rule as news, for the shop tab at index 1.
                        if (menuIndex == 1) {
                            ShopListFragment sf = (ShopListFragment) pageAdapter.getRegisteredFragment(1);
                            sf.onResume();
                        }
                    }
                }
                break;
            default:break;
        }
    }


    /**
     * Uses the application context from Contextor, so static code can cancel a notification
     * without an activity.
     */
    public static void cancelNotification(int notifyId) {
        Context ctx = Contextor.getInstance().getContext();
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(notifyId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused, menuIndex is set to a value that matches no tab, so a setBadge call that
        // arrives in the background never refreshes a fragment through the menuIndex 0 or 1
        // checks. onResume sets it back to the tab this screen shows.
        menuIndex = -4;
    }

    @Override
    protected void onResume() {
        super.onResume();
        menuIndex = viewPager.getCurrentItem();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consumes the back key, so pressing back does not leave this screen; every other key
            // goes to the default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * registeredFragments maps each position to the fragment live in the pager, added in
     * instantiateItem and removed in destroyItem; getRegisteredFragment gives null for a position
     * not currently instantiated.
     */
    private class MyPageAdapter extends FragmentStatePagerAdapter {
        SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
        private List<Fragment> fragments;

        public MyPageAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance from getFragments; the base class asks for it when it
            // has no fragment for the position.
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            // Fixed at 5 to match the five fragments getFragments adds; both must change together,
            // or getItem reads past the list.
            return 5;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Records the fragment the base class actually returns, which can differ from the list
            // entry when it is restored, so lookups reach the live instance.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        public Fragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }
    }

    /**
     * Reads the CountryCode.plist asset, parses it into countries and stores them in
     * CountryManager, with the loading dialog shown before and dismissed after.
     */
    class DownloadDataTask extends AsyncTask<String, Void, Boolean> {
        private Exception exception;
        private Gson gson;
        private String errMsg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!mLoading.isShowing()) {
                mLoading.show();
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Lines are appended without their line breaks, so the parser gets the whole plist as
            // one string.
            StringBuffer sb = new StringBuffer();
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(
                        new InputStreamReader(getAssets().open("CountryCode.plist")));

                // do reading, usually loop until end of file reading
                String temp;
                while ((temp = reader.readLine()) != null) {
                    sb.append(temp);
                }
            } catch (IOException e) {
                // After a read error, the text gathered so far is still parsed below.
                e.printStackTrace();
            } finally {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            //parse to get all country
            ParsePlist pp = new ParsePlist();
            List<Country> plist = pp.parsePlist(sb.toString());
            // Replaces CountryManager's list; onCreate checks its size to decide whether to load
            // again.
            CountryManager.getInstance().setDao(plist);

            // The result is always null; onPostExecute uses it only to close the dialog.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean data) {
            super.onPostExecute(data);

            if (mLoading.isShowing()) {
                mLoading.dismiss();
            }
        }

    }

    /**
     * Static, so the task holds no activity reference and works from the static setBadge. It posts
     * the stored device token to the notification-read endpoint, parses the reply as a ResultDto
     * of Boolean and logs the outcome.
     */
    private static class NotificationRead extends AsyncTask<String, Void, ResultDto<Boolean>> {
        private Exception exception;
        private Gson gson;
        private Context context;
        private SharedPreferences prefs;
        private String DEVICE_TOKEN = "deviceToken";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            context = Contextor.getInstance().getContext();
            // Dates in the reply are parsed with this pattern; other fields use Gson defaults.
            gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            // Preferences come from the file named by the shared_application string, where the
            // device token is stored.
            prefs = context.getSharedPreferences(context.getString(R.string.shared_application), Context.MODE_PRIVATE);
        }

        @Override
        protected ResultDto<Boolean> doInBackground(String... params) {
            // Offline, the task sets exception and returns null; onPostExecute then shows the
            // no-internet alert.
            if (!Utilities.isConnectedInternet(context)) {
                exception = new InternetConnectionException();
                return null;
            }
            try {
                // Falls back to an empty token when none is stored, and the request is still sent.
                String deviceToken = prefs.getString(DEVICE_TOKEN, "");
                Response response = HTTPManager.getInstance().postData(ServiceEndPoint.NOTIFICATION_READ, new RegisterReqBody(deviceToken));

                // Only a successful reply is parsed. Otherwise its body is closed and null is
                // returned, as for an IOException, so onPostExecute does nothing.
                if (response.isSuccessful()) {
                    Type boundType = new TypeToken<ResultDto<Boolean>>() {
                    }.getType();
                    return gson.fromJson(response.body().string(), boundType);
                } else {
                    response.body().close();
                }
            } catch (IOException e) {
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(ResultDto<Boolean> data) {
            super.onPostExecute(data);

            if (exception != null) {
                Utilities.Alert(context, context.getString(R.string.warning), context.getString(R.string.no_internet_connection));
            } else {
                if (data != null) {
                    String messageCode = data.getMessageCode();
                    // Success needs both the code "200" and a true result; anything else is logged
                    // with its code.
                    if (messageCode.equals("200") && data.getResult()) {
                        Log.e("send noti read", "success");
                    } else {
                        Log.e("send noti read", "fail " +messageCode);
                    }
                    // The launcher badge count is cleared whenever a parsed reply came back,
                    // whether it reported success or not.
                    ShortcutBadger.removeCount(context);
                }
            }
        }
    }
}
