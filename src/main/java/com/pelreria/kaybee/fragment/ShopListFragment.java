/*
 * Shows reviews in a grid and loads them from the review service when needed. In onCreateView, the
 * "page" argument and ReviewManager's cached list decide whether to start a LoadReview task, and
 * onResume starts another one when ReviewManager has pending notifications. LoadReview checks
 * connectivity, fetches and parses the list on a background thread, and stores it in
 * ReviewManager. Back on the UI thread it resets the grid adapter or shows the no-data text, with
 * MasterActivity's loading dialog shown in the meantime. A ReviewMapper posted on the bus while
 * the fragment is started clears the back stack and opens ShopDetailFragment.
 */
package com.pelreria.kaybee.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Response;
import com.squareup.otto.Subscribe;
import com.pelreria.kaybee.R;
import com.pelreria.kaybee.activity.MasterActivity;
import com.pelreria.kaybee.adapter.ReviewGridAdapter;
import com.pelreria.kaybee.exception.InternetConnectionException;
import com.pelreria.kaybee.manager.Constants;
import com.pelreria.kaybee.manager.Contextor;
import com.pelreria.kaybee.manager.HTTPManager;
import com.pelreria.kaybee.manager.ReviewManager;
import com.pelreria.kaybee.manager.ServiceEndPoint;
import com.pelreria.kaybee.manager.bus.MainBus;
import com.pelreria.kaybee.model.ReviewMapper;
import com.pelreria.kaybee.model.SearchResultDto;
import com.pelreria.kaybee.utility.Utilities;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

public class ShopListFragment extends Fragment {
	
	private View rootView ;
	private GridView shopGridView;
	private ReviewGridAdapter mAdapter;
	private TextView tvNoData;
	private int currentPage = 1;
	private String page;
	private Toolbar toolBar;
	private ActionBar mainActionBar;
	private ImageView toolBarTitle;
	public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

	public static ShopListFragment newInstance(String message) {
	    ShopListFragment f = new ShopListFragment();
	    
	    Bundle bdl = new Bundle();
	    bdl.putString(EXTRA_MESSAGE, message);
	    f.setArguments(bdl);
	    return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setHasOptionsMenu(true);
	    // Relies on the arguments set by newInstance. page is null if a null message was passed.
	    page = getArguments().getString(EXTRA_MESSAGE);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_shop_list, container, false);
		initInstances();
		initToolbar();
		return rootView;
	}
	
	

	private void initInstances() {
		FrameLayout titleBarFrameLayout = (FrameLayout)rootView.findViewById(R.id.titleBarFrameLayout);
		toolBarTitle = (ImageView) titleBarFrameLayout.findViewById(R.id.toolbar_title);
		toolBar = (Toolbar) titleBarFrameLayout.findViewById(R.id.toolbar);
		
		tvNoData = (TextView) rootView.findViewById(R.id.no_data);
		shopGridView = (GridView) rootView.findViewById(R.id.gridView);
		mAdapter = new ReviewGridAdapter();
		shopGridView.setAdapter(mAdapter);
		// && binds tighter than ||, so this loads when the cache is empty, or when page is "2".
		// For example, page "1" with cached items starts no load and shows whatever is cached.
		if(ReviewManager.getInstance().getDao().size() < 1  || page != null && page.equals("2")){
			new LoadReview().execute();
		}
		
		
		
	}
	
	private void initToolbar() {
		((AppCompatActivity) getActivity()).setSupportActionBar(toolBar);

		mainActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

		mainActionBar.setDisplayShowTitleEnabled(false);
	
		toolBarTitle.setImageResource(R.mipmap.nav_shop);
	}

	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
	    super.onPrepareOptionsMenu(menu);
	    mainActionBar.setDisplayHomeAsUpEnabled(false);
	}
	

	

	@Override
	public void onStart() {
		super.onStart();
		MainBus.getInstance().register(this);
	}
	
	private void reloadByNoti() {
			// Any pending notification triggers a reload. This method does not clear the pending
			// list.
			if(ReviewManager.getInstance().getPendingNotiList().size() > 0){
				new LoadReview().execute();
				if(MasterActivity.menuIndex == 1){
					MasterActivity.setBadge(2, false);
				}
			}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		reloadByNoti();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		MainBus.getInstance().unregister(this);
	}
	
	class LoadReview extends AsyncTask<String, Void, SearchResultDto<ReviewMapper>>{

		private Gson gson;
		private Exception exception;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The host must be a MasterActivity. The loading dialog is shown only if it is not
			// already showing, so overlapping loads do not show it twice.
			if(!((MasterActivity)getActivity()).mLoading.isShowing()){
				((MasterActivity)getActivity()).mLoading.show();
			}
			gson = new GsonBuilder().setDateFormat(
					Constants.IN_DATE_FORMAT)
					.create();
		}
		
		@Override
		protected SearchResultDto<ReviewMapper> doInBackground(
				String... params) {
			// A missing connection or a failed read is recorded for onPostExecute, because the
			// alert cannot be shown from the background thread.
			if(!Utilities.isConnectedInternet(Contextor.getInstance().getContext())) 
			{
				exception = new InternetConnectionException() ;
			}
			else
			{
				
				try{
					Response response = HTTPManager.getInstance().getData(
							ServiceEndPoint.GET_REVIEWS,0,0,null);
					if(response.isSuccessful()){
						
						// The TypeToken keeps the generic element type, so Gson builds
						// ReviewMapper objects and not plain maps.
						Type boundType = new TypeToken<SearchResultDto<ReviewMapper>>() {
				        }.getType();
						SearchResultDto<ReviewMapper> result = gson
								.fromJson(response.body().string(),
										boundType);
						if (result.getResult() != null) 
						{
							// The cached list is replaced only when the parsed result has a list.
							// currentPage stays 1 because nothing in this class changes it.
							ReviewManager.getInstance().setDao(result.getResult());
						}
						
						//set current page
						ReviewManager.getInstance().setCurrentPage(currentPage);
						return result;
					}else{
						// Closing the body releases the unread response. No exception is recorded
						// here, so onPostExecute shows no alert for a failed status.
						response.body().close();
					}
					
				}
				catch(IOException e ){
					exception = e;
				}

			}
			// A failed response gives null, so onPostExecute shows nothing new and only hides the
			// loader.
			return null;
		}

		@Override
		protected void onPostExecute(SearchResultDto<ReviewMapper> result) {
			super.onPostExecute(result);
			// The user may have left the screen while the load ran; its views and dialog are gone.
			if (getActivity() == null) return;
			if (exception != null) 
			{
				if (((MasterActivity)getActivity()).mLoading.isShowing()) {
					((MasterActivity)getActivity()).mLoading.dismiss();
				}
				Utilities.Alert(getActivity(), getString(R.string.warning), getString(R.string.no_internet_connection));	 
			}
			else
			{
				// The message code is compared as the string "200". A non-empty list installs a
				// fresh adapter, and an empty list shows the no-data text, which nothing here
				// hides again.
				if ((result != null) && (result.getMessageCode().equals("200"))) 
				{
					if(result.getResult() != null && result.getResult().size() > 0)
					{
						mAdapter = new ReviewGridAdapter();
						shopGridView.setAdapter(mAdapter);
					}else{
						tvNoData.setVisibility(View.VISIBLE);
					}
				}
			}
			
			// This runs on every path, so the loader is hidden after success, empty data or a
			// failed response. On the exception path it was already dismissed before the alert.
			if (((MasterActivity)getActivity()).mLoading.isShowing()) {
				((MasterActivity)getActivity()).mLoading.dismiss();
			}
		}
		
		
	}
	
	/**
	 * Removes items from oldList whose review id also appears in newList, then appends newList. It
	 * changes oldList in place and returns it. For example, old [A, B] and new [B, C] give [A, B,
	 * C].
	 */
	private List<ReviewMapper> reArrageList(List<ReviewMapper> oldList ,List<ReviewMapper> newList) {
		for(int i = 0 ; i < oldList.size() ; i++){
			for(ReviewMapper p: newList){
				if(oldList.get(i).getReviewId().equals(p.getReviewId())){
					oldList.remove(i);
				}
			}
		}
		oldList.addAll(newList);
		return oldList;
	}
	
	@Subscribe
    public void busEventReviewRecieved(ReviewMapper item) {
		// Pops the entire back stack and then pushes the detail screen under the shop-list tag.
		// ShopDetailFragment reads its item from ReviewManager, not from this event.
		getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		transaction.addToBackStack(getResources().getString(R.string.tag_shop_list));
		transaction.replace(R.id.shop_root_layout,ShopDetailFragment.newInstance(""));
		transaction.commit();
	}
	

}
