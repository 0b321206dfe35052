/*
 * Acts as the app's splash and first-run screen. Behind a spinner, a background task loads
 * profile, review, news and agent data, while a second task gets a push token and registers it
 * with the server. It then walks the user through location permission, location settings and
 * notification dialogs before opening MasterActivity. The static fields activity, prefs, dialog
 * and googleApiClient are shared by the static permission flow, every dialog button handler and
 * the static location listener, so onCreate must set them before any of these run. The stored
 * firstRun flag picks the path: on first run the tutorial pager is shown and its skip text leads
 * on; otherwise initPermission runs as soon as loading ends.
 */
package com.pelreria.kaybee.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.pelreria.kaybee.R;
import com.pelreria.kaybee.adapter.TutorialPageAdapter;
import com.pelreria.kaybee.exception.InternetConnectionException;
import com.pelreria.kaybee.manager.AgentManager;
import com.pelreria.kaybee.manager.Constants;
import com.pelreria.kaybee.manager.Contextor;
import com.pelreria.kaybee.manager.HTTPManager;
import com.pelreria.kaybee.manager.NewsManager;
import com.pelreria.kaybee.manager.ReviewManager;
import com.pelreria.kaybee.manager.ServiceEndPoint;
import com.pelreria.kaybee.manager.SettingManager;
import com.pelreria.kaybee.model.AgentMapper;
import com.pelreria.kaybee.model.MapClusterItem;
import com.pelreria.kaybee.model.NewsMapper;
import com.pelreria.kaybee.model.ProfileMapper;
import com.pelreria.kaybee.model.RegisterReqBody;
import com.pelreria.kaybee.model.ResultDto;
import com.pelreria.kaybee.model.ReviewMapper;
import com.pelreria.kaybee.model.SearchResultDto;
import com.pelreria.kaybee.utility.ServiceHelper;
import com.pelreria.kaybee.utility.Utilities;
import com.pelreria.kaybee.view.PagerContainer;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

// Check for Internet when start this app.
public class MainActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Spinner shown in LoadDataTask.onPreExecute and dismissed in its onPostExecute; it is not
     * cancelable, so the user waits until loading ends.
     */
    private ProgressDialog mLoading;
    private ViewPager pager;
    private PagerContainer pagerContainer;
    private TutorialPageAdapter adapter;
    private ImageView splashScreen;
    private TextView tvSkip;

    /**
     * Preferences key for the push token the server accepted; while the stored value is empty,
     * initReg fetches and registers a token on each launch.
     */
    private String DEVICE_TOKEN = "deviceToken";
    private GoogleCloudMessaging gcm;
    private RelativeLayout tutorialRoot;
    /**
     * isGotoSetting is set on every pause and, together with goToSettingCount, decides whether
     * onResume reruns the permission flow; isConnected is set when the location client connects.
     */
    private boolean  isConnected, isGotoSetting = false;

    /**
     * These are static so the static permission flow, the dialog listeners and the static location
     * listener can reach them; onCreate assigns them, so nothing below may run before it.
     */
    private static SharedPreferences prefs;
    private static Activity activity;
    private static Dialog dialog;
    private static GoogleApiClient googleApiClient;
    /**
     * Set by initPermission when it is called before the location client has connected;
     * onConnected clears it and reruns initPermission.
     */
    private static boolean isInitPending;

    /**
     * Called only from LoadDataTask.onPostExecute on first run; binds the tutorial pager to its
     * adapter and makes the skip text open MasterActivity.
     */
    private void initInstances() {
        tvSkip = (TextView)findViewById(R.id.skip);
        splashScreen = (ImageView)findViewById(R.id.splashScreen);
        tutorialRoot = (RelativeLayout)findViewById(R.id.tutorial_root);

        pagerContainer = (PagerContainer)findViewById(R.id.pager_container);
        pager = pagerContainer.getViewPager();
        adapter = new TutorialPageAdapter(this);
        pager.setAdapter(adapter);

        tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToMaster();
            }
        });
    }

    /**
     * Builds and shows a two-button dialog from the custom layout. The left and right listeners
     * receive the labels l and r, and neither button closes the dialog by itself, so every handler
     * below calls dialog.dismiss() itself.
     */
    private static void Alerts(Context _context,
                               String title,
                               String subtitle,
                               View.OnClickListener lListener,
                               View.OnClickListener rListener,
                               String l,
                               String r) {
        // Each call replaces the static reference, so dismiss() in handlers and in onResume
        // reaches only the most recently shown dialog.
        dialog = new Dialog(_context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);

        TextView tvTitle = (TextView)dialog.findViewById(R.id.tv_title);
        TextView tvSubTitle = (TextView)dialog.findViewById(R.id.tv_subtitle);
        tvTitle.setText(title);
        tvSubTitle.setText(subtitle);

        TextView leftBtn = (TextView)dialog.findViewById(R.id.left_btn);
        TextView rightBtn = (TextView)dialog.findViewById(R.id.right_btn);
        leftBtn.setText(l);
        rightBtn.setText(r);
        leftBtn.setOnClickListener(lListener);
        rightBtn.setOnClickListener(rListener);

        dialog.show();
    }

    /**
     * Request code matched in onRequestPermissionsResult to recognise the answer to this batch of
     * requests.
     */
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    /**
     * Collects location, storage and camera permissions that are not yet granted and requests them
     * in one batch; when all three are already granted it goes straight on to initPermission.
     */
    private static void initPermissionWrapper() {
        final List<String> permissionsNeeded = new ArrayList<String>();
        final List<String> permissionsList = new ArrayList<String>();
        // A permission is named in the message only when it is not granted and the system reports
        // that no rationale should be shown, as addPermission returns false just then.
        if (!addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION))
            permissionsNeeded.add("Location");

        if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissionsNeeded.add("Photo");

        if (!addPermission(permissionsList, Manifest.permission.CAMERA))
            permissionsNeeded.add("Camera");

        // With names to show, the request waits behind an OK/Cancel box, for example "You need to
        // grant access to Location, Camera"; otherwise the system prompt appears at once.
        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                // Need Rationale
                String message = "You need to grant access to " + permissionsNeeded.get(0);
                for (int i = 1; i < permissionsNeeded.size(); i++)
                    message = message + ", " + permissionsNeeded.get(i);

                // Cancel only closes the box, so the flow stops there and nothing further runs
                // until onResume or a later launch.
                showMessageOKCancel(message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(activity, permissionsList.
                                        toArray(new String[permissionsList.size()]),
                                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                            }
                        });
            } else
                ActivityCompat.requestPermissions(activity, permissionsList.
                        toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        } else initPermission();

    }
    /**
     * Adds the permission to the list when it is not granted; returns false only in that case and
     * when no rationale should be shown, and true otherwise, including when the permission is
     * already granted.
     */
    private static boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
                return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
            {
                // Every permission starts as granted, so one absent from this request (because it
                // was already granted) still passes the check. Any denied one sends the flow back
                // to initPermissionWrapper, which asks again.
                Map<String, Integer> perms = new HashMap<>();

                // Initial
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);

                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                // Check that all permissions were granted
                if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                    initPermission();
                else initPermissionWrapper();
            }
            break;
            default:
                // Other request codes go to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Preferences key; it reads as true until notiAlert writes false, and from then on launches
     * skip the tutorial.
     */
    private static String FIRST_RUN = "firstRun";
    /**
     * Central location step: it checks location availability and, depending on first run, a known
     * current location and the pause counter, shows the matching dialog or starts location updates
     * and moves on. It is called from the permission flow, from LoadDataTask, from onResume and
     * from onConnected.
     */
    public static void initPermission() {
        // Until the API client has connected, the flow waits for onConnected to run it.
        if (!googleApiClient.isConnected()) {
            isInitPending = true;
            return;
        }
        // Availability is queried a second time when the first call returns null; if both calls
        // return null, the flow takes the location-off branch.
        LocationAvailability availability = LocationServices.FusedLocationApi.getLocationAvailability(googleApiClient);

        if (availability == null) {
            availability = LocationServices.FusedLocationApi.getLocationAvailability(googleApiClient);
        }

        if (availability != null && availability.isLocationAvailable()) {
            // On first run, both buttons end in the notification dialog, called with false because
            // the tutorial's skip text is what opens MasterActivity then.
            if (prefs.getBoolean(FIRST_RUN, true)) {
                Alerts(activity,
                        String.format(activity.getString(R.string.gps_not_found_message), activity.getString(R.string.app_name)),
                        activity.getString(R.string.gps_not_fount_subtitle),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                notiAlert(false);
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Updates run at high accuracy, are spaced 20000 ms (20 s) apart
                                // and arrive only after a move of at least 500 m; each one reaches
                                // the static listener below.
                                LocationRequest locationRequest = new LocationRequest()
                                        .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                                        .setSmallestDisplacement(500)
                                        .setInterval(20000);
                                // Updates start only when fine or coarse location is granted; with
                                // neither granted, the dialog just closes and nothing follows.
                                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                        || ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                    LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, listener);
                                    notiAlert(false);
                                }
                            }
                        },
                        activity.getString(R.string.dont_allow),
                        activity.getString(R.string.allow));
            } else {
                // Not first run and no location stored yet: the user is asked again, and either
                // answer opens MasterActivity (Allow does so only when a location permission is
                // granted).
                if (AgentManager.getInstance().getCurrentLocation() == null) {
                    Alerts(activity,
                            String.format(activity.getString(R.string.gps_not_found_message), activity.getString(R.string.app_name)),
                            activity.getString(R.string.gps_not_fount_subtitle),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    redirectToMaster();
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    LocationRequest locationRequest = new LocationRequest()
                                            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                                            .setSmallestDisplacement(500)
                                            .setInterval(20000);
                                    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                            || ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, listener);
                                        redirectToMaster();
                                    }
                                }
                            },
                            activity.getString(R.string.dont_allow),
                            activity.getString(R.string.allow));

                } else {
                    // A location is already stored, so updates start at once with the same
                    // settings and the user goes on without a dialog.
                    LocationRequest locationRequest = new LocationRequest()
                            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                            .setSmallestDisplacement(500)
                            .setInterval(20000);

                    LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, listener);
                    redirectToMaster();
                }
            }
        } else {
            // Location is off. The settings prompt is offered only while no pause has happened;
            // after the user returns from elsewhere, the flow moves on without asking again.
            if (goToSettingCount == 0) {
                Alerts(activity,
                        String.format(activity.getString(R.string.gps_turn_on_message), activity.getString(R.string.app_name)),
                        "",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opening system location settings pauses this activity, which
                                // raises goToSettingCount; onResume then reruns this method once.
                                // The dialog is closed here only on first run, but onResume closes
                                // it anyway.
                                activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                if (prefs.getBoolean(FIRST_RUN, true)) dialog.dismiss();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel leads to the notification dialog on first run and
                                // straight to MasterActivity afterwards.
                                boolean isFirst = prefs.getBoolean(FIRST_RUN, true);
                                if (isFirst) {
                                    dialog.dismiss();
                                    notiAlert(false);
                                } else {
                                    dialog.dismiss();
                                    redirectToMaster();
                                }
                            }
                        },
                        activity.getString(R.string.setting),
                        activity.getString(R.string.cancel));
            } else {
                if (!prefs.getBoolean(FIRST_RUN, true)) {
                    redirectToMaster();
                } else {
                    notiAlert(false);
                }
            }
        }
    }

    /**
     * Asks whether to allow notifications and stores the answer through SettingManager;
     * isNeedRedirect decides whether either button then opens MasterActivity.
     */
    private static void notiAlert(final boolean isNeedRedirect) {
        // The first-run flag is cleared as soon as this dialog appears, before any answer, so a
        // later launch skips the tutorial even if the app closes with the dialog open.
        prefs.edit().putBoolean(FIRST_RUN, false).apply();
        Alerts(activity,
                String.format(activity.getString(R.string.noti_inform_message), activity.getString(R.string.app_name)),
                activity.getString(R.string.noti_inform_subtitle),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SettingManager.getInstance().setNotification(false);
                        dialog.dismiss();
                        if (isNeedRedirect) {
                            redirectToMaster();
                        }
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SettingManager.getInstance().setNotification(true);
                        dialog.dismiss();
                        if (isNeedRedirect) {
                            redirectToMaster();
                        }
                    }
                },
                activity.getString(R.string.dont_allow),
                activity.getString(R.string.ok));
    }

    /**
     * Plain system dialog for the permission rationale; only OK runs a listener, and Cancel just
     * closes it.
     */
    private static void showMessageOKCancel(String message,
                                            DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting starts before the layout is set, so failures during setup are reported
        // too.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_tutorial);

        // The static activity and prefs must be assigned before the permission flow below, which
        // reads both.
        activity = this;
        prefs = getSharedPreferences(getString(R.string.shared_application), MODE_PRIVATE);
        // APIClient
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // Check if this first run
        if (prefs.getBoolean(FIRST_RUN, true)) {
            // On first run permissions are asked at once. The location client only connects in
            // onStart, so initPermission reached from here sets the pending flag and runs later
            // from onConnected.
            initPermissionWrapper();
        }

        // Loading spinner shown while LoadDataTask runs; setCancelable(false) keeps Back or an
        // outside touch from closing it.
        mLoading = new ProgressDialog(this, R.style.DialogCustom);
        mLoading.setMessage(getString(R.string.loading));
        mLoading.setIndeterminate(true);
        mLoading.setCancelable(false);
        mLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // Request Token
        initReg();

        // This activity is a Splash screen.
        // And we need to do some in background thread such as: init api, check connection, ....
        new LoadDataTask().execute();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connects the location client each time the activity starts; the result arrives in
        // onConnected or onConnectionFailed.
        googleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disconnects only a connected client, so stopping before the connection completes does
        // nothing here.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Counts every pause, including ones caused by the system permission prompt or the
        // location settings screen.
        isGotoSetting = true;
        goToSettingCount++;
    }

    /**
     * Static, so the count persists for as long as the process does, across new instances of this
     * activity.
     */
    private static int goToSettingCount = 0;
    @Override
    protected void onResume() {
        super.onResume();
        // Any custom dialog still open is closed on return, so initPermission can show a fresh
        // one.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();

        // The flow reruns only on the first resume after a pause (count exactly 1); later returns,
        // for example a second visit to settings, leave the screen as it is.
        if (isGotoSetting && goToSettingCount == 1) {
            initPermission();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the user cannot leave the splash or tutorial screen midway.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Do nothing
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

// For LocationService.
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // If initPermission was called before the connection was ready, the deferred call happens
        // here, once, as the flag is cleared first.
        isConnected = true;
        if (isInitPending) {
            isInitPending = false;
            initPermission();
        }
    }
    @Override
    public void onConnectionSuspended(int i) {
    }
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    private void initReg() {
        String defaultValue = "";
        // Process Device Token
        if (prefs.getString(DEVICE_TOKEN, defaultValue).equals(defaultValue)) {
            new RegisterInstanceID().execute();
        }
    }

    /**
     * Loads the profile, then reviews, news and agents, each only if its manager is still empty.
     * An IOException at any step skips the remaining steps and, like no connection, shows the
     * no-internet alert.
     */
    class LoadDataTask extends AsyncTask<String, Void, Void> {
        private Exception exception;
        private Gson gson;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shown only if not already visible, so a repeated run does not stack spinners.
            if (!mLoading.isShowing()) mLoading.show();
            // Dates in the server's JSON are parsed with the app's input date format.
            gson = new GsonBuilder()
                    .setDateFormat(Constants.IN_DATE_FORMAT)
                    .create();
        }

        @Override
        protected Void doInBackground(String... params) {
            // Without a connection no request is made and the no-internet alert appears in
            // onPostExecute.
            if (!Utilities.isConnectedInternet(MainActivity.this)) {
                exception = new InternetConnectionException();
            } else {
                try {
                    // Initial Profile Data(set current user).
                    Response res = HTTPManager.getInstance().getData(ServiceEndPoint.GET_PROFILE, 0, 0, null);
                    // The profile is fetched on every run; the current user is set only when the
                    // body's message code is the string "200", even when the HTTP status is a
                    // success.
                    if (res.isSuccessful()) {
                        Type boundType = new TypeToken<ResultDto<ProfileMapper>>(){}.getType();
                        ResultDto<ProfileMapper> data = gson.fromJson(res.body().string(), boundType);
                        if (data.getMessageCode().equals("200")) {
                            SettingManager.getInstance().setDao(data.getResult());
                        }
                    } else {
                        // Unsuccessful responses only have their body closed; the remaining
                        // requests still run.
                        res.body().close();
                    }

                    // Initial Data(Review).
                    if (ReviewManager.getInstance().getDao().size() < 1) {
                        // Reviews, news and agents are fetched only when their manager is still
                        // empty, so data already held from an earlier run is kept.
                        Response response = HTTPManager.getInstance().getData(ServiceEndPoint.GET_REVIEWS, 0, 0, null);
                        if (response.isSuccessful()) {
                            Type boundType = new TypeToken<SearchResultDto<ReviewMapper>>(){}.getType();
                            SearchResultDto<ReviewMapper> data = gson.fromJson(response.body().string(), boundType);
                            if (data.getMessageCode().equals("200")) {
                                // An empty result list leaves the manager as it is, so the next
                                // launch fetches it again.
                                if (data.getResult().size() > 0) {
                                    ReviewManager.getInstance().setDao(data.getResult());
                                }
                            }
                        } else {
                            response.body().close();
                        }
                    }

                    // Initial Data(News).
                    if (NewsManager.getInstance().getDao().size() < 1) {
                        // News starts at page 1 with the page size from resources; the results
                        // pass through ServiceHelper.convertSearchNews before being stored.
                        Response response = HTTPManager.getInstance().getData(ServiceEndPoint.GET_NEWS,
                                1, getResources().getInteger(R.integer.news_page_size), null);
                        if (response.isSuccessful()) {
                            Type boundType = new TypeToken<SearchResultDto<NewsMapper>>(){}.getType();
                            SearchResultDto<NewsMapper> data = gson.fromJson(response.body().string(), boundType);
                            if (data.getMessageCode().equals("200")) {
                                if (data.getResult().size() > 0) {
                                    NewsManager.getInstance().setDao(ServiceHelper.convertSearchNews(data));
                                }
                            }

                            // Paging state and request time are reset after any successful HTTP
                            // response, even when the message code is not "200".
                            NewsManager.getInstance().setCurrentPage(1);
                            NewsManager.getInstance().setIsLoadMore(false);
                            NewsManager.getInstance().setReqTime(data.getRequestTime());
                        } else {
                            response.body().close();
                        }
                    }

                    // Initial Data for map(all agent).
                    if (AgentManager.getInstance().getDao().size() < 1) {
                        // The agent list here is what loadMapPicture later reads to cache pictures
                        // for the map.
                        Response response = HTTPManager.getInstance().getData(ServiceEndPoint.GET_AGENTS, 0, 0, null);
                        if (response.isSuccessful()) {
                            Type boundType = new TypeToken<SearchResultDto<AgentMapper>>(){}.getType();
                            SearchResultDto<AgentMapper> data = gson.fromJson(response.body().string(), boundType);
                            if (data.getMessageCode().equals("200")) {
                                if (data.getResult().size() > 0) {
                                    AgentManager.getInstance().setData(data.getResult());
                                }
                            }
                        } else {
                            response.body().close();
                        }
                    }
                } catch (IOException ex) {
                    // An IOException skips all remaining requests; it is kept so onPostExecute can
                    // show the no-internet alert.
                    exception = ex;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void data) {
            super.onPostExecute(data);
            // The first-run flag is read after loading: first run shows the tutorial in place of
            // the splash image; later runs go straight into the permission flow.
            if (prefs.getBoolean(FIRST_RUN, true)) {
                initInstances();
                splashScreen.setVisibility(View.GONE);
                tutorialRoot.setVisibility(View.VISIBLE);
            } else {
                if (mLoading.isShowing()) mLoading.dismiss();
                initPermission();
            }
            // The spinner is closed on both paths, so the tutorial is never covered by it.
            if (mLoading.isShowing()) mLoading.dismiss();
            // The alert appears after navigation has started, so on a later run it may show over
            // the location dialogs.
            if (exception != null) {
                Utilities.Alert(MainActivity.this,
                        getString(R.string.warning),
                        getString(R.string.no_internet_connection));
            }
        }
    }

// Request some information with SERVER GCM & OUR SERVER
    class RegisterInstanceID extends AsyncTask<String, Void, String> {
        /**
         * Gets a push token in the background, then decides whether to register it or to swap it
         * for the stored one. Both fields are set in doInBackground and read in onPostExecute.
         */
        private Exception exception;
        private String token;
        private Context context;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            context = Contextor.getInstance().getContext();
        }

        @Override
        protected String doInBackground(String... params) {
            if (!Utilities.isConnectedInternet(MainActivity.this)) {
                exception = new InternetConnectionException();
            } else {
                // The messaging instance is created once and kept in the activity's field.
                if (gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(MainActivity.this);
                }

                InstanceID instanceID = InstanceID.getInstance(MainActivity.this);
                try {
                    // Asks for a token scoped to push messaging for the sender id kept in
                    // resources; an IOException leaves token null and triggers the alert.
                    token = instanceID.getToken(getString(R.string.gcm_project_number), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                } catch (IOException ex) {
                    exception = ex;
                }
            }

            // Returns null when there is no connection or the request failed; onPostExecute then
            // does nothing further.
            return token;
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            if (exception != null) {
                Utilities.Alert(MainActivity.this,
                        getString(R.string.warning),
                        getString(R.string.no_internet_connection));
            } else {
                // With no stored token, the new one is registered. When a different token is
                // stored, the old one is unregistered first, and Unregister then registers the new
                // one. An equal token needs no call.
                if (data != null) {
                    String oldToken = prefs.getString(DEVICE_TOKEN, "");
                    if (token != null) {
                        if (oldToken.equals("")) {
                            new Register().execute(data);
                        } else {
                            if (!token.equals(oldToken)) {
                                new Unregister().execute(oldToken, token);
                            }
                        }
                    }
                }
            }
        }
    }

// Update Device Token to Server
    class Register extends AsyncTask<String, Void, ResultDto<Boolean>> {
        /**
         * Sends a token to the server and stores it locally only once the server confirms.
         */
        String token;
        private Exception exception;
        private Context context;
        private Gson gson;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            context = Contextor.getInstance().getContext();
            gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        }

        @Override
        protected ResultDto<Boolean> doInBackground(String... params) {
            // The token is the first argument to execute; it is kept in a field so onPostExecute
            // can save it.
            token = params[0];
            if (!Utilities.isConnectedInternet(context)) {
                exception = new InternetConnectionException();
            } else {
                try {
                    // Posts the token wrapped in RegisterReqBody; a failed status closes the body
                    // and returns null.
                    Response response = HTTPManager.getInstance().postData(ServiceEndPoint.REGISTER, new RegisterReqBody(token));
                    if (response.isSuccessful()) {
                        Type boundType = new TypeToken<ResultDto<Boolean>>(){}.getType();
                        return gson.fromJson(response.body().string(), boundType);
                    } else {
                        response.body().close();
                    }
                } catch (IOException e) {
                    exception = e;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(ResultDto<Boolean> data) {
            super.onPostExecute(data);
            if (exception != null) {
                Utilities.Alert(MainActivity.this,
                        getString(R.string.warning),
                        getString(R.string.no_internet_connection));
            } else {
                // Stored only when the message code is "200" and the result is true, so a rejected
                // token leaves preferences empty and initReg retries on the next launch.
                if (data != null) {
                    if (data.getMessageCode().equals("200")) {
                        if (data.getResult()) {
                            prefs.edit().putString(DEVICE_TOKEN, token).apply();
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes the old token on the server, then registers the new one. It expects
     * execute(oldToken, newToken) in that order.
     */
    class Unregister extends AsyncTask<String, Void, ResultDto<Boolean>> {
        String u_oldToken;
        String u_token;
        private Exception exception;
        private Context context;
        private Gson gson;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            context = Contextor.getInstance().getContext();
            gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        }

        @Override
        protected ResultDto<Boolean> doInBackground(String... params) {
            // params[0] is the token to drop and params[1] is the one to register afterwards.
            u_oldToken = params[0];
            u_token = params[1];
            if (!Utilities.isConnectedInternet(context)) {
                exception = new InternetConnectionException();
            } else {
                try {
                    // Only the old token is sent; the new one waits until the server confirms the
                    // removal.
                    Response response = HTTPManager.getInstance().postData(ServiceEndPoint.UNREGISTER, new RegisterReqBody(u_oldToken));
                    if (response.isSuccessful()) {
                        Type boundType = new TypeToken<ResultDto<Boolean>>(){}.getType();
                        return gson.fromJson(response.body().string(), boundType);
                    } else {
                        response.body().close();
                    }
                } catch (IOException e) {
                    exception = e;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(ResultDto<Boolean> data) {
            super.onPostExecute(data);
            if (exception != null) {
                Utilities.Alert(MainActivity.this,
                        getString(R.string.warning),
                        getString(R.string.no_internet_connection));
            } else {
                if (data != null) {
                    if (data.getMessageCode().equals("200")) {
                        if (data.getResult()) {
                            // The local token is cleared before the new registration, so if that
                            // registration fails the key stays empty and initReg starts again on
                            // the next launch.
                            prefs.edit().remove(DEVICE_TOKEN).apply();
                            // Apply new token.
                            new Register().execute(u_token);
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts the map picture downloads, which continue after this returns, and then opens
     * MasterActivity.
     */
    private static void redirectToMaster() {
        loadMapPicture();

        Intent i = new Intent(activity, MasterActivity.class);
        // Both flags are added to the intent that opens MasterActivity.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(i);
    }

    /**
     * Canonical paths resolve "." and ".." segments and symbolic links. The separator is added so
     * a sibling such as "/files/AppCache2" is not taken for a child of "/files/AppCache".
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String directoryPath = directory.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(directoryPath);
    }

    // Picasso holds its targets weakly, so each download's target is kept here until it ends.
    private static final List<Target> mapTargets = new ArrayList<Target>();

    /**
     * Downloads each agent's picture that is not cached yet and saves it as JPEG in a cache folder
     * under internal storage, named after the app, for the map to use.
     */
    private static void loadMapPicture() {
        final List<MapClusterItem> itemList = AgentManager.getInstance().getDao();
        final String dirpath = activity.getFilesDir().getPath();

        File imageRoot = new File(dirpath, activity.getString(R.string.app_name) + "Cache");
        // mkdir's result is ignored; if the folder exists or cannot be made, list() below decides
        // whether anything is downloaded.
        imageRoot.mkdir();

        for (final MapClusterItem item : itemList) {
            if (item.imageUrl != null && !item.imageUrl.equals("")) {
                String[] urlParts = item.imageUrl.split("/", 5);
                // The folder is listed again for each item, but files appear only when downloads
                // finish, so two items with the same file name both download and the later one
                // overwrites the earlier.
                String[] cachedFiles = imageRoot.list();
                // URLs with fewer than five parts, or a folder that cannot be listed (list()
                // returns null), are skipped.
                if (cachedFiles != null && urlParts.length > 4 && !Arrays.asList(cachedFiles).contains(urlParts[4])) {
                    Picasso.with(activity)
                        .load(item.imageUrl)
                        .resizeDimen(R.dimen.user_action_height, R.dimen.user_action_height)
                        .centerCrop()
                        .into(new Target() {
                            {
                                // The instance initializer registers the target as soon as it is
                                // built, before Picasso receives it, so it stays reachable until a
                                // callback removes it.
                                mapTargets.add(this);
                            }

                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                // The target removes itself in both the loaded and failed
                                // callbacks, so the list holds only downloads still running.
                                mapTargets.remove(this);
                                File imageRoot = new File(dirpath, activity.getString(R.string.app_name) + "Cache");
                                // The URL is split again here with the same limit, so the file
                                // name matches the one checked before the download.
                                String[] urlParts = item.imageUrl.split("/", 5);
                                File file = new File(imageRoot, urlParts[4]);

                                try {
                                    // The write is skipped when the resolved file would land
                                    // outside the cache folder, for example for a name that
                                    // contains "../".
                                    if (!isInsideDirectory(imageRoot, file)) {
                                        return;
                                    }
                                    FileOutputStream ostream = new FileOutputStream(file);
                                    // Saved at JPEG quality 100; any error while opening or
                                    // writing the file is printed and the picture is not cached.
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
                                    ostream.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                                // A failed download is not retried here; because no file was
                                // written, the next call to loadMapPicture tries it again.
                                mapTargets.remove(this);
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {

                            }
                        });
                }
            }
        }
    }

// For listener LocationService
    static LocationListener listener = new LocationListener() {
        // Receives each update started by initPermission, looks up an address for it and stores
        // both in AgentManager.
        @Override
        public void onLocationChanged(Location location) {
            String address = "";
            Geocoder geocoder;
            try {
                // The geocoder uses the static activity as its context and the device's default
                // locale for the address text.
                geocoder = new Geocoder(MainActivity.activity, Locale.getDefault());
                List<Address> addresses = geocoder.getFromLocation(
                        location.getLatitude(),
                        location.getLongitude(),
                        // Get just a single address.
                        1);
                // A location the geocoder finds no address for keeps an empty address.
                if (addresses != null && !addresses.isEmpty()) {
                    // The first three address lines are joined with spaces; getAddressLine returns
                    // null for a line the address lacks, and concatenation turns it into the text
                    // "null".
                    String cityName = addresses.get(0).getAddressLine(0);
                    String stateName = addresses.get(0).getAddressLine(1);
                    String countryName = addresses.get(0).getAddressLine(2);
                    address += cityName + " " + stateName + " " + countryName;
                }
            } catch (IOException e) {}

            // The location is stored even when geocoding throws or finds nothing, in which case
            // the address is empty.
            AgentManager.getInstance().setCurrentLocation(location, address);
        }
    };
}
