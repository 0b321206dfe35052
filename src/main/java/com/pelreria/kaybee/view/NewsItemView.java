/*
 * Card view for a news item: it inflates news_item, wires click handlers, and lets an adapter fill
 * the text fields and images through setters. The item set with setCurrentNewsItem is what the
 * clicks pass on: tapping the image area stores it in NewsManager with media position 0 and posts
 * it on MainBus, while share stores it and posts the string "NewsItemView". The news image waits
 * for a measured size, so setNewsImageUrl and onMeasure share a URL and a pending flag to load it
 * at the view's dimensions.
 */
package com.pelreria.kaybee.view;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelreria.kaybee.R;
import com.pelreria.kaybee.manager.ImageLoaderManager;
import com.pelreria.kaybee.manager.NewsManager;
import com.pelreria.kaybee.manager.bus.MainBus;
import com.pelreria.kaybee.model.NewsItemHolder;

public class NewsItemView extends RelativeLayout{
	private NewsItemHolder currentNewsItem;
	
	private RelativeLayout imgLayout;
	private ImageView ivProfile,
					  ivNewsImage,
					  ivLoves,
					  ivComment,
					  ivShare;
	private TextView tvProfileName,
					 tvLastUpdate,
					 tvNewTitle,
					 tvDayCount,
					 tvLoveCount;
	private String newsImageURL ="";
	/**
	 * Shared with onMeasure: when set, the next measure pass loads newsImageURL at the measured
	 * size and clears the flag.
	 */
	private boolean newsImgLoadNeeded = false;
	private Context context;
	
	public NewsItemView(Context _context) {
		super(_context);
		context = _context;
		initInflate();
		initInstance();
		// Listeners are attached last because they go on the children that initInstance has just
		// found.
		handleClick();
	}
	
	private void handleClick(){
		imgLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(currentNewsItem != null){
					NewsManager.getInstance().setCurrentNewsItem(currentNewsItem);
					NewsManager.getInstance().setCurrentMediaPosition(0);
					MainBus.getInstance().post(currentNewsItem);
				}
				
			}
		});		
		

		ivLoves.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				
			}
		});
				
		ivComment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				
			}
		});
				
		ivShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				NewsManager.getInstance().setCurrentNewsItem(currentNewsItem);
				String action = "NewsItemView";
				MainBus.getInstance().post(action);
			}
		});	
	}

	private void initInstance(){
		imgLayout = (RelativeLayout) findViewById(R.id.img_layout);
		ivProfile = (ImageView) findViewById(R.id.iv_profile_image);
		tvProfileName = (TextView) findViewById(R.id.tv_profile_name);
		tvLastUpdate = (TextView) findViewById(R.id.tv_last_update);
		ivNewsImage = (ImageView) findViewById(R.id.iv_news_image);
		tvNewTitle = (TextView) findViewById(R.id.tv_news_title);
		tvDayCount= (TextView) findViewById(R.id.tv_date_count);
		ivLoves = (ImageView) findViewById(R.id.iv_loves);
		ivComment = (ImageView) findViewById(R.id.iv_comment);
		ivShare= (ImageView) findViewById(R.id.iv_share);
		tvLoveCount = (TextView) findViewById(R.id.tv_love_count);
		
		// The love, comment and love-count controls stay hidden but keep their space, since
		// INVISIBLE does not collapse the layout.
		ivLoves.setVisibility(INVISIBLE);
		ivComment.setVisibility(INVISIBLE);		
		tvLoveCount.setVisibility(INVISIBLE);
	}
	
	private void initInflate(){
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		inflater.inflate(R.layout.news_item, this); 
	}
	
	public void setCurrentNewsItem(NewsItemHolder currentNewsItem){
		this.currentNewsItem = currentNewsItem;
	}
	
	public void setDayCount(String count_){
		tvDayCount.setText(count_);	
	}

	public void setProfileName(String name_){
		tvProfileName.setText(name_);
	}
	
	public void setLastUpdate(String lastUpdate_){
		tvLastUpdate.setText(lastUpdate_);
	}
	
	public void setTitle(String title_){
		tvNewTitle.setText(title_);
	}

	public void setLoveCount(String count_){
		// Appends the R.string.loves text after a space, so "12" shows as 12 followed by that
		// word.
		tvLoveCount.setText(count_+" "+context.getString(R.string.loves));
	}
	
	public void setNewsImageUrl(String url_){
		newsImgLoadNeeded = false;
		newsImageURL = url_;
		// Before the first measure pass the size is 0, so the load is deferred to onMeasure; once
		// measured, a rebound view loads right away at its current size.
		if(getMeasuredWidth()>0 && getMeasuredHeight()>0){
			ImageLoaderManager.getInstance().load(newsImageURL, new Point(getMeasuredWidth(), getMeasuredHeight()), ivNewsImage);
		}else
			newsImgLoadNeeded = true;
	}
	
	public void setProfileImageUrl(String url_){
		if(!"".equals(url_))
			ImageLoaderManager.getInstance().loadCircle(url_, ivProfile);
	}
	
	@Override  
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	   super.onMeasure(widthMeasureSpec, heightMeasureSpec);  
	   int width = MeasureSpec.getSize(widthMeasureSpec);  
	   // Forces the height to width plus 100 px whatever the height spec says, e.g. a card 720 px
	   // wide measures 720 by 820.
	   setMeasuredDimension(width, width + 100); 
	   // the image is loaded once the view size is known
	   if(newsImgLoadNeeded){
		   ImageLoaderManager.getInstance().load(newsImageURL, new Point(getMeasuredWidth(), getMeasuredHeight()), ivNewsImage);
		   newsImgLoadNeeded = false;
	   }
	   
	}  
}
