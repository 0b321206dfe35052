/*
 * Row view for a country list that inflates country_item into itself and fills its name and code
 * text fields through two setters.
 */
package com.pelreria.kaybee.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelreria.kaybee.R;
import com.pelreria.kaybee.model.NewsItemHolder;

public class CountryItemView extends RelativeLayout {
	private NewsItemHolder currentNewsItem;
	
	private TextView tvName,
						tvCode;
	
	public CountryItemView(Context _context) {
		super(_context);
		// Inflating first gives initInstance the children it looks up; in the other order both
		// fields would stay null.
		initInflate();
		initInstance();
	}

	private void initInstance(){
		tvName = (TextView) findViewById(R.id.name);	
		tvCode = (TextView) findViewById(R.id.code);
	}
	
	private void initInflate(){
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		inflater.inflate(R.layout.country_item, this); 
	}

	public void setName(String name_){
		tvName.setText(name_);
	}
	public void setCode(String code_){
		tvCode.setText(code_);
	}
}
