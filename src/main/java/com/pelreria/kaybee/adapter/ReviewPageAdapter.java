/*
 * Lays out the reviews from ReviewManager as pages for a view pager. The constructor groups the
 * reviews into ReviewGroup pages of s items each. instantiateItem inflates one review_item layout
 * per page and fills its four card slots in order from that page's group. Tapping a card stores
 * that review as ReviewManager's current item and then posts it on MainBus.
 */
package com.pelreria.kaybee.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelreria.kaybee.R;
import com.pelreria.kaybee.manager.ImageLoaderManager;
import com.pelreria.kaybee.manager.ReviewManager;
import com.pelreria.kaybee.manager.bus.MainBus;
import com.pelreria.kaybee.model.ReviewGroup;
import com.pelreria.kaybee.model.ReviewMapper;
import com.pelreria.kaybee.utility.ScreenSizeHelper;

import java.util.ArrayList;
import java.util.List;

public class ReviewPageAdapter extends PagerAdapter {

    private List<ReviewGroup> pageList;

    // Splits the reviews into pages of s items each; the last page holds the remainder
    public ReviewPageAdapter(int s){

        List<ReviewGroup> list = new ArrayList<>();
        List<ReviewMapper> reviews = ReviewManager.getInstance().getDao();

        // With no reviews the page list stays empty and getCount returns 0.
        if (reviews.size()>0){
            // s is expected to be positive. The float division lets ceil round up a partial page:
            // 10 reviews with s = 4 give ceil(2.5) = 3 pages.
            int page = (int)Math.ceil((float)reviews.size()/s);

            // Page ids run from 1, while pager positions start at 0.
            for (int i=1; i<=page; i++){
                ReviewGroup item = new ReviewGroup();
                item.setId(i);
                int end = i * s;
                if (i == page && reviews.size() % s !=0 ){
                    // For a short last page the end is the remainder plus the page start: with 10
                    // reviews and s = 4, page 3 gets end = 2 + 8 = 10, so subList(8, 10).
                    end = (reviews.size() % s) + ((i-1)*s);
                }
                // subList gives a view onto the manager's list rather than a copy, so these pages
                // depend on that list not being structurally changed afterwards.
                item.setList(reviews.subList((i-1) * s, end));
                list.add(item);
            }
        }
        pageList = list;
    }
    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {

        LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.review_item, null);
        RelativeLayout layout1 = (RelativeLayout) view.findViewById(R.id.layout1);
        RelativeLayout layout2 = (RelativeLayout) view.findViewById(R.id.layout2);
        RelativeLayout layout3 = (RelativeLayout) view.findViewById(R.id.layout3);
        RelativeLayout layout4 = (RelativeLayout) view.findViewById(R.id.layout4);
        final ImageView img1 = (ImageView) view.findViewById(R.id.iv_img1);
        final ImageView img2 = (ImageView) view.findViewById(R.id.iv_img2);
        final ImageView img3 = (ImageView) view.findViewById(R.id.iv_img3);
        final ImageView img4 = (ImageView) view.findViewById(R.id.iv_img4);
        TextView tv1 = (TextView) view.findViewById(R.id.tv1);
        TextView tv2 = (TextView) view.findViewById(R.id.tv2);
        TextView tv3 = (TextView) view.findViewById(R.id.tv3);
        TextView tv4 = (TextView) view.findViewById(R.id.tv4);
        ScreenSizeHelper screen = new ScreenSizeHelper();
        // Each card image is given a height of half the screen width reported by ScreenSizeHelper.
        int h = screen.getWidth() / 2;

        ReviewGroup reviewGroup = pageList.get(position);

        // Slots are filled in order and made visible only when a review exists for them; other
        // slots keep the visibility set in review_item, so a page of two fills only layout1 and
        // layout2. Items past the fourth in a group match no case and are not shown.
        for (int i=0; i<reviewGroup.getList().size(); i++){

            // Declared final so the click listeners below can capture this review.
            final ReviewMapper item = reviewGroup.getList().get(i);

            switch (i) {
                case 0:
                    layout1.setVisibility(View.VISIBLE);
                    img1.getLayoutParams().height = h;
                    ImageLoaderManager.getInstance().load(item.getThumbnail(),img1);
                    tv1.setText(item.getTitle());
                    img1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The current review is set before posting, so code reacting to the
                            // event can also read it from ReviewManager.
                            ReviewManager.getInstance().setCurrentReviewItem(item);
                            MainBus.getInstance().post(item);
                        }
                    });
                    break;

                case 1:
                    layout2.setVisibility(View.VISIBLE);
                    img2.getLayoutParams().height = h;
                    ImageLoaderManager.getInstance().load(item.getThumbnail(),img2);
                    tv2.setText(item.getTitle());
                    img2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ReviewManager.getInstance().setCurrentReviewItem(item);
                            MainBus.getInstance().post(item);
                        }
                    });
                    break;

                case 2:
                    layout3.setVisibility(View.VISIBLE);
                    img3.getLayoutParams().height = h;
                    ImageLoaderManager.getInstance().load(item.getThumbnail(),img3);
                    tv3.setText(item.getTitle());
                    img3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ReviewManager.getInstance().setCurrentReviewItem(item);
                            MainBus.getInstance().post(item);
                        }
                    });
                    break;

                case 3:
                    layout4.setVisibility(View.VISIBLE);
                    img4.getLayoutParams().height = h;
                    ImageLoaderManager.getInstance().load(item.getThumbnail(),img4);
                    tv4.setText(item.getTitle());
                    img4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ReviewManager.getInstance().setCurrentReviewItem(item);
                            MainBus.getInstance().post(item);
                        }
                    });
                    break;
            }
        }

        // The inflated page itself is returned as the key that isViewFromObject matches and
        // destroyItem removes.
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pageList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
