/*
 * Pages through a fixed set of eight tutorial images, one per page, each drawn inside the frame of
 * an inflated image_item layout. The page count comes from the array length, so adding or removing
 * an entry changes the number of pages.
 */
package com.pelreria.kaybee.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelreria.kaybee.R;

public class TutorialPageAdapter extends PagerAdapter {

    /**
     * Array order is page order; position indexes this array directly, so positions run from 0 to
     * 7.
     */
    private int[] mediaList = new int[]{ R.mipmap.tutorial_1, R.mipmap.tutorial_2, R.mipmap.tutorial_3, R.mipmap.tutorial_4 ,
        R.mipmap.tutorial_5, R.mipmap.tutorial_6, R.mipmap.tutorial_7, R.mipmap.tutorial_8};

    /**
     * Stored by the constructor, but instantiateItem takes its context from the container.
     */
    Context context;

    public TutorialPageAdapter(Context context_){
        context = context_;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {

        LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.image_item, null);
        FrameLayout mediaFrame = (FrameLayout) view.findViewById(R.id.frame_media);
        // Built in code rather than found in the layout, and sized to fill the frame in both
        // directions.
        ImageView imageView = new ImageView(container.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mediaFrame.addView(imageView);

        imageView.setImageResource(mediaList[position]);
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mediaList.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
