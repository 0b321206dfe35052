/*
 * Shows the settings list and opens a detail screen for whichever row is tapped. onCreateView
 * inflates the layout, then initInstances looks up the views and calls initSetting to attach the
 * row listeners, and after that initToolbar installs this layout's toolbar as the host activity's
 * action bar. Each of the five rows replaces the contents of the root_setting_ container with a
 * SettingdetailFragment built from one SettingType constant's name. It also adds that swap to the
 * back stack so Back returns here. The host activity must be an AppCompatActivity because of the
 * casts in initToolbar.
 */
package com.pelreria.kaybee.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelreria.kaybee.R;

public class SettingFragment extends Fragment {

    private View rootView;
    private FrameLayout frameSetting;
    private RelativeLayout aboutLayout,profileLayout,privacyLayout,termLayout,cookieLayout;
    private ActionBar mainActionBar;
    private Toolbar toolBar;
    private ImageView toolBarTitle;

    /**
     * Row kinds are sent to SettingdetailFragment as String.valueOf of the constant, so ABOUT
     * becomes "ABOUT"; the detail screen compares against String.valueOf of the same constants, so
     * renaming one keeps both sides matched.
     */
    public enum SettingType {
        PROFILE, ABOUT,PRIVACY,TERM,COOKIE
    }
    /**
     * Attaches an empty arguments Bundle; nothing is read back from it in this class.
     */
    public static SettingFragment newInstance(){
        SettingFragment fragment = new SettingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        // Views must be looked up before initToolbar runs, since it uses toolBar and toolBarTitle.
        initInstances();
        initToolbar();
        return rootView;
    }

    private void initInstances(){
        // The toolbar and its title image are searched inside titleBarFrameLayout rather than the
        // whole view tree.
        FrameLayout titleBarFrameLayout = (FrameLayout) rootView.findViewById(R.id.titleBarFrameLayout);
        toolBarTitle = (ImageView) titleBarFrameLayout.findViewById(R.id.toolbar_title);
        toolBar = (Toolbar) titleBarFrameLayout.findViewById(R.id.toolbar);
        frameSetting = (FrameLayout) rootView.findViewById(R.id.setting_list);
        profileLayout = (RelativeLayout) rootView.findViewById(R.id.profile_layout);
        aboutLayout = (RelativeLayout) rootView.findViewById(R.id.about_layout);
        privacyLayout  = (RelativeLayout) rootView.findViewById(R.id.privacy_layout);
        termLayout = (RelativeLayout) rootView.findViewById(R.id.term_layout);
        cookieLayout = (RelativeLayout) rootView.findViewById(R.id.cookie_layout);

        initSetting();
    }
    private void initSetting(){
        profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // replace removes whatever fragment sits in root_setting_ and puts the detail
                // screen there; addToBackStack(null) records an unnamed entry, so Back or the
                // detail screen's up button pops back to this list.
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.root_setting_, SettingdetailFragment.newInstance(String.valueOf(SettingType.PROFILE)));
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.root_setting_, SettingdetailFragment.newInstance(String.valueOf(SettingType.ABOUT)));
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
        privacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.root_setting_, SettingdetailFragment.newInstance(String.valueOf(SettingType.PRIVACY)));
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
        termLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.root_setting_, SettingdetailFragment.newInstance(String.valueOf(SettingType.TERM)));
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
        cookieLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.root_setting_, SettingdetailFragment.newInstance(String.valueOf(SettingType.COOKIE)));
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
    }
    /**
     * Re-installs this layout's toolbar as the activity's action bar each time the view is
     * created, because the detail screen installs its own; the text title is hidden and an image
     * in toolBarTitle is shown instead.
     */
    private void initToolbar() {
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolBar);
        mainActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (mainActionBar != null) {
            mainActionBar.setDisplayShowTitleEnabled(false);
        }
        toolBarTitle.setImageResource(R.mipmap.nav_more);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Turns off the up arrow that SettingdetailFragment turns on, so returning from a detail
        // screen leaves no back arrow on the list.
        mainActionBar.setDisplayHomeAsUpEnabled(false);
    }
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
