/*
 * Shows the detail screen for the review item currently held by ReviewManager. onCreateView looks
 * up the views, installs this fragment's toolbar as the activity's action bar, fills in the title,
 * prices, description, the optional condition and information sections and a media pager, and then
 * wires up the share panel. The media pager's position is saved in ReviewManager and copied to a
 * second indicator pager. Bus events that arrive while the fragment is started can move the media
 * pager or swap in video fragments. A Facebook share creates the CallbackManager that
 * onActivityResult later passes results to.
 */
package com.pelreria.kaybee.fragment;

import android.content.Intent;
import android.graphics.Paint;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.squareup.otto.Subscribe;
import com.pelreria.kaybee.R;
import com.pelreria.kaybee.adapter.MediaIndictorPageAdapter;
import com.pelreria.kaybee.adapter.MediaPageAdapter;
import com.pelreria.kaybee.manager.ReviewManager;
import com.pelreria.kaybee.manager.bus.MainBus;
import com.pelreria.kaybee.model.MediaMapper;
import com.pelreria.kaybee.model.ReviewMapper;
import com.pelreria.kaybee.utility.SocialHelper;
import com.pelreria.kaybee.view.PagerContainer;

import java.text.DecimalFormat;

public class ShopDetailFragment extends Fragment {
	
	private View rootView ;
	private ImageView ivLoves;
	private FrameLayout frameShare;
	private ImageView ivComment;
	private ImageView ivShare;
	private CallbackManager callbackManager;
	private ShareDialog shareDialog;
	private ImageView ivShareFb;
	private ImageView ivShareTwitter;
	private ImageView ivShareGoogle;
	private ImageView ivShareLine;
	/**
	 * Tracks whether frameShare is shown. It starts false, so the first tap on the share button
	 * opens the panel.
	 */
	private boolean isShareVisible = false;
	private TextView tvLoveCount;
	private ViewPager mPager;
	private ViewPager mIndicatorPager;
	private LinearLayout framePrice;
	private RelativeLayout framMemberPrice;
	private TextView tvTitle;
	private TextView tvnormalPrice;
	private TextView tvNormalPromoPrice;
	private TextView tvMemberPrice;
	private TextView tvMemberPromoPrice;
	private TextView tvDesc;
	private ReviewMapper currentReviewItem;
	private MediaPageAdapter mAdapter;
	private MediaIndictorPageAdapter mIndicatorAdapter;
	private PagerContainer mContainer;
	private LinearLayout frameDesc;
	private LinearLayout frameCondition;
	private LinearLayout frameInfo;
	private TextView tvCondition;
	private TextView tvinfo;
	private Toolbar toolBar;
	private ActionBar mainActionBar;
	private ImageView toolBarTitle;
	public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

	/**
	 * The message is stored under EXTRA_MESSAGE, but the content shown comes from ReviewManager,
	 * not from this argument.
	 */
	public static ShopDetailFragment newInstance(String message) {
	    ShopDetailFragment f = new ShopDetailFragment();
	    
	    Bundle bdl = new Bundle(1);
	    bdl.putString(EXTRA_MESSAGE, message);
	    f.setArguments(bdl);
	    return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Without this, onPrepareOptionsMenu and onOptionsItemSelected are not called, so the back
	    // arrow would not be set up or handled.
	    setHasOptionsMenu(true);
	 
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.news_detail, container, false);
		// initInstances assigns the view fields that the next three calls use, so it must run
		// first; moving it later would dereference null fields.
		initInstances();
		initToolbar();
		initValue();
		handleClick();
		return rootView;
	}

	private void initValue() {
		framePrice.setVisibility(View.VISIBLE);
		// ReviewManager must already hold a current item when the view is created; the detail
		// text, flags, thumbnails and prices all come from it.
		currentReviewItem = ReviewManager.getInstance().getCurrentReviewItem();
		// Only the label is shown, with no number, and initInstances has already made this view
		// invisible.
		tvLoveCount.setText(" "+getResources().getString(R.string.loves));
		tvDesc.setText(Html.fromHtml(currentReviewItem.getDetail()));
		//condition
		if(currentReviewItem.isCondition()){
			frameCondition.setVisibility(View.VISIBLE);
			tvCondition.setText(Html.fromHtml(currentReviewItem.getCondition()));
		}
		//information
		if(currentReviewItem.isInformation()){
			frameInfo.setVisibility(View.VISIBLE);
			tvinfo.setText(Html.fromHtml(currentReviewItem.getInformation()));
		}
		
		mAdapter = new MediaPageAdapter(getActivity(),currentReviewItem.getThumbnails());
		mContainer = (PagerContainer) rootView.findViewById(R.id.pager_container);
		mPager = mContainer.getViewPager();
		mPager.setAdapter(mAdapter);
		// Restores the page last saved in ReviewManager, so reopening the screen returns to the
		// same media item.
		mPager.setCurrentItem(ReviewManager.getInstance().getCurrentMediaPosition());
		
		mIndicatorAdapter = new MediaIndictorPageAdapter("ShopDetailFragment");
		// mContainer is reused here and from now on refers to the second container, the one that
		// holds the indicator pager.
		mContainer = (PagerContainer) rootView.findViewById(R.id.pager_container2);
		mIndicatorPager = mContainer.getViewPager();
		mIndicatorPager.setAdapter(mIndicatorAdapter);
		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				ReviewManager.getInstance().setCurrentMediaPosition(position);
				// The new position is stored in ReviewManager first, and then setting the adapter
				// again makes the indicator pager recreate its pages before it jumps to the same
				// index.
				mIndicatorPager.setAdapter(mIndicatorAdapter);
				mIndicatorPager.setCurrentItem(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		tvTitle.setText(currentReviewItem.getTitle());
		// For example, 1234.5 formats as "1,234.50". Because the pattern has no required integer
		// digit, 0.5 formats as ".50".
		DecimalFormat formatter = new DecimalFormat("#,###.00");
		tvnormalPrice.setText(String.valueOf(formatter.format(currentReviewItem.getNormalPrice())));
		// A member price of zero or less hides the whole member-price row.
		if(currentReviewItem.getMemberPrice() > 0)
		{
			framMemberPrice.setVisibility(View.VISIBLE);
			tvMemberPrice.setText(String.valueOf(formatter.format(currentReviewItem.getMemberPrice())));
		}else{
			framMemberPrice.setVisibility(View.GONE);
		}
		
		if(currentReviewItem.getNormalPromoPrice() > 0)
		{
			tvNormalPromoPrice.setVisibility(View.VISIBLE);
			tvNormalPromoPrice.setText(String.valueOf(formatter.format(currentReviewItem.getNormalPromoPrice())));
			// The OR keeps any existing paint flags and adds strike-through. For example, a normal
			// price of 1,000.00 with a promo price of 800.00 shows 1,000.00 crossed out next to
			// 800.00.
			tvnormalPrice.setPaintFlags(tvnormalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}
		if(currentReviewItem.getMemberPromoPrice() > 0){
			tvMemberPromoPrice.setVisibility(View.VISIBLE);
			tvMemberPromoPrice.setText(String.valueOf(formatter.format(currentReviewItem.getMemberPromoPrice())));
			// This strikes through the member price even when the row above was hidden because the
			// member price was not positive.
			tvMemberPrice.setPaintFlags(tvMemberPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}
	}

	private void handleClick() {
		frameShare.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the open share panel closes it. Returning false lets the touch
				// still reach the icons inside. isShareVisible is cleared too, so the next tap on
				// the share button shows the panel again.
				if(isShareVisible){
					frameShare.setVisibility(View.GONE);
					isShareVisible = false;
				}
				return false;
			}
		}) ;
		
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
		
		// Toggles the panel. Every handler that hides the panel also sets the flag to false, so
		// the flag and the panel's visibility stay in step.
		ivShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isShareVisible){
					frameShare.setVisibility(View.GONE);
				}else{
					frameShare.setVisibility(View.VISIBLE);
				}
				// The flag tracks panel state; the share-icon handlers and the panel touch clear it
				// when they hide the panel.
				isShareVisible = !isShareVisible;
			}
		});
		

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
				doShareFacebook();
				frameShare.setVisibility(View.GONE);
				isShareVisible = false;
			}
		});
		
		
		// The panel is closed before the share starts. The URL is read from ReviewManager when the
		// tap happens, not taken from currentReviewItem.
		ivShareLine.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				frameShare.setVisibility(View.GONE);
				isShareVisible = false;
				ReviewMapper item = ReviewManager.getInstance().getCurrentReviewItem();
				SocialHelper.doShareLine(getActivity(),item.getPublicUrl());
			}
		});
		
	}

	private void initInstances() {
		// The toolbar and its title image are looked up inside the title-bar container, not
		// directly from rootView.
		FrameLayout titleBarFrameLayout = (FrameLayout)rootView.findViewById(R.id.titleBarFrameLayout);
		toolBarTitle = (ImageView) titleBarFrameLayout.findViewById(R.id.toolbar_title);
		toolBar = (Toolbar) titleBarFrameLayout.findViewById(R.id.toolbar);
		frameShare = (FrameLayout) rootView.findViewById(R.id.frame_share);
		ivShareFb = (ImageView) rootView.findViewById(R.id.iv_share_fb);
		ivShareTwitter  = (ImageView) rootView.findViewById(R.id.iv_share_twitter);
		ivShareGoogle = (ImageView) rootView.findViewById(R.id.iv_share_google);
		ivShareLine = (ImageView) rootView.findViewById(R.id.iv_share_line);
		ivLoves = (ImageView) rootView.findViewById(R.id.iv_loves);
		ivComment = (ImageView) rootView.findViewById(R.id.iv_comment);
		ivShare = (ImageView) rootView.findViewById(R.id.iv_share);
		tvLoveCount = (TextView) rootView.findViewById(R.id.tv_love_count);
		
		// INVISIBLE, unlike GONE, keeps the space these icons take up in the layout.
		ivLoves.setVisibility(View.INVISIBLE);
		ivComment.setVisibility(View.INVISIBLE);
		tvLoveCount.setVisibility(View.INVISIBLE);
		
		framePrice = (LinearLayout) rootView.findViewById(R.id.frame_price);
		framMemberPrice = (RelativeLayout) rootView.findViewById(R.id.frame_member_price);
		tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
		tvnormalPrice = (TextView) rootView.findViewById(R.id.tv_normal_price);
		tvNormalPromoPrice = (TextView) rootView.findViewById(R.id.tv_normal_promo_price);
		tvMemberPrice = (TextView) rootView.findViewById(R.id.tv_member_price);
		tvMemberPromoPrice = (TextView) rootView.findViewById(R.id.tv_member_promo_price);
		frameDesc = (LinearLayout) rootView.findViewById(R.id.frame_description);
		tvDesc = (TextView) rootView.findViewById(R.id.tv_description);
		frameCondition = (LinearLayout) rootView.findViewById(R.id.frame_condition);
		tvCondition = (TextView) rootView.findViewById(R.id.tv_condition);
		frameInfo= (LinearLayout) rootView.findViewById(R.id.frame_information);
		tvinfo = (TextView) rootView.findViewById(R.id.tv_information);
	}
	
	/**
	 * The host must be an AppCompatActivity. This fragment's toolbar replaces the activity's
	 * action bar, and an image stands in for the text title.
	 */
	private void initToolbar() {
		((AppCompatActivity) getActivity()).setSupportActionBar(toolBar);

		mainActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

		mainActionBar.setDisplayShowTitleEnabled(false);
		
		toolBarTitle.setImageResource(R.mipmap.nav_shop);
	}
	
	

	/**
	 * Each call initializes the SDK and creates a new CallbackManager and ShareDialog, replacing
	 * those from any earlier share. If the dialog cannot show link content, nothing happens. The
	 * item is read from ReviewManager when the share starts.
	 */
	private void doShareFacebook() {
		
		ReviewMapper item = ReviewManager.getInstance().getCurrentReviewItem();
		// Initialize the SDK before executing any other operations,
		FacebookSdk.sdkInitialize(getActivity());
		
		callbackManager = CallbackManager.Factory.create();

		shareDialog = new ShareDialog(this);
		
		if (ShareDialog.canShow(ShareLinkContent.class)) {
		    ShareLinkContent linkContent = new ShareLinkContent.Builder()
		            .setContentTitle(item.getTitle())
		            .setContentDescription(
		                    item.getDetail())
		            .setImageUrl(Uri.parse(item.getThumbnail()))
		            .setContentUrl(Uri.parse(item.getPublicUrl()))
		            .build();

		    shareDialog.show(linkContent);
		}

	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        // callbackManager is only created in doShareFacebook, so a result arriving before any
	        // Facebook share has no manager to go to and is dropped.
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
	    // mainActionBar is assigned in initToolbar during onCreateView, which runs before this
	    // menu callback.
	    mainActionBar.setDisplayHomeAsUpEnabled(true);
	    mainActionBar.setHomeAsUpIndicator(R.mipmap.nav_icon_back);
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Home acts as a back press. action_login is reported as handled but does nothing else.
	    switch (item.getItemId()) {
		case android.R.id.home:
			getActivity().onBackPressed();
			return true;
		case R.id.action_login:
			return true;
	    }
	 
	    return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registering in onStart and unregistering in onStop means bus events reach this fragment
		// only while it is started.
		MainBus.getInstance().register(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		MainBus.getInstance().unregister(this);
	}
	

	/**
	 * Otto routes events by type, so any Integer posted on MainBus moves the media pager. A change
	 * of page then runs the page listener, which saves the position and syncs the indicator.
	 */
	@Subscribe
    public void busEventRecieved(Integer position) {
		mPager.setCurrentItem(position);
    }
	
	@Subscribe
    public void busEventYoutubeRecieved(String id) {
		// Replaces the detail layout with a video fragment for the posted String id. Because it is
		// added to the back stack, pressing back returns to this screen.
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.detail_root_layout,VideoFragment.newInstance(id));
		transaction.addToBackStack(null);
		transaction.commit();	
	}
	
	@Subscribe
    public void busEventCueVideoRecieved(MediaMapper item) {
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		// Swaps the content of the youtube_fragment container for the item's YouTube id. There is
		// no back-stack entry, so pressing back does not undo this change.
		transaction.replace(R.id.youtube_fragment,VideoFragments.newInstance(item.getYoutubeId()));
		transaction.commit();
	}
	

}
