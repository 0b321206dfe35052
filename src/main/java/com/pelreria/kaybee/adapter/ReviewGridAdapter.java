/*
 * Fills a grid with one ReviewItemView per review, reusing recycled cells and refilling them from
 * a list taken once from ReviewManager.
 */
package com.pelreria.kaybee.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelreria.kaybee.manager.ReviewManager;
import com.pelreria.kaybee.model.ReviewMapper;
import com.pelreria.kaybee.view.ReviewItemView;

import java.util.List;

/**
 * Shop grid over the reviews ReviewManager holds when the adapter is created; a cell's click
 * (in ReviewItemView) posts its review on MainBus.
 */
public class ReviewGridAdapter extends BaseAdapter {

    private List<ReviewMapper> reviewList;

    public ReviewGridAdapter() {
        super();
        // The list reference is read only here. A later ReviewManager.setDao puts in a new list,
        // so this grid keeps showing the old one until a new adapter is made.
        reviewList = ReviewManager.getInstance().getDao();
    }

    @Override
    public int getCount() {
        return reviewList.size();
    }

    @Override
    public Object getItem(int position) {
        return reviewList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id follows the row, not the review.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ReviewItemView item;

        if (convertView != null) {
            // Every view this adapter hands out is a ReviewItemView, so a recycled one can be cast
            // and refilled below.
            item = (ReviewItemView) convertView;
        } else {
            item = new ReviewItemView(parent.getContext());
        }

        ReviewMapper review = reviewList.get(position);
        item.setCurrentItem(review);
        item.setTitle(review.getTitle());
        item.setImageUrl(review.getThumbnail());

        return item;
    }
}
