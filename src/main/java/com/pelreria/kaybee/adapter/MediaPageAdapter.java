package com.pelreria.kaybee.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelreria.kaybee.R;
import com.pelreria.kaybee.manager.ImageLoaderManager;
import com.pelreria.kaybee.manager.bus.MainBus;
import com.pelreria.kaybee.model.MediaMapper;

import java.util.List;

/**
 * Media pager of the detail screens: one page per item showing its thumbnail. On a video item
 * (one with a YouTube id) a tap posts the item, which plays in the detail's youtube_fragment, and
 * a long press posts the YouTube id, which opens the video over the screen.
 */
public class MediaPageAdapter extends PagerAdapter {

    private Context context;
    private List<MediaMapper> mediaList;

    public MediaPageAdapter(Context context_, List<MediaMapper> mediaList_) {
        context = context_;
        mediaList = mediaList_;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated unattached because the view is added to the container below, and adding an
        // already attached view would throw.
        View view = LayoutInflater.from(context).inflate(R.layout.simple_image_item, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_image);

        final MediaMapper item = mediaList.get(position);
        if (item.getThumbnail() != null) {
            ImageLoaderManager.getInstance().load(item.getThumbnail(), imageView);
        }

        // Pages whose YouTube id is null or empty get no listeners, so a tap or long press on them
        // does nothing.
        if (item.getYoutubeId() != null && !item.getYoutubeId().equals("")) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainBus.getInstance().post(item);
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    MainBus.getInstance().post(item.getYoutubeId());
                    // Returning true consumes the long press, so the click listener does not also
                    // fire and play the item in place.
                    return true;
                }
            });
        }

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
        // The page object instantiateItem returns is the view itself.
        return view == object;
    }
}
