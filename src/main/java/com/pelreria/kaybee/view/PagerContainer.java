package com.pelreria.kaybee.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Layout holder of a ViewPager that fills it; screens reach the pager through getViewPager.
 */
public class PagerContainer extends FrameLayout {

    private ViewPager mPager;

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Created here, so there is always exactly one pager and getViewPager never returns null.
        mPager = new ViewPager(context);
        // The pager fills the whole container.
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ViewPager getViewPager() {
        return mPager;
    }
}
