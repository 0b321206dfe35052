/*
 * Builds a fragment that plays one YouTube video. newInstance stores the id in the arguments, and
 * onCreateView reads it back and loads the embed page into a new WebView.
 */
package com.pelreria.kaybee.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Plays a YouTube video, given by its id, in a WebView that fills its container.
 */
public class VideoFragment extends Fragment {

    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

    public static VideoFragment newInstance(String id) {
        VideoFragment f = new VideoFragment();
        Bundle bdl = new Bundle(1);
        bdl.putString(EXTRA_MESSAGE, id);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        // The embedded player page needs JavaScript to run.
        webView.getSettings().setJavaScriptEnabled(true);
        // A null id would load the bare embed path.
        webView.loadUrl("https://www.youtube.com/embed/" + getArguments().getString(EXTRA_MESSAGE));
        return webView;
    }
}
