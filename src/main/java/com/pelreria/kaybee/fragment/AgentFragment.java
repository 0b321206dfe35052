/*
 * Shows agents as markers on a Google Map and in a list, with a profile panel for one selected
 * agent. onCreateView starts caching marker images, binds views, starts a LoadAgent fetch and
 * requests the map; once the map is ready, setUpMap creates the ClusterManager and clusters the
 * agents held by AgentManager. When the fetch succeeds, its result goes into AgentManager, the
 * list adapter is replaced and the markers are reclustered if a cluster manager exists. Agent
 * selections arrive as MapClusterItem events on MainBus, which is registered only between onStart
 * and onStop. Marker icons come from image files that loadMapPicture saves in the app files
 * directory, in a folder named after the app with "Cache" appended.
 */
package com.pelreria.kaybee.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.squareup.okhttp.Response;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.pelreria.kaybee.R;
import com.pelreria.kaybee.activity.MasterActivity;
import com.pelreria.kaybee.adapter.AgentListViewAdapter;
import com.pelreria.kaybee.exception.InternetConnectionException;
import com.pelreria.kaybee.manager.AgentManager;
import com.pelreria.kaybee.manager.Constants;
import com.pelreria.kaybee.manager.Contextor;
import com.pelreria.kaybee.manager.HTTPManager;
import com.pelreria.kaybee.manager.ImageLoaderManager;
import com.pelreria.kaybee.manager.ServiceEndPoint;
import com.pelreria.kaybee.manager.bus.MainBus;
import com.pelreria.kaybee.model.AgentMapper;
import com.pelreria.kaybee.model.MapClusterItem;
import com.pelreria.kaybee.model.SearchResultDto;
import com.pelreria.kaybee.utility.SocialHelper;
import com.pelreria.kaybee.utility.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AgentFragment extends Fragment {

    private View rootView;
    private ActionBar mainActionBar;
    private Toolbar toolBar;
    private LinearLayout listLayout;
    private ListView lvAgent;
    private AgentListViewAdapter mAdapter;
    /**
     * True while the list is expanded to 250dp. The slide bars toggle it, and opening a profile
     * clears it.
     */
    private boolean isFullList = false;
    private ImageView ivSlideBarTop;
    private ImageView ivSlideBarBottom;
    private ImageView ivMyLocationTop;
    private ImageView ivMyLocationBottom;
    private RelativeLayout frameProfile;
    private ImageView ivProfile;
    private ImageView ivLocation;
    private ImageView ivCall;
    private TextView tvRank;
    private TextView tvName;
    private TextView tvPosition;
    private ImageView btnFb;
    private ImageView btnTwitter;
    private ImageView btnLine;
    private ImageView btnGoogle;
    private ImageView toolBarTitle;
    private ClusterManager<MapClusterItem> mClusterManager;
    private int count;
    /**
     * Code of the agent whose profile panel is open, or null. A second event with the same code
     * closes the panel.
     */
    private String currentCodeProfile;
    private boolean isMapPictureLoaded = false;
    /**
     * Null until the getMapAsync callback runs, so any code that uses the map must run after that
     * callback.
     */
    private GoogleMap mMap;
    // Picasso holds a Target weakly, so the pending image targets are kept here until they finish.
    private final List<Target> imageTargets = new ArrayList<Target>();

    /**
     * Creates the fragment with an empty arguments bundle.
     */
    public static AgentFragment newInstance() {
        AgentFragment fragment = new AgentFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it, because the fragment manager adds the
        // returned view to the container.
        rootView = inflater.inflate(R.layout.fragment_agent, container, false);

        // Needs only the activity and AgentManager's items, not the views, so image downloads can
        // start before anything is bound.
        if (!isMapPictureLoaded) {
            loadMapPicture();
        }

        // Views are bound before the fetch and the map callback are started, because their results
        // write to lvAgent, frameProfile and the slide bars.
        initInstances();
        setUpMapIfNeeded();
        initToolbar();
        return rootView;
    }

    /**
     * Binds every view and sets an empty adapter. It also wires the slide bars through three list
     * states: hidden, 160dp and 250dp. From hidden, the bottom bar opens the list at 250dp; the
     * top bar then shrinks it to 160dp; a further tap on the top bar hides it.
     */
    private void initInstances() {

        // The toolbar and its image title live inside the title bar frame, so they are looked up
        // there.
        FrameLayout titleBarFrameLayout = (FrameLayout) rootView.findViewById(R.id.titleBarFrameLayout);
        toolBarTitle = (ImageView) titleBarFrameLayout.findViewById(R.id.toolbar_title);
        toolBar = (Toolbar) titleBarFrameLayout.findViewById(R.id.toolbar);
        listLayout = (LinearLayout) rootView.findViewById(R.id.list_layout);
        lvAgent = (ListView) rootView.findViewById(R.id.lv_agent);
        ivSlideBarTop = (ImageView) rootView.findViewById(R.id.iv_slide_bar_top);
        ivSlideBarBottom = (ImageView) rootView.findViewById(R.id.iv_slide_bar_bottom);
        ivMyLocationTop = (ImageView) rootView.findViewById(R.id.iv_my_location_top);
        ivMyLocationBottom = (ImageView) rootView.findViewById(R.id.iv_my_location_bottom);
        frameProfile = (RelativeLayout) rootView.findViewById(R.id.frame_agent_list);
        ivProfile = (ImageView) rootView.findViewById(R.id.iv_profile);
        ivLocation = (ImageView) rootView.findViewById(R.id.iv_location);
        ivCall = (ImageView) rootView.findViewById(R.id.iv_call);
        tvRank = (TextView) rootView.findViewById(R.id.tv_rank);
        tvName = (TextView) rootView.findViewById(R.id.tv_name);
        tvPosition = (TextView) rootView.findViewById(R.id.tv_position);
        btnFb = (ImageView) rootView.findViewById(R.id.btn_fb);
        btnTwitter = (ImageView) rootView.findViewById(R.id.btn_twitter);
        btnLine = (ImageView) rootView.findViewById(R.id.btn_line);
        btnGoogle = (ImageView) rootView.findViewById(R.id.btn_google);

        mAdapter = new AgentListViewAdapter();
        lvAgent.setAdapter(mAdapter);

        ivSlideBarTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFullList) {
                    ViewGroup.LayoutParams params = lvAgent.getLayoutParams();
                    // 160dp is converted to pixels with the screen density, so at density 2.0 the
                    // list is 320 px tall.
                    int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160,
                            getActivity().getResources().getDisplayMetrics());
                    params.height = height;
                    lvAgent.setLayoutParams(params);
                    isFullList = false;

                    listLayout.setVisibility(View.VISIBLE);
                    ivSlideBarTop.setVisibility(View.VISIBLE);
                    ivSlideBarBottom.setVisibility(View.GONE);
                } else {
                    // isFullList is already false here. The visible my-location button moves to
                    // the bottom so that it follows the collapsed list.
                    ivSlideBarTop.setVisibility(View.GONE);
                    listLayout.setVisibility(View.GONE);
                    ivSlideBarBottom.setVisibility(View.VISIBLE);
                    ivMyLocationTop.setVisibility(View.GONE);
                    ivMyLocationBottom.setVisibility(View.VISIBLE);
                }
            }
        });

        ivSlideBarBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivSlideBarBottom.setVisibility(View.GONE);
                ivSlideBarTop.setVisibility(View.VISIBLE);
                listLayout.setVisibility(View.VISIBLE);
                isFullList = true;
                ViewGroup.LayoutParams params = lvAgent.getLayoutParams();
                // 250dp becomes 500 px at density 2.0.
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250,
                        getActivity().getResources().getDisplayMetrics());
                params.height = height;
                lvAgent.setLayoutParams(params);
                ivMyLocationTop.setVisibility(View.VISIBLE);
                ivMyLocationBottom.setVisibility(View.GONE);
            }
        });

        // The two my-location buttons do the same thing; which one is visible depends on the list
        // state.
        ivMyLocationTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToLocation();
            }
        });

        ivMyLocationBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToLocation();
            }
        });

    }

    /**
     * Uses the last location held by AgentManager. With no location, it shows an alert with an
     * empty title; otherwise it animates to zoom 14. mMap must already be set by the map callback.
     */
    private void goToLocation() {
        Location curLo = AgentManager.getInstance().getCurrentLocation();
        if (curLo == null) {
            Utilities.Alert(getActivity(), "", getActivity().getResources().getString(R.string.gps_unavailable_to_find_location));
        } else {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(curLo.getLatitude(), curLo.getLongitude()), 14.0f));
        }
    }

    /**
     * Installs the fragment's toolbar as the activity's action bar, which requires an
     * AppCompatActivity host. The text title is hidden in favour of the image title.
     */
    private void initToolbar() {

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolBar);
        mainActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mainActionBar.setDisplayShowTitleEnabled(false);
        toolBarTitle.setImageResource(R.mipmap.nav_agent_distributor);

    }

    /**
     * Each call starts a new LoadAgent fetch, and this runs from both onCreateView and onResume.
     * The map itself is requested only while mMap is still null.
     */
    private void setUpMapIfNeeded() {
        new LoadAgent().execute();
        if (mMap == null) {
            // The map is a child fragment declared in this fragment's layout, so it is found
            // through the child fragment manager.
            SupportMapFragment mapInit = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map));
            mapInit.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // mMap is assigned before setUpMap, because setUpMap and the renderer read it.
                    mMap = googleMap;
                    setUpMap();
                }
            });
        }
    }

    /**
     * Rebuilds the map state: it clears the old markers, positions the camera and creates a fresh
     * ClusterManager. With location permission, it also wires the listeners, moves the location
     * button and clusters the agents.
     */
    private void setUpMap() {
        mMap.clear();
        Location curLocation = AgentManager.getInstance().getCurrentLocation();
        if (curLocation == null) {
            // With no known location, the camera falls back to a fixed coordinate at zoom 13.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(13.761036, 100.540615), 13.0f));
        } else {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(curLocation.getLatitude(), curLocation.getLongitude()), 13.0f));
        }
        // Initialize the manager with the context and the map.
        mClusterManager = new ClusterManager<MapClusterItem>(getActivity(), mMap);

        // Either fine or coarse permission is enough. Without both, this setup adds no listeners
        // or markers.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
            // The built-in my-location button is turned off; the fragment's own ivMyLocation
            // buttons serve that role instead.
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
            mMap.getUiSettings().setZoomControlsEnabled(false);

            // Point the map's listeners at the listeners implemented by the cluster
            // manager.
            mMap.setInfoWindowAdapter(mClusterManager.getMarkerManager());
            // The cluster manager receives camera changes so it can recluster as the zoom changes,
            // and it also receives marker and info window clicks.
            mMap.setOnCameraChangeListener(mClusterManager);
            mMap.setOnMarkerClickListener(mClusterManager);
            mMap.setOnInfoWindowClickListener(mClusterManager);
            // Tapping empty map hides the profile panel and brings back the top slide bar.
            mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    frameProfile.setVisibility(View.GONE);
                    ivSlideBarTop.setVisibility(View.VISIBLE);
                    ivSlideBarBottom.setVisibility(View.GONE);
                }
            });

            View locationButton = ((View) rootView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
            // position on bottom
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            // The margins are in pixels, not dp: 30 px on the right and 30 px at the bottom.
            rlp.setMargins(0, 0, 30, 30);

            // Clusters the agents already stored, now that both the map and the cluster manager
            // exist.
            initClusterValue();
        }
    }

    /**
     * Replaces the cluster manager's items with every agent that has a position. Items with a null
     * position are skipped. This needs mClusterManager and mMap from setUpMap.
     */
    private void initClusterValue() {
        List<MapClusterItem> itemList = AgentManager.getInstance().getDao();
        // A fetch may have added agents since the first call, so their images are queued too.
        if (!isMapPictureLoaded) {
            loadMapPicture();
        }
        // The items are cleared first, so that reclustering after each fetch does not add the same
        // agents twice.
        mClusterManager.clearItems();
        for (MapClusterItem item : itemList) {
            if (item.getPosition() != null) {
                mClusterManager.addItem(item);
            }
        }

        // The renderer is set before cluster(), so the markers it draws use the cached profile
        // icons.
        mClusterManager.setRenderer(new ItemRenderer());
        mClusterManager.cluster();
    }

    /**
     * Draws each agent as a marker whose icon is that agent's cached image. Cluster markers keep
     * the options the library passes in.
     */
    private class ItemRenderer extends DefaultClusterRenderer<MapClusterItem> {
        private final IconGenerator mIconGenerator = new IconGenerator(getActivity());
        private final IconGenerator mClusterIconGenerator = new IconGenerator(getActivity());
        private final ImageView mClusterImageView;
        private final ImageView mImageView;
        /**
         * Icon side in pixels. It uses the same dimension that loadMapPicture resizes the
         * downloads to, so cached images fill the icon.
         */
        private final int mDimension;

        public ItemRenderer() {
            // The superclass needs mMap and mClusterManager, so a renderer can be built only after
            // setUpMap has run.
            super(getActivity(), mMap, mClusterManager);

            View multiProfile = getActivity().getLayoutInflater().inflate(R.layout.profile_item, null);
            mClusterIconGenerator.setContentView(multiProfile);
            mClusterImageView = (ImageView) multiProfile.findViewById(R.id.image);

            mImageView = new ImageView(getActivity());
            // getDimension returns pixels as a float, and the cast truncates it.
            mDimension = (int) getResources().getDimension(R.dimen.user_action_height);
            mImageView.setLayoutParams(new ViewGroup.LayoutParams(mDimension, mDimension));
            int padding = (int) getResources().getDimension(R.dimen.custom_profile_padding);
            mImageView.setPadding(padding, padding, padding, padding);
            mIconGenerator.setContentView(mImageView);
        }

        @Override
        protected void onBeforeClusterItemRendered(MapClusterItem person, MarkerOptions markerOptions) {
            mImageView.setImageDrawable(null);
            if (person.imageUrl != null && !person.imageUrl.equals("")) {
                File imageRoot = new File(getActivity().getFilesDir(), getString(R.string.app_name) + "Cache");
                String[] urlParts = person.imageUrl.split("/", 5);
                // list() returns null if the cache folder does not exist.
                String[] cachedFiles = imageRoot.list();

                // Draw a single person.
                // Set the info window to show their name.
                // A URL without a file part under the host has no cached image.
                if (cachedFiles != null && urlParts.length > 4 && Arrays.asList(cachedFiles).contains(urlParts[4])) {
                    File file = new File(imageRoot, urlParts[4]);
                    // A file that fails to decode leaves the icon empty.
                    mImageView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                }
            }
            // One shared ImageView serves every marker, emptied above so that a person without a
            // cached image does not show the one before. makeIcon snapshots its current content
            // into a bitmap, so the view can be reused for the next person.
            Bitmap icon = mIconGenerator.makeIcon();
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon)).title(person.name);

        }

        @Override
        protected void onBeforeClusterRendered(Cluster<MapClusterItem> cluster, MarkerOptions markerOptions) {
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            // Group markers only when there are more than 100 of them.
            return cluster.getSize() > 100;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Runs after initToolbar has set mainActionBar, and keeps the up arrow hidden on this screen.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        mainActionBar.setDisplayHomeAsUpEnabled(false);
    }

    /**
     * Events are received only while the fragment is started, which is when its views exist.
     */
    @Override
    public void onStart() {
        super.onStart();
        MainBus.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        MainBus.getInstance().unregister(this);
    }

    /**
     * Each resume fetches the agents again and requests the map if it is not yet set.
     */
    @Override
    public void onResume() {
        super.onResume();

        setUpMapIfNeeded();
    }

    /**
     * For each agent with an image URL whose file is not yet cached, it downloads the image
     * through Picasso. The image is resized to a square of user_action_height, center-cropped, and
     * saved as a JPEG under the name the renderer looks for. Markers pick the file up the next
     * time they are rendered.
     */
    private void loadMapPicture() {
        List<MapClusterItem> itemList = AgentManager.getInstance().getDao();
        // Captured as a final local, because the download callback runs later and needs the folder
        // path.
        final String dirpath = getActivity().getFilesDir().getPath();
        File imageRoot = new File(dirpath, getString(R.string.app_name) + "Cache");
        // mkdir returns false when the folder already exists. The result is ignored; the call only
        // ensures that list() below has a folder to read.
        imageRoot.mkdir();
        for (final MapClusterItem item : itemList) {
            if (item.imageUrl != null && !item.imageUrl.equals("")) {
                String[] urlParts = item.imageUrl.split("/", 5);
                String[] cachedFiles = imageRoot.list();

                // Downloads only when the name is missing from the cache folder.
                if (cachedFiles != null && urlParts.length > 4 && !Arrays.asList(cachedFiles).contains(urlParts[4])) {
                    Picasso.with(getActivity())
                            .load(item.imageUrl)
                            .resizeDimen(R.dimen.user_action_height, R.dimen.user_action_height)
                            .centerCrop()
                            .into(new Target() {
                                {
                                    // The instance initializer registers the target as soon as it
                                    // is created, before Picasso starts. Both outcomes remove it
                                    // again.
                                    imageTargets.add(this);
                                }

                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                    imageTargets.remove(this);
                                    // The file name is recomputed from item.imageUrl with the same
                                    // split as above, so the name matches what the renderer looks
                                    // for. The app name is read through the application, as the
                                    // screen may have been left by now.
                                    File imageRoot = new File(dirpath, Contextor.getInstance().getContext().getString(R.string.app_name) + "Cache");
                                    String[] urlParts = item.imageUrl.split("/", 5);
                                    // urlParts has at least five parts here, because the URL
                                    // passed the length check before the download was queued.
                                    File file = new File(imageRoot, urlParts[4]);
                                    try {
                                        FileOutputStream ostream = new FileOutputStream(file);
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
                                        ostream.close();
                                    } catch (Exception e) {
                                        // A failed write leaves no file, so a later loadMapPicture
                                        // queues the image again.
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onBitmapFailed(Drawable errorDrawable) {
                                    // A failed download saves nothing and will be retried on a
                                    // later call.
                                    imageTargets.remove(this);
                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {

                                }
                            });
                }
            }
        }
    }

    /**
     * Opens or closes the profile panel for the agent posted on MainBus. For example, an event for
     * A opens A, an event for B switches the panel to B, and a second event for B closes it.
     */
    @Subscribe
    public void busEventRecieved(final MapClusterItem item) {
        if (currentCodeProfile != null && currentCodeProfile.equals(item.code)) {
            ivSlideBarBottom.setVisibility(View.GONE);
            ivSlideBarTop.setVisibility(View.VISIBLE);
            frameProfile.setVisibility(View.GONE);
            currentCodeProfile = null;
        } else {
            currentCodeProfile = item.code;
            // An expanded list is shrunk back to 160dp, and both slide bars are hidden while the
            // panel shows.
            if (isFullList) {
                ViewGroup.LayoutParams params = lvAgent.getLayoutParams();
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160,
                        getActivity().getResources().getDisplayMetrics());
                params.height = height;
                lvAgent.setLayoutParams(params);
                isFullList = false;
            }
            ivSlideBarBottom.setVisibility(View.GONE);
            ivSlideBarTop.setVisibility(View.GONE);
            frameProfile.setVisibility(View.VISIBLE);

            // The thumbnail is loaded as a circle into the profile image.
            ImageLoaderManager.getInstance().loadCircle(item.thumbnail, ivProfile);
            tvRank.setText(item.rank);
            tvName.setText(item.name);
            tvPosition.setText(item.position);

            // An agent without a position still gets the panel, but the camera stays where it is.
            if (item.getPosition() != null) {
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(item.getPosition(), 14.0f));
            }

            // The listeners are replaced on every open, so each click uses the agent currently
            // shown.
            ivLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getPosition() != null) {
                        Location curLo = AgentManager.getInstance().getCurrentLocation();
                        if (curLo == null) {
                            Utilities.Alert(getActivity(), "", getActivity().getResources().getString(R.string.gps_unavailable_to_find_location));
                            return;
                        }
                        // Locale.ENGLISH forces a decimal point, and %f gives six decimals, so
                        // 13.5 becomes "13.500000" even in locales that use commas. The agent's
                        // name goes in parentheses as a label for each point.
                        String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?saddr=%f,%f(%s)&daddr=%f,%f (%s)",
                                curLo.getLatitude(), curLo.getLongitude(), item.name, item.getPosition().latitude, item.getPosition().longitude, item.name);
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse(uri));
                        // The intent targets the Maps app's activity directly, not whatever app
                        // handles the URL.
                        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                        startActivity(intent);
                    }
                }
            });

            ivCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL opens the dialer with the number filled in; it places no call.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    callIntent.setData(Uri.parse("tel:" + item.phoneNumber));
                    getActivity().startActivity(callIntent);
                }
            });

            // A social button gets a listener only when its handle is non-null and non-empty; the
            // listeners of the agent shown before are dropped first.
            btnFb.setOnClickListener(null);
            btnTwitter.setOnClickListener(null);
            btnLine.setOnClickListener(null);
            btnGoogle.setOnClickListener(null);
            if (item.facebook != null && !item.facebook.equals("")) {
                btnFb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If the helper returns null, nothing starts.
                        Intent intent = SocialHelper.getFBIntent(getActivity(), item.facebook);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                });
            }

            if (item.twitter != null && !item.twitter.equals("")) {
                btnTwitter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = SocialHelper.getTwitterIntent(getActivity(), item.twitter);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                });
            }

            if (item.line != null && !item.line.equals("")) {
                btnLine.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = SocialHelper.getLineIntent(getActivity(), item.line);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                });
            }

            // The instagram handle drives btnGoogle.
            if (item.instagram != null && !item.instagram.equals("")) {
                btnGoogle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = SocialHelper.getInstagramIntent(getActivity(), item.instagram);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                });
            }

        }
    }

    /**
     * Fetches the agent list off the main thread and stores it in AgentManager. The fields are per
     * task, and each execute creates a new instance, so an error never carries over to another
     * fetch.
     */
    class LoadAgent extends AsyncTask<String, Void, SearchResultDto<AgentMapper>> {
        private Exception exception;
        private Gson gson;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog belongs to the host activity, so this cast requires a
            // MasterActivity host.
            if (!((MasterActivity) getActivity()).mLoading.isShowing()) {
                ((MasterActivity) getActivity()).mLoading.show();
            }
            // The date format comes from Constants, so that date fields in the response parse.
            gson = new GsonBuilder().setDateFormat(Constants.IN_DATE_FORMAT).create();
        }

        @Override
        protected SearchResultDto<AgentMapper> doInBackground(String... params) {

            // When offline or when the read fails, the task sets the exception and returns null;
            // onPostExecute shows the no-connection alert.
            if (!Utilities.isConnectedInternet(Contextor.getInstance().getContext())) {
                exception = new InternetConnectionException();
            } else {
                try {
                    Response response = HTTPManager.getInstance().getData(ServiceEndPoint.GET_AGENTS, 0, 0, null);

                    // A failed response or a null result also returns null, with no exception
                    // set. In that case onPostExecute only dismisses the dialog.
                    if (response.isSuccessful()) {
                        // The anonymous TypeToken captures the full generic type, so Gson builds
                        // AgentMapper items, not raw maps.
                        Type boundType = new TypeToken<SearchResultDto<AgentMapper>>() {
                        }.getType();
                        // string() reads the whole body and closes it.
                        SearchResultDto<AgentMapper> data = gson.fromJson(response.body().string(), boundType);
                        if (data.getResult() != null) {
                            // Stores the agents where initClusterValue and loadMapPicture read
                            // them through getDao.
                            AgentManager.getInstance().setData(data.getResult());
                            return data;
                        }
                    } else {
                        // The unread body is closed so the connection is released.
                        response.body().close();
                    }
                } catch (IOException e) {
                    // Only IOException is caught here; other exceptions are not handled by this
                    // task.
                    exception = e;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(SearchResultDto<AgentMapper> data) {
            super.onPostExecute(data);
            // The user may have left the screen while the fetch ran; its views and dialog are gone.
            if (getActivity() == null) return;

            if (exception != null) {
                if (((MasterActivity) getActivity()).mLoading.isShowing()) {
                    ((MasterActivity) getActivity()).mLoading.dismiss();
                }
                Utilities.Alert(getActivity(), getString(R.string.warning), getString(R.string.no_internet_connection));
            } else {
                // The list and markers refresh only when the response's message code is "200".
                if (data != null && data.getMessageCode().equals("200")) {
                    // A new adapter is set so that the list rebinds after the fetch.
                    mAdapter = new AgentListViewAdapter();
                    lvAgent.setAdapter(mAdapter);
                    // This also starts downloads for any images that are not cached yet, then
                    // reclusters. Until the map is ready there is no cluster manager; setUpMap
                    // clusters the stored agents then.
                    if (mClusterManager != null) initClusterValue();
                }
            }
            // This runs on every path, and the isShowing check keeps the error path from
            // dismissing the dialog twice.
            if (((MasterActivity) getActivity()).mLoading.isShowing()) {
                ((MasterActivity) getActivity()).mLoading.dismiss();
            }
        }
    }

}
