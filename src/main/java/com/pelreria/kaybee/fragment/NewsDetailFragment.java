/*
 * Shows the details of the news item that NewsManager holds as current, and lets the user page
 * through its media and share it. onCreateView inflates the layout and then runs initInstances,
 * initToolbar, initValue and handleClick in that order, because the later steps use the views that
 * initInstances binds. The media pager and the indicator pager are kept in step by a page-change
 * listener, and the selected position is stored in NewsManager. The isShareVisible flag tracks
 * whether the share frame is showing. While started, the fragment is registered on MainBus, where
 * posted events can move the media pager or swap in video fragments.
 */
package com.pelreria.kaybee.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.squareup.otto.Subscribe;
import com.pelreria.kaybee.R;
import com.pelreria.kaybee.adapter.MediaIndictorPageAdapter;
import com.pelreria.kaybee.adapter.MediaPageAdapter;
import com.pelreria.kaybee.manager.NewsManager;
import com.pelreria.kaybee.manager.bus.MainBus;
import com.pelreria.kaybee.model.MediaMapper;
import com.pelreria.kaybee.model.NewsItemHolder;
import com.pelreria.kaybee.utility.SocialHelper;
import com.pelreria.kaybee.view.PagerContainer;

public class NewsDetailFragment extends Fragment {

    /**
     * Key under which newInstance stores its message in the argument bundle.
     */
    public final static String EXTRA_MESSAGE = "EXTRA_MESSAGE";

    private View rootView;
    private ActionBar mainActionBar;
    private Toolbar toolBar;
    private ImageView toolBarTitle;

    private ImageView ivShare;
    private ImageView ivComment;
    private ImageView ivLoves;

    private TextView tvLoveCount;

    private FrameLayout frameShare;
    private ImageView ivShareFb;
    private ImageView ivShareTwitter;
    private ImageView ivShareGoogle;
    private ImageView ivShareLine;

    private TextView tvDesc;
    private TextView tvCondition;
    private TextView tvinfo;

    private LinearLayout frameDesc;
    private LinearLayout frameCondition;
    private LinearLayout frameInfo;

    private ViewPager mMediaPager;
    private MediaPageAdapter mMediaAdapter;

    private ViewPager mIndicatorPager;
    private MediaIndictorPageAdapter mIndicatorAdapter;

    private NewsItemHolder currentNewsItem;

    /**
     * Must always match frameShare's visibility, so every handler that shows or hides the frame
     * also sets this flag.
     */
    private boolean isShareVisible = false;

    public static NewsDetailFragment newInstance(String message) {
        NewsDetailFragment f = new NewsDetailFragment();
        // The capacity of 1 fits the single string entry put into the bundle.
        Bundle bdl = new Bundle(1);
        bdl.putString(EXTRA_MESSAGE, message);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the framework would not call onPrepareOptionsMenu or onOptionsItemSelected
        // for this fragment, so the back arrow would neither appear nor work.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.news_detail, container, false);
        // Has to run first: initToolbar, initValue and handleClick all dereference the fields
        // bound here.
        initInstances();
        initToolbar();

        initValue();
        handleClick();
        return rootView;
    }

    private void initValue() {
        // Reads the shared item rather than the arguments, so the item must already be set and
        // non-null; its getters are called directly below.
        currentNewsItem = NewsManager.getInstance().getCurrentNewsItem();

        // With a love count of 12, the text becomes 12, a space, then the loves string; the view
        // itself stays hidden by initInstances.
        tvLoveCount.setText(currentNewsItem.getLoveCount() + " " + getResources().getString(R.string.loves));

        /**
         * Detail section
         */
        tvDesc.setText(Html.fromHtml(currentNewsItem.getDetail()));

        /**
         * Condition section
         */
        if(currentNewsItem.isCondition()) {
            // The condition and information frames are made visible only when their flags are set;
            // otherwise they keep whatever visibility the layout gives them.
            frameCondition.setVisibility(View.VISIBLE);
            tvCondition.setText(Html.fromHtml(currentNewsItem.getCondition()));
        }
        /**
         * Information section
         */
        if(currentNewsItem.isInformation()) {
            frameInfo.setVisibility(View.VISIBLE);
            tvinfo.setText(Html.fromHtml(currentNewsItem.getInfomation()));
        }



        /**
         * Media Pager
         */
        mMediaAdapter = new MediaPageAdapter(getActivity(),
                currentNewsItem.getThumbnails());

        PagerContainer mediaPageContainer = (PagerContainer) rootView.findViewById(R.id.pager_container);
        mMediaPager = mediaPageContainer.getViewPager();
        mMediaPager.setAdapter(mMediaAdapter);
        // Restores the position that the listener below saves on each page change, so a re-created
        // view reopens on the same media page.
        mMediaPager.setCurrentItem(NewsManager.getInstance().getCurrentMediaPosition());
        /**
         * Indicator Pager
         */
        mIndicatorAdapter = new MediaIndictorPageAdapter("NewsDetailFragment");
        PagerContainer mIndicatorContainer = (PagerContainer) rootView.findViewById(R.id.pager_container2);
        mIndicatorPager = mIndicatorContainer.getViewPager();
        mIndicatorPager.setAdapter(mIndicatorAdapter);

        mMediaPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Saving the position here is what lets initValue restore it at creation.
                NewsManager.getInstance().setCurrentMediaPosition(position);
                // Setting the same adapter again makes ViewPager discard and rebuild its pages
                // before it jumps to the matching indicator position.
                mIndicatorPager.setAdapter(mIndicatorAdapter);
                mIndicatorPager.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void handleClick() {
        // Returning false leaves the touch unconsumed, so views under the share frame still get
        // it; the frame is hidden and isShareVisible cleared, so the next share tap shows it again.
        frameShare.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isShareVisible) {
                    frameShare.setVisibility(View.GONE);
                    isShareVisible = false;
                }
                return false;
            }
        });

        ivLoves.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        ivComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles the frame: a tap while it is showing hides it, and a tap while it is
                // hidden shows it.
                if (isShareVisible) {
                    frameShare.setVisibility(View.GONE);
                } else {
                    frameShare.setVisibility(View.VISIBLE);
                }
                isShareVisible = !isShareVisible;
            }
        });

        // Each share target hides the frame and clears isShareVisible.
        ivShareTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frameShare.setVisibility(View.GONE);
                isShareVisible = false;
            }
        });

        ivShareGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frameShare.setVisibility(View.GONE);
                isShareVisible = false;
            }
        });

        ivShareFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frameShare.setVisibility(View.GONE);
                isShareVisible = false;
                doShareFacebook();
            }
        });

        ivShareLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frameShare.setVisibility(View.GONE);
                isShareVisible = false;
                // Reads the item fresh from NewsManager at click time instead of using
                // currentNewsItem.
                NewsItemHolder item = NewsManager.getInstance().getCurrentNewsItem();
                // Passes the item's public URL to SocialHelper along with the host activity.
                SocialHelper.doShareLine(getActivity(),item.getPublicUrl());
            }
        });

    }

    private void initInstances() {
        FrameLayout titleBarFrameLayout = (FrameLayout) rootView.findViewById(R.id.titleBarFrameLayout);
        toolBarTitle = (ImageView) titleBarFrameLayout.findViewById(R.id.toolbar_title);
        toolBar = (Toolbar)titleBarFrameLayout.findViewById(R.id.toolbar);

        frameShare = (FrameLayout) rootView.findViewById(R.id.frame_share);
        ivShareFb = (ImageView) rootView.findViewById(R.id.iv_share_fb);
        ivShareTwitter = (ImageView) rootView.findViewById(R.id.iv_share_twitter);
        ivShareGoogle = (ImageView) rootView.findViewById(R.id.iv_share_google);
        ivShareLine = (ImageView) rootView.findViewById(R.id.iv_share_line);

        ivLoves = (ImageView) rootView.findViewById(R.id.iv_loves);
        ivComment = (ImageView) rootView.findViewById(R.id.iv_comment);
        ivShare = (ImageView) rootView.findViewById(R.id.iv_share);
        tvLoveCount = (TextView) rootView.findViewById(R.id.tv_love_count);

        // INVISIBLE, unlike GONE, keeps the space of the loves icon, comment icon and count in the
        // layout, so the rest of the row does not shift.
        ivLoves.setVisibility(View.INVISIBLE);
        ivComment.setVisibility(View.INVISIBLE);
        tvLoveCount.setVisibility(View.INVISIBLE);

        frameDesc = (LinearLayout) rootView.findViewById(R.id.frame_description);
        tvDesc = (TextView) rootView.findViewById(R.id.tv_description);

        frameCondition = (LinearLayout) rootView.findViewById(R.id.frame_condition);
        tvCondition = (TextView) rootView.findViewById(R.id.tv_condition);

        frameInfo = (LinearLayout) rootView.findViewById(R.id.frame_information);
        tvinfo = (TextView) rootView.findViewById(R.id.tv_information);

    }

    private void initToolbar() {
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolBar);
        mainActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // The title is shown as the image in toolBarTitle, so the action bar's text title is
        // turned off.
        mainActionBar.setDisplayShowTitleEnabled(false);
        toolBarTitle.setImageResource(R.mipmap.nav_news_activity);

    }

    /**
     * Stays null until the first Facebook share; onActivityResult checks for null before
     * forwarding to it.
     */
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;

    /**
     * The SDK and callbackManager are set up on every share tap; a result that arrives before the
     * first share (at a fragment recreated while the dialog was up) finds no callbackManager and is
     * dropped by onActivityResult.
     */
    private void doShareFacebook() {
        NewsItemHolder item = NewsManager.getInstance().getCurrentNewsItem();

        FacebookSdk.sdkInitialize(getActivity());
        this.callbackManager = CallbackManager.Factory.create();

        // Built with the fragment, so the dialog's result returns through this fragment's
        // onActivityResult.
        shareDialog = new ShareDialog(this);

        // If the dialog cannot show link content, the method returns without sharing and without
        // telling the user.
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
        // Forwards the result so the Facebook SDK can finish the share flow that it started.
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Runs every time the menu is prepared, so the back arrow and its custom icon are set
        // again each time.
        mainActionBar.setDisplayHomeAsUpEnabled(true);
        mainActionBar.setHomeAsUpIndicator(R.mipmap.nav_icon_back);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the item as handled; action_login is consumed with no action, and
        // only other IDs fall through to the superclass.
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_login:
                break;
            case android.R.id.home:
                // The home arrow behaves like the system Back button, so the activity pops the
                // back stack or finishes.
                getActivity().onBackPressed();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;

        }
        return result;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop keeps the bus registration balanced,
        // and limits event delivery to the time the fragment is started.
        MainBus.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        MainBus.getInstance().unregister(this);
    }

    /**
     * Otto dispatches by parameter type, so any Integer posted on MainBus moves the media pager;
     * the resulting page change then updates NewsManager and the indicator pager.
     */
    @Subscribe
    public void busEventRecieved(final Integer position) {
        mMediaPager.setCurrentItem(position);

    }

    @Subscribe
    public void busEventYoutubeRecieved(final String id) {
        // Any String posted on the bus is treated as a video id; VideoFragment replaces the
        // news_list_root_layout content.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.news_list_root_layout,VideoFragment.newInstance(id));
        // Adding the transaction to the back stack lets the back press from the home arrow return
        // to this detail view.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Subscribe
    public void busEventCueVideoRecieved(final MediaMapper item) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // A MediaMapper event puts VideoFragments into the youtube_fragment container; with no
        // back stack entry, a back press does not undo this swap.
        transaction.replace(R.id.youtube_fragment,
                VideoFragments.newInstance(item.getYoutubeId()));
        transaction.commit();

    }

}
