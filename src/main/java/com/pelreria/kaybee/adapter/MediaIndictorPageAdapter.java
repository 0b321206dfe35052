/*
 * Supplies a pager strip of media thumbnails for either the current news item or the current
 * review item, each page a quarter of the pager's width. The constructor picks the source manager
 * once; every page then asks that manager for the current media position to grey out the matching
 * thumbnail. A tap stores the tapped index back in that manager and posts it on MainBus. Because
 * getItemPosition returns POSITION_NONE, a notifyDataSetChanged rebuilds every page so the
 * highlight moves.
 */
package com.pelreria.kaybee.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelreria.kaybee.R;
import com.pelreria.kaybee.manager.ImageLoaderManager;
import com.pelreria.kaybee.manager.NewsManager;
import com.pelreria.kaybee.manager.ReviewManager;
import com.pelreria.kaybee.manager.bus.MainBus;
import com.pelreria.kaybee.model.MediaMapper;

import java.util.List;

public class MediaIndictorPageAdapter extends PagerAdapter {

    private List<MediaMapper> mediaList;
    private int currentPosition;
    private boolean isCallFromNews;

    public MediaIndictorPageAdapter(String caller){
       // Only the exact string "NewsDetailFragment" selects the news source; any other caller
       // reads the current review item's thumbnails.
       if (caller.equals("NewsDetailFragment")) {
            isCallFromNews = true;
            mediaList = NewsManager.getInstance().getCurrentNewsItem().getThumbnails();
       }
        else {
           isCallFromNews = false;
            mediaList = ReviewManager.getInstance().getCurrentReviewItem().getThumbnails();
       }
    }


    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {

        if (isCallFromNews) {
            // Read on every instantiation rather than cached, so rebuilt pages pick up the latest
            // selection.
            currentPosition = NewsManager.getInstance().getCurrentMediaPosition();
        }
        else {
            currentPosition = ReviewManager.getInstance().getCurrentMediaPosition();
        }

        LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.simple_image_item, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_image);

        // A null thumbnail leaves the image empty, but the page is still added so positions stay
        // aligned with mediaList.
        if (mediaList.get(position).getThumbnail() != null) {
            String imageUrl = mediaList.get(position).getThumbnail();
            ImageLoaderManager.getInstance().load(imageUrl, imageView);
        }

        if (position == currentPosition){
            imageView.setBackgroundResource(R.color.grey);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(isCallFromNews){
                    NewsManager.getInstance().setCurrentMediaPosition(position);
                }
                else {
                    ReviewManager.getInstance().setCurrentMediaPosition(position);
                }
                MainBus.getInstance().post(position);
            }
        });

        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mediaList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public float getPageWidth(int position) {
        // 0.25f of the pager width per page lets four thumbnails show at once.
        return (0.25f);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every existing page stale on notifyDataSetChanged, forcing
        // instantiateItem to run again and redraw the highlight.
        return POSITION_NONE;
    }

}
