/*
 * Shows one settings detail screen, chosen by a string argument: either social links from a stored
 * profile or a text document read from assets. newInstance stores the value under EXTRA_MESSAGE
 * and onCreate reads it into type. onCreateView then runs initInstances, which uses type to pick
 * the title image, which of frameAbout and framePrivacy is visible, and the content to load,
 * before initToolbar installs this layout's toolbar as the activity's action bar. The options-menu
 * callbacks show a back arrow whose tap pops this screen off the back stack. The host activity
 * must be an AppCompatActivity because of the casts in initToolbar.
 */
package com.pelreria.kaybee.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelreria.kaybee.R;
import com.pelreria.kaybee.manager.SettingManager;
import com.pelreria.kaybee.model.ProfileMapper;
import com.pelreria.kaybee.utility.SocialHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class SettingdetailFragment extends Fragment {


    /**
     * Bundle key for the screen kind; the value is expected to be the name of a
     * SettingFragment.SettingType constant.
     */
    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    private View rootView;
    private FrameLayout frameAbout,framePrivacy;
    private ImageView btnFb,btnTwitter,btnLine,btnGoogle,btnIg;
    private ActionBar mainActionBar;
    private Toolbar toolBar;
    private ImageView toolBarTitle;
    private String type;
    private ProfileMapper profile;
    private TextView tvPrivacy;

    public static SettingdetailFragment newInstance(String value){
        SettingdetailFragment fragment = new SettingdetailFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_MESSAGE,value);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the options-menu callbacks below are invoked for this fragment.
        setHasOptionsMenu(true);
        // Read here because initInstances, which runs later from onCreateView, branches on type;
        // type must be non-null by then, since it is used as the receiver of equals.
        type = getArguments().getString(EXTRA_MESSAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setting_detail, container, false);
        initInstances();
        initToolbar();
        return rootView;
    }

    private void initInstances(){
        FrameLayout titleBarFrameLayout = (FrameLayout) rootView.findViewById(R.id.titleBarFrameLayout);
        toolBarTitle = (ImageView) titleBarFrameLayout.findViewById(R.id.toolbar_title);
        toolBar = (Toolbar) titleBarFrameLayout.findViewById(R.id.toolbar);
        frameAbout = (FrameLayout) rootView.findViewById(R.id.frame_about);
        btnFb = (ImageView) rootView.findViewById(R.id.btn_fb);
        btnTwitter = (ImageView) rootView.findViewById(R.id.btn_twitter);
        btnLine = (ImageView) rootView.findViewById(R.id.btn_line);
        btnGoogle = (ImageView) rootView.findViewById(R.id.btn_google);
        btnIg = (ImageView) rootView.findViewById(R.id.btn_ig);
        framePrivacy = (FrameLayout) rootView.findViewById(R.id.frame_privacy);
        tvPrivacy = (TextView) rootView.findViewById(R.id.tv_privacy);

        // Each branch compares against the same String.valueOf form that SettingFragment sends.
        // PRIVACY, TERM and COOKIE all reuse framePrivacy and tvPrivacy, differing in the asset
        // file name taken from string resources and, for COOKIE, the title image.
        if(type.equals(String.valueOf(SettingFragment.SettingType.ABOUT))){
            toolBarTitle.setImageResource(R.mipmap.nav_about);
            frameAbout.setVisibility(View.VISIBLE);
            framePrivacy.setVisibility(View.GONE);
            initAbout();
        }
        else if(type.equals(String.valueOf(SettingFragment.SettingType.PRIVACY))){
            toolBarTitle.setImageResource(R.mipmap.nav_privacy_policy);
            frameAbout.setVisibility(View.GONE);
            framePrivacy.setVisibility(View.VISIBLE);
            readFile(getString(R.string.privacy_file_name));
        }
        else if(type.equals(String.valueOf(SettingFragment.SettingType.TERM))){
            toolBarTitle.setImageResource(R.mipmap.nav_privacy_policy);
            frameAbout.setVisibility(View.GONE);
            framePrivacy.setVisibility(View.VISIBLE);
            readFile(getString(R.string.term_of_use_file_name));
        }
        else if(type.equals(String.valueOf(SettingFragment.SettingType.COOKIE))){
            toolBarTitle.setImageResource(R.mipmap.nav_cookie_policy);
            frameAbout.setVisibility(View.GONE);
            framePrivacy.setVisibility(View.VISIBLE);
            readFile(getString(R.string.cookie_file_name));
        }
    }
    // Shows the text of an asset file line by line in tvPrivacy
    private void readFile(String filename){
        BufferedReader reader = null;
        // Cleared first so text from an earlier call is not kept ahead of the new file.
        tvPrivacy.setText("");
        try {
            reader = new BufferedReader(new InputStreamReader(getResources().getAssets().open(filename)));

            String mLine;
            while ((mLine = reader.readLine()) != null) {
                // readLine strips line terminators, so a newline is appended after each line; for
                // example "A\r\nB" is shown as "A\nB\n".
                tvPrivacy.append(mLine);
                tvPrivacy.append("\n");
            }
        } catch (IOException e) {
        } finally {
            // If opening or reading fails, the IOException is swallowed and tvPrivacy keeps
            // whatever lines were appended before the failure; reader stays null when open itself
            // failed, hence the check before closing.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }
    private void initAbout(){
        // The profile comes from the SettingManager singleton; when it is null, no button gets a
        // listener.
        profile = SettingManager.getInstance().getDao();
        if(profile!=null){
            // A link listener is attached only when its value is non-null, and a click starts an
            // activity only if SocialHelper returns an intent, so a null intent makes the tap do
            // nothing.
            if(profile.getFacebook()!=null){
                btnFb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = SocialHelper.getFBIntent(getActivity(),profile.getFacebook());
                        if(intent!=null) {
                            startActivity(intent);
                        }
                    }
                });
            }
            btnTwitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            if(profile.getLine()!=null){
                btnLine.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = SocialHelper.getLineIntent(getActivity(),profile.getLine());
                        if(intent!=null) {
                            startActivity(intent);
                        }
                    }
                });
            }
            btnGoogle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            btnIg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }
    /**
     * Makes this layout's toolbar the activity's action bar in place of the list screen's; the
     * title image set in initInstances is kept.
     */
    private void initToolbar() {
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolBar);
        mainActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (mainActionBar != null) {
            mainActionBar.setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Shows the up arrow with the custom back icon; SettingFragment hides it again when the
        // list is shown.
        mainActionBar.setDisplayHomeAsUpEnabled(true);
        mainActionBar.setHomeAsUpIndicator(R.mipmap.nav_icon_back);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                // Pops the transaction SettingFragment added to the back stack, returning to the
                // list.
                getActivity().onBackPressed();
                return true;
            // The action_login item is consumed here, so it is not passed on to other handlers.
            case R.id.action_login:
                return true;
        }
        return super.onOptionsItemSelected(item);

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
