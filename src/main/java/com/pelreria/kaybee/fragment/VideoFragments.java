package com.pelreria.kaybee.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelreria.kaybee.utility.ScreenSizeHelper;

/**
 * The in-page player of the detail screens: a VideoFragment whose WebView is as wide as the
 * screen and 16:9 high, so it keeps its size inside a scrolling page.
 */
public class VideoFragments extends VideoFragment {

    public static VideoFragments newInstance(String youtubeId) {
        VideoFragments f = new VideoFragments();
        Bundle bdl = new Bundle(1);
        bdl.putString(EXTRA_MESSAGE, youtubeId);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent builds the WebView and starts loading the video; only its size changes here.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        int width = new ScreenSizeHelper().getWidth();
        // Height is width times 9 over 16 in whole pixels: a 1080-pixel-wide screen gives 607.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width * 9 / 16));
        return view;
    }
}
