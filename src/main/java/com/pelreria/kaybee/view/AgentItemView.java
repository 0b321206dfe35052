/*
 * Row view for an agent list: it inflates the agent_item layout into itself, looks up its name,
 * address, distance and profile image children, and offers setters that push strings into them,
 * with the profile picture loaded as a circle through ImageLoaderManager.
 */
package com.pelreria.kaybee.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelreria.kaybee.R;
import com.pelreria.kaybee.manager.ImageLoaderManager;
import com.pelreria.kaybee.model.NewsItemHolder;

public class AgentItemView extends RelativeLayout {
	private NewsItemHolder currentNewsItem;
	
	private TextView tvName,
						 tvAddress,
						 tvDistance;
	private ImageView ivProfile;
	
	public AgentItemView(Context _context) {
		super(_context);
		// Inflation must come before the lookups, since findViewById only finds the children once
		// the layout is attached to this view.
		initInflate();
		initInstance();
	}

	private void initInstance(){
		tvName = (TextView) findViewById(R.id.tv_name);
		tvAddress = (TextView) findViewById(R.id.tv_addressn);
		tvDistance = (TextView) findViewById(R.id.tv_distance);
		ivProfile = (ImageView) findViewById(R.id.iv_profile);
	}
	
	private void initInflate(){
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		inflater.inflate(R.layout.agent_item, this); 
	}
	
	
	public void setName(String name_){
		tvName.setText(name_);
	}
	public void setAddress(String address_){
		tvAddress.setText(address_);		
	}
	public void setProfile(String url_) {
		ImageLoaderManager.getInstance().loadCircle(url_, ivProfile);		
	}

	public void setDistance(String d) {
		tvDistance.setText(d);
		
	}

}
