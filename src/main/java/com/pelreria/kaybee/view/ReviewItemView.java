/*
 * Tile view for a review: it inflates review_item_ and shows a title and an image, and a tap on
 * the tile stores the bound ReviewMapper in ReviewManager with media position 0 and posts it on
 * MainBus. The image load waits until the view has a measured size, with setImageUrl and onMeasure
 * sharing the URL and a pending flag.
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
import com.pelreria.kaybee.manager.ReviewManager;
import com.pelreria.kaybee.manager.bus.MainBus;
import com.pelreria.kaybee.model.ReviewMapper;

public class ReviewItemView extends RelativeLayout {
	
	private ReviewMapper item;	
	private RelativeLayout reviewLayout;	
	private ImageView ivImage;
	private TextView tvTitle;
	private String imageURL ="";
	private boolean imgLoadNeeded = false;
	private Context context;
	
	
	public ReviewItemView(Context _context) {
		super(_context);
		context = _context;
		initInflate();
		initInstance();
	}

	private void initInstance(){
		reviewLayout = (RelativeLayout) findViewById(R.id.review_layout);	
		
		ivImage= (ImageView) findViewById(R.id.review_img);
		tvTitle = (TextView) findViewById(R.id.review_title);
		
		reviewLayout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// item is whatever setCurrentItem last stored; the listener reads it at tap time,
				// so rebinding the view changes what gets posted.
				ReviewManager.getInstance().setCurrentReviewItem(item);
				ReviewManager.getInstance().setCurrentMediaPosition(0);
				MainBus.getInstance().post(item);			
			}
		});
	}
	
	public void setCurrentItem(ReviewMapper item_){
		item = item_;
	}
	
	private void initInflate(){
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		inflater.inflate(R.layout.review_item_, this); 
	}
	
	public void setTitle(String title_){
		tvTitle.setText(title_);
	}
	
	public void setImageUrl(String url_){
		imageURL = url_;
		imgLoadNeeded = false;
		if(getMeasuredWidth()>0 && getMeasuredHeight()>0)
			ImageLoaderManager.getInstance().load(imageURL, new Point(getMeasuredWidth(), getMeasuredHeight()), ivImage);
		else
			imgLoadNeeded = true;
	}
	
	@Override  
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	   super.onMeasure(widthMeasureSpec, heightMeasureSpec);  
	   int width = MeasureSpec.getSize(widthMeasureSpec);   
	   // Height is h plus half of h, with h = width*2/3 in integer arithmetic, e.g. width 900
	   // gives h 600 and a measured height of 900.
	   int h = Math.round(width*2/3);
	   	   
	   setMeasuredDimension(width, h + (h/2)); 
	   if(imgLoadNeeded){
		   // The image is sized to a width-by-width square before its deferred load.
		   ivImage.getLayoutParams().width = width;
		   ivImage.getLayoutParams().height = width;
		   ImageLoaderManager.getInstance().load(imageURL, new Point(getMeasuredWidth(), getMeasuredHeight()), ivImage);
		   imgLoadNeeded = false;
	   }
	}  
	
}
