/*
 * Shows the news list screen: a pull-to-refresh list fed by paged fetches from the news endpoint,
 * a side drawer with the saved profile's social links and a notification switch, and a share panel
 * for the current news item. Each fetch goes through the LoadNews task, which parses the response
 * with Gson, merges or replaces the list held by NewsManager and then tells the adapter to redraw.
 * NewsManager also holds the current page and the load-more flag, which the scroll listener and
 * the task both read and write. Paging is driven by scrolling: reaching the end of a list of whole
 * pages arms a flag, and the next idle scroll state requests the following page. Bus events,
 * delivered only between onStart and onStop, open the detail screen or toggle the share panel.
 */
package com.pelreria.kaybee.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Response;
import com.squareup.otto.Subscribe;
import com.pelreria.kaybee.R;
import com.pelreria.kaybee.activity.MasterActivity;
import com.pelreria.kaybee.adapter.NewsListViewAdapter;
import com.pelreria.kaybee.exception.InternetConnectionException;
import com.pelreria.kaybee.manager.Constants;
import com.pelreria.kaybee.manager.Contextor;
import com.pelreria.kaybee.manager.HTTPManager;
import com.pelreria.kaybee.manager.ImageLoaderManager;
import com.pelreria.kaybee.manager.NewsManager;
import com.pelreria.kaybee.manager.ServiceEndPoint;
import com.pelreria.kaybee.manager.SettingManager;
import com.pelreria.kaybee.manager.bus.MainBus;
import com.pelreria.kaybee.model.NewsItemHolder;
import com.pelreria.kaybee.model.NewsMapper;
import com.pelreria.kaybee.model.ProfileMapper;
import com.pelreria.kaybee.model.SearchResultDto;
import com.pelreria.kaybee.utility.ServiceHelper;
import com.pelreria.kaybee.utility.SocialHelper;
import com.pelreria.kaybee.utility.Utilities;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its fetch and paging state in fields shared by the scroll listener, the refresh listener
 * and LoadNews, while NewsManager holds the list itself together with the stored page and
 * load-more flag.
 */
public class NewsListFragment extends Fragment {
    /**
     * Argument key for the string that onCreate reads into page; the value "1" makes initInstances
     * reload from page 1.
     */
    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    private ActionBarDrawerToggle mActionBarDrawerToggle;
    private View rootView;
    private Toolbar toolBar;
    private ImageView toolBarTitle;
    private ActionBar mainActionBar;
    private DrawerLayout drawerLayout;
    private FrameLayout contentFrame;
    /**
     * Set by onScroll when the last row is visible and the list holds only whole pages; the next
     * idle scroll state reads it, may request the next page, and clears it.
     */
    private boolean isLoading = false;
    private ListView mListView;
    private ImageView shareFb, shareLine, shareTwitter, shareGoogle;
    /**
     * Page number sent to the news endpoint, starting at 1; written by the scroll listener on the
     * UI thread and by LoadNews on its background thread, and copied into NewsManager after each
     * successful response.
     */
    private int currentPage = 1;
    /**
     * Mirror of NewsManager's load-more flag. LoadNews sets it true when a requested page comes
     * back empty, and while it is true an idle scroll requests nothing. It also makes onPreExecute
     * show the swipe spinner instead of the loading dialog.
     */
    private boolean isloadmoreVisible;
    private NewsListViewAdapter mAdapter;
    private boolean isMainPage = true;
    private SwipeRefreshLayout swipLayout;
    /**
     * True from a pull-to-refresh until LoadNews finishes; while it is set, onPreExecute shows the
     * swipe spinner rather than the activity's loading dialog.
     */
    private boolean isRefresh = false;
    private FrameLayout frameShare;
    /**
     * Tracks whether frameShare is shown; busEventShare toggles it, and the Facebook button and
     * any touch on the panel clear it.
     */
    private boolean isShareVisible = false;
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    private TextView tvProfileName, tvProfilePosition;
    private ImageView ivProfile, ivFb, ivLine, ivTwitter, ivIg, ivWebsite;
    private ProfileMapper profile;
    private SwitchCompat notiSwitch;

    /**
     * Stores the message in the fragment arguments, where the framework keeps it across
     * recreation; onCreate reads it back. Bundle(1) only sizes the bundle for its single entry.
     */
    public static NewsListFragment newInstance(String message) {
        NewsListFragment f = new NewsListFragment();
        Bundle bdl = new Bundle(1);
        bdl.putString(EXTRA_MESSAGE, message);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // request to show menu item
        setHasOptionsMenu(true);

        // Replaces the field's initial empty string; getString gives null when no message was
        // stored, and the null check in initInstances allows for that.
        page=getArguments().getString(EXTRA_MESSAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_news_list, container, false);

        // initInstances must run first: the three calls after it use the views and fields it looks
        // up, and it also starts the first fetch.
        initInstances();

        handleShareEvent();

        initToolbar();

        initProfile();
        MasterActivity.setShowHideMenuMain(View.VISIBLE);
        return rootView;
    }

    /**
     * Fills the drawer header from the profile kept by SettingManager. When the profile has a
     * value for a social network, tapping that icon opens the intent SocialHelper builds, and
     * nothing happens if the helper returns null. When the value is missing, the icon gets its
     * alternate image and no click handler. With no profile at all, only the notification switch
     * is wired.
     */
    private void initProfile() {
        profile = SettingManager.getInstance().getDao();

        if (profile != null) {

            tvProfileName.setText(profile.getFirstName() + " " + profile.getLastName());
            tvProfilePosition.setText(profile.getPosition());

            if (profile.getThumbnail() != null)
                ImageLoaderManager.getInstance().loadProfile(profile.getThumbnail(), ivProfile);

            if (profile.getFacebook() != null) {
                ivFb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = SocialHelper.getFBIntent(getActivity(), profile.getFacebook());
                        if (intent != null)
                            startActivity(intent);
                    }
                });
            } else {
                ivFb.setImageResource(R.mipmap.sidebar_facebook_a);
            }

            if (profile.getLine() != null) {
                ivLine.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = SocialHelper.getLineIntent(getActivity(), profile.getLine());
                        if (intent != null)
                            startActivity(intent);
                    }
                });
            } else {
                ivLine.setImageResource(R.mipmap.sidebar_line_a);
            }

            if (profile.getTwitter() != null) {
                ivTwitter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = SocialHelper.getTwitterIntent(getActivity(), profile.getTwitter());
                        if (intent != null)
                            startActivity(intent);
                    }
                });
            } else {
                ivTwitter.setImageResource(R.mipmap.sidebar_twitter_a);
            }

            if (profile.getInstagram() != null) {
                ivIg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = SocialHelper.getInstagramIntent(getActivity(), profile.getInstagram());
                        if (intent != null)
                            startActivity(intent);
                    }
                });
            } else {
                ivIg.setImageResource(R.mipmap.sidebar_instagram_a);
            }

            // A missing website leaves this icon unchanged, unlike the other links, whose icons
            // switch image.
            if (profile.getWebsite() != null) {
                ivWebsite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(profile.getWebsite()));
                        startActivity(i);
                    }
                });
            }
        }
        // The switch's starting state was set in initInstances before this listener existed, so
        // that setChecked does not write the setting back; from here on, each toggle saves the new
        // state.
        notiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingManager.getInstance().setNotification(isChecked);
            }
        });
    }

    /**
     * Wires the share panel: Facebook closes the panel and opens the share dialog, Line shares the
     * current item's public URL through SocialHelper, and any touch on the panel hides it.
     */
    private void handleShareEvent() {

        shareFb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The panel is hidden before the dialog opens, so the next share request from the
                // bus shows it again.
                frameShare.setVisibility(View.GONE);
                isShareVisible = false;
                doShareFacebook();
            }
        });

        shareLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The item shared is whatever NewsManager holds as current when the button is
                // pressed, not one stored with the panel.
                NewsItemHolder item = NewsManager.getInstance().getCurrentNewsItem();
                SocialHelper.doShareLine(getActivity(), item.getPublicUrl());

            }
        });

        frameShare.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isShareVisible)
                    frameShare.setVisibility(View.GONE);
                isShareVisible = false;
                // Returning false leaves the touch unconsumed, so the view's own touch handling
                // still receives it.
                return false;
            }
        });
    }

    /**
     * When true, the next LoadNews fetches page 1 and replaces the whole list instead of merging.
     * It is set by the "1" argument, by pull-to-refresh and by pending notifications, and it is
     * cleared only in the successful-response branch, so a reload that fails is tried again as a
     * reload on the next fetch.
     */
    private boolean isReload = false;

    private void initInstances() {
        // Init Fragment level's variable(s) here
        FrameLayout titleBarFrameLayout = (FrameLayout) rootView.findViewById(R.id.titleBarFrameLayout);
        toolBarTitle = (ImageView) titleBarFrameLayout.findViewById(R.id.toolbar_title);
        toolBar = (Toolbar) titleBarFrameLayout.findViewById(R.id.toolbar);

        drawerLayout = (DrawerLayout) rootView.findViewById(R.id.drawerLayout);

        contentFrame = (FrameLayout) rootView.findViewById(R.id.news_content_container);
        // The toggle is set as the drawer listener so open and close events reach it;
        // onConfigurationChanged also forwards to it.
        mActionBarDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, R.string.open, R.string.close);
        drawerLayout.setDrawerListener(mActionBarDrawerToggle);

        swipLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        mListView = (ListView) rootView.findViewById(R.id.my_list_view);
        // The adapter is given no list here; after NewsManager's list changes, the fragment only
        // calls notifyDataSetChanged on it.
        mAdapter = new NewsListViewAdapter();
        mListView.setAdapter(mAdapter);

        frameShare = (FrameLayout) rootView.findViewById(R.id.frame_share);
        shareFb = (ImageView) rootView.findViewById(R.id.iv_share_fb);
        shareLine = (ImageView) rootView.findViewById(R.id.iv_share_line);
        shareTwitter = (ImageView) rootView.findViewById(R.id.iv_share_twitter);
        shareGoogle = (ImageView) rootView.findViewById(R.id.iv_share_google);

        //profile
        tvProfileName = (TextView) rootView.findViewById(R.id.profile_name);
        tvProfilePosition = (TextView) rootView.findViewById(R.id.position);
        ivProfile = (ImageView) rootView.findViewById(R.id.profile_images);
        ivFb = (ImageView) rootView.findViewById(R.id.fb);
        ivLine = (ImageView) rootView.findViewById(R.id.line);
        ivTwitter = (ImageView) rootView.findViewById(R.id.twitter);
        ivIg = (ImageView) rootView.findViewById(R.id.ig);
        ivWebsite = (ImageView) rootView.findViewById(R.id.website);
        notiSwitch = (SwitchCompat) rootView.findViewById(R.id.noti);
        notiSwitch.setChecked(SettingManager.getInstance().getNotification());


        // Three start cases. The argument "1" forces a reload from page 1. An empty held list
        // triggers a fetch of currentPage, which is 1 on a new fragment. Otherwise the list
        // NewsManager already holds is redrawn without a request.
        if (page != null && page.equals("1")) {
            isReload = true;
            new LoadNews().execute();
        } else if (NewsManager.getInstance().getDao().size() < 1) {
            new LoadNews().execute();
        } else {
            mAdapter.notifyDataSetChanged();
        }
        // Pull-to-refresh sets both flags: isRefresh chooses the spinner, and isReload makes page
        // 1 replace the list.
        swipLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                isReload = true;
                new LoadNews().execute();
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int mLastFirstVisibleItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // Only the idle state is handled, so a page is requested once scrolling stops
                    // rather than on every onScroll call.
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

                        // The flag and page are read again from NewsManager because a finished
                        // LoadNews may have changed them since the last scroll.
                        isloadmoreVisible = NewsManager.getInstance().isLoadMore();
                        currentPage = NewsManager.getInstance().getCurrentPage();
                        // A next page is requested only if onScroll saw the end of a list of whole
                        // pages and the last fetch did not come back empty; isLoading is cleared
                        // either way, so one idle state starts at most one request.
                        if (NewsListFragment.this.isLoading) {
                            if (!isloadmoreVisible) {
                                currentPosition = mListView.getFirstVisiblePosition();
                                // Example: with 20 rows loaded at page 2, currentPage becomes 3
                                // and LoadNews fetches page 3 to merge into the list.
                                currentPage++;
                                new LoadNews().execute();
                            }
                            NewsListFragment.this.isLoading = false;
                        }

                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The row count divided by currentPage equals the page size only when every loaded
                // page was full. Example with a page size of 10: 20 rows at page 2 gives 10, so
                // reaching the end arms isLoading, while 17 rows gives 8 by integer division, so
                // no further page is asked for.
                if (totalItemCount > 0) {
                    if (firstVisibleItem + visibleItemCount == totalItemCount
                            && totalItemCount / currentPage == getResources().getInteger(R.integer.news_page_size)) {
                        NewsListFragment.this.isLoading = true;
                    } else {
                        NewsListFragment.this.isLoading = false;
                        isloadmoreVisible = false;
                    }
                }

                // Any change of the first visible row, up or down, clears the load-more flag,
                // which is then written back to NewsManager below.
                if (mLastFirstVisibleItem < firstVisibleItem) {//UP

                    isloadmoreVisible = false;
                }
                if (mLastFirstVisibleItem > firstVisibleItem) {//DOWN

                    isloadmoreVisible = false;
                }
                mLastFirstVisibleItem = firstVisibleItem;
                NewsManager.getInstance().setIsLoadMore(isloadmoreVisible);
            }
        });
    }


    /**
     * Makes this fragment's toolbar the activity's support action bar and hides the text title so
     * the image in toolBarTitle shows instead; mainActionBar must be set here before
     * onPrepareOptionsMenu uses it.
     */
    private void initToolbar() {
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolBar);
        mainActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mainActionBar.setDisplayShowTitleEnabled(false);
        toolBarTitle.setImageResource(R.mipmap.nav_news_activity);
    }


    /**
     * Builds a link share for NewsManager's current item from its title, detail, image and public
     * URL, and shows it in a Facebook ShareDialog; if the dialog cannot show link content, nothing
     * is displayed.
     */
    private void doShareFacebook() {
        NewsItemHolder item = NewsManager.getInstance().getCurrentNewsItem();
        // The SDK is initialised before the callback manager and dialog are created, since both
        // depend on it.
        FacebookSdk.sdkInitialize(getActivity());
        // The callback manager is created only here; onActivityResult drops a result that comes
        // before any Facebook share.
        callbackManager = CallbackManager.Factory.create();
        // Built with this fragment, so the dialog's result comes back through this fragment's
        // onActivityResult.
        shareDialog = new ShareDialog(this);
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(item.getTitle())
                    .setContentDescription(item.getDetail())
                    .setImageUrl(Uri.parse(item.getNewsImageUrl()))
                    .setContentUrl(Uri.parse(item.getPublicUrl()))

                    .build();

            shareDialog.show(linkContent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /*
    Handle Menu item
     */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /*
    Hide the home-as-up button
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Runs each time the menu is prepared, so the up arrow is switched off on every
        // preparation, not just the first.
        mainActionBar.setDisplayHomeAsUpEnabled(false);
    }

    /*
    handle on select item
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes back through the activity, action_login is consumed without doing anything,
        // and other items fall through to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;
            case R.id.action_login:
                return true;
            default:
                break;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggls
        mActionBarDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * First visible row, recorded just before a next page is requested.
     */
    private int currentPosition;

    //services
    class LoadNews extends AsyncTask<String, Void, SearchResultDto<NewsMapper>> {
        /**
         * An IOException is stored here too, so a failed read shows the same no-connection alert
         * as having no network.
         */
        private Exception exception;
        /**
         * Built in onPreExecute with Constants.IN_DATE_FORMAT so that date fields in the response
         * parse.
         */
        private Gson gson;
        // The list to show, handed to NewsManager on the UI thread, where the list view reads it.
        private SearchResultDto<NewsItemHolder> news;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A plain load shows the activity's modal loading dialog; a refresh or a load with the
            // load-more flag set shows the swipe spinner and dismisses any open dialog instead.
            if (!isloadmoreVisible && !isRefresh) {
                if (!((MasterActivity) getActivity()).mLoading.isShowing())
                    ((MasterActivity) getActivity()).mLoading.show();
            } else {
                if (((MasterActivity) getActivity()).mLoading.isShowing())
                    ((MasterActivity) getActivity()).mLoading.dismiss();
                swipLayout.setRefreshing(true);
            }
            gson = new GsonBuilder().setDateFormat(Constants.IN_DATE_FORMAT).create();
        }

        @Override
        protected SearchResultDto<NewsMapper> doInBackground(String... params) {
            // With no connection, or when the read fails, the exception is recorded and null is
            // returned; onPostExecute sees the exception and shows the alert.
            if (!Utilities.isConnectedInternet(Contextor.getInstance().getContext())) {
                exception = new InternetConnectionException();
            } else {
                try {
                    SearchResultDto<NewsMapper> data;
                    // Reload path: page 1 replaces NewsManager's list. Other path: currentPage is
                    // fetched and merged into the held list.
                    if (isReload) {
                        // This write runs on the background thread and is the value the next
                        // onScroll division uses.
                        currentPage = 1;//reset page to 1;
                        Response response = HTTPManager.getInstance().getData(ServiceEndPoint.GET_NEWS, currentPage, Contextor.getInstance().getContext().getResources().getInteger(R.integer.news_page_size), null);
                        if (response.isSuccessful()) {
                            Type boundType = new TypeToken<SearchResultDto<NewsMapper>>() {
                            }.getType();
                            data = gson.fromJson(response.body().string(), boundType);
                            // Only a "200" message code with results sets news. Otherwise news
                            // stays null and the held list is kept, though the page and load-more
                            // state below are still reset.
                            if (data.getMessageCode().equals("200")) {
                                if (data.getResult() != null && data.getResult().size() > 0) {
                                    news = ServiceHelper.convertSearchNews(data);
                                }
                            }
                            NewsManager.getInstance().setCurrentPage(currentPage);
                            NewsManager.getInstance().setIsLoadMore(false);
                            NewsManager.getInstance().setReqTime(data.getRequestTime());
                            isReload = false;
                            return data;
                        } else {
                            // An unsuccessful status only closes the body and returns null without
                            // an exception, so onPostExecute stops the spinner and dialog and
                            // shows no alert.
                            response.body().close();
                        }

                    } else {
                        Response response = HTTPManager.getInstance().getData(ServiceEndPoint.GET_NEWS, currentPage, Contextor.getInstance().getContext().getResources().getInteger(R.integer.news_page_size), null);
                        if (response.isSuccessful()) {
                            Type boundType = new TypeToken<SearchResultDto<NewsMapper>>() {
                            }.getType();
                            data = gson.fromJson(response.body().string(), boundType);
                            // This path does not check the message code; any non-empty result is
                            // converted and used.
                            if (data.getResult() != null && data.getResult().size() > 0) {
                                List<NewsItemHolder> dao = NewsManager.getInstance().getDao();
                                SearchResultDto<NewsItemHolder> srHolder = ServiceHelper.convertSearchNews(data);
                                // When the held list is empty, the converted page is used as it
                                // is; otherwise the merged copy becomes the new list.
                                if (dao != null && dao.size() >= 1) {
                                    //combile new data and old data
                                    List<NewsItemHolder> new_list = reArrageList(new ArrayList<NewsItemHolder>(dao), srHolder.getResult());
                                    srHolder.setResult(new_list);
                                }
                                news = srHolder;

                            } else {
                                // An empty page steps back to the last page that had rows and sets
                                // load-more, so idle scrolls stop asking. Example: page 3 comes
                                // back empty, so page 2 is stored with load-more true.
                                if (currentPage > 0)
                                    currentPage--;
                                isloadmoreVisible = true;
                            }
                            NewsManager.getInstance().setCurrentPage(currentPage);
                            NewsManager.getInstance().setIsLoadMore(isloadmoreVisible);
                            return data;
                        } else {
                            response.body().close();
                        }
                    }


                } catch (IOException e) {
                    exception = e;
                }


            }
            // Reached on no connection, on an IOException, or on an unsuccessful status.
            return null;
        }

        @Override
        protected void onPostExecute(SearchResultDto<NewsMapper> data) {
            super.onPostExecute(data);
            // The fetched page is stored even when the user has left the screen meanwhile, as the
            // paging state already counts it.
            if (news != null)
                NewsManager.getInstance().setDao(news);
            // The user may have left the screen while the fetch ran; its views and dialog are gone.
            if (getActivity() == null) return;
            if (exception != null) {
                //Alert to user
                if (((MasterActivity) getActivity()).mLoading.isShowing())
                    ((MasterActivity) getActivity()).mLoading.dismiss();
                isRefresh = false;
                swipLayout.setRefreshing(false);
                Utilities.Alert(getActivity(), getString(R.string.warning), getString(R.string.no_internet_connection));
            } else {
                if (data != null) {
                    // The adapter is notified only when the response's message code is "200".
                    if (data.getMessageCode().equals("200")) {
                        mAdapter.notifyDataSetChanged();

                    }
                }
                isRefresh = false;
                swipLayout.setRefreshing(false);
            }
            // Runs after both branches so the loading dialog is closed however the task ended.
            if (((MasterActivity) getActivity()).mLoading.isShowing())
                ((MasterActivity) getActivity()).mLoading.dismiss();
        }
    }

    /*
    message passed in the fragment arguments
     */
    private String page = "";


    /**
     * Called from each onResume, so showing the screen while NewsManager holds pending
     * notifications reloads the list from page 1; with none pending it does nothing. On the first
     * show this can run alongside the fetch started in initInstances.
     */
    private void reloadByNoti() {
        if (NewsManager.getInstance().getPendingNotiList().size() > 0) {
            isReload = true;
            new LoadNews().execute();
            if (MasterActivity.menuIndex == 0) {
                MasterActivity.setBadge(1, false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();//reload if in notification list
        reloadByNoti();

    }


    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so bus events posted while the fragment is stopped are
        // not delivered here.
        MainBus.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        MainBus.getInstance().unregister(this);
    }

    /**
     * Otto routes events by parameter type, so any NewsItemHolder posted on the bus opens the
     * detail screen. The holder is not passed on; NewsDetailFragment gets an empty message. The
     * back stack entry lets Back return to the list.
     */
    @Subscribe
    public void busEventNewsRecieved(NewsItemHolder item) {
        //go to fragment
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.news_list_root_layout, NewsDetailFragment.newInstance(""));
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Any String posted on the bus reaches this method; only the caller "NewsItemView" toggles the
     * share panel, and isShareVisible flips to match.
     */
    @Subscribe
    public void busEventShare(String caller) {
        if (caller.equals("NewsItemView")) {
            if (!isShareVisible)
                frameShare.setVisibility(View.VISIBLE);
            else
                frameShare.setVisibility(View.GONE);
            isShareVisible = !isShareVisible;
        }
    }

    /**
     * Merges a fetched page into the held list: each old item whose news id appears in newList is
     * removed, then newList is appended. Example: old [A, B, C] and new [B, D] give [A, C, B, D],
     * so a refetched item moves to the end as its fetched copy.
     */
    private List<NewsItemHolder> reArrageList(List<NewsItemHolder> oldList, List<NewsItemHolder> newList) {
        // oldList is changed in place and returned, so the caller passes a copy of the list held
        // by NewsManager; oldList.size() is read again each pass because of the removals.
        for (int i = 0; i < oldList.size(); i++) {
            for (NewsItemHolder p : newList) {
                if (oldList.get(i).getNewsId().equals(p.getNewsId())) {
                    oldList.remove(i);
                    // revisit the element that shifted into this index
                    i--;
                    break;
                }
            }
        }
        oldList.addAll(newList);
        return oldList;
    }

}
