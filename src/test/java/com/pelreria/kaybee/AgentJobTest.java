/*
 * Robolectric tests of the agent tab. Each test resets the shared harness, grants permissions and
 * sets a current location. It then opens the master screen on that tab and captures the GoogleMap
 * from the tab's map fragment. The tests drive taps on list rows, buttons, the slide bar and the
 * map, and check the markers, row text, the agent card, started intents and alert dialogs. The
 * agents come from the harness's stubbed server data.
 */
package com.pelreria.kaybee;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.pelreria.kaybee.activity.MasterActivity;
import com.pelreria.kaybee.fragment.AgentFragment;
import com.pelreria.kaybee.manager.AgentManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Executor;

import static com.pelreria.kaybee.NewsJobTest.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Agent tab's map, nearest-first list, slide bar, my-location and agent card. */
@RunWith(RobolectricTestRunner.class)
public class AgentJobTest {
    /**
     * Set by open(). A test may call open() again, which replaces all four fields.
     */
    private ActivityController<MasterActivity> controller;
    private MasterActivity master;
    private View root;
    private GoogleMap map;

    @Before
    public void setUp() throws Exception {
        // The harness is reset and permissions are granted before the location is set and the
        // activity is launched.
        Harness.setUp();
        Harness.grantRuntime();
        // 66 m south of the first agent (Siam).
        Location here = new Location("gps");
        here.setLatitude(13.7460);
        here.setLongitude(100.5393);
        // This must run before open(), because the listed distances and the directions URL are
        // measured from this point.
        AgentManager.getInstance().setCurrentLocation(here, "Siam");
        open();
    }

    /** Opens Master on the Agent tab and takes its map. */
    private void open() {
        controller = MasterJobTest.launch(null);
        master = controller.get();
        master.findViewById(R.id.menuAgentRadioButton).performClick();
        Harness.settle();
        // If no AgentFragment is attached, agents stays null and the next line throws, which fails
        // the test during setup.
        Fragment agents = null;
        for (Fragment f : master.getSupportFragmentManager().getFragments()) {
            if (f instanceof AgentFragment) agents = f;
        }
        root = agents.getView();
        ((SupportMapFragment) agents.getChildFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        // The ready callback runs from queued work, so map is set only after the
                        // following settle. Tests read it only after open() returns.
                        map = googleMap;
                    }
                });
        Harness.settle();
    }

    @After
    public void tearDown() {
        Harness.tearDown();
    }

    private ListView list() {
        return (ListView) root.findViewById(R.id.lv_agent);
    }

    /**
     * Builds a fresh row view from the adapter rather than from the ListView's laid-out children.
     * Rows can then be read and clicked whatever is on screen.
     */
    private View row(int position) {
        return list().getAdapter().getView(position, null, list());
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        root.findViewById(id).performClick();
        // Idling the main looper runs the work the click posted, such as starting an activity or
        // showing a dialog, before the asserts run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int visibility(int id) {
        return root.findViewById(id).getVisibility();
    }

    @Test
    public void mapListAndAgentCard() {
        // The stub data has five agents, which gives one marker each, titled with the agent's
        // first and last name.
        assertEquals(5, map.getMarkers().size());
        StringBuilder titles = new StringBuilder();
        for (Marker m : map.getMarkers()) titles.append(m.getTitle()).append(";");
        assertTrue(titles.toString().contains("Somchai Jaidee;"));

        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            rows.append(text(row(i), R.id.tv_name)).append(" ").append(text(row(i), R.id.tv_distance)).append("; ");
        }
        // Rows run nearest first. Short distances show in metres with " M" and longer ones in
        // kilometres with " KM", with trailing zeros dropped, as "6.4" shows. The nearest agent
        // lies 0.0006 degrees of latitude north of here, which is about 66 m.
        assertEquals("Somchai Jaidee 66 M; Suda Rakdee 2.64 KM; Malee Wongsa 3.63 KM; Preecha Thongdee 4.21 KM; "
                + "Anan Sukjai 6.4 KM; ", rows.toString());

        // A tap on the nearest agent's row opens its card and centres the map on the agent.
        View somchai = row(0);
        somchai.performClick();
        assertEquals(View.VISIBLE, visibility(R.id.frame_agent_list));
        assertEquals("Gold / Somchai Jaidee / Agent", text(root, R.id.tv_rank) + " / " + text(root, R.id.tv_name)
                + " / " + text(root, R.id.tv_position));
        // The camera target is the agent's latitude, 13.7460 + 0.0006, not the user's.
        assertEquals(13.7466, map.getCameraPosition().target.latitude, 1e-9);

        click(R.id.iv_call);
        Intent call = shadowOf(master).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // ACTION_DIAL only fills in the dialer, so the app needs no call permission for it.
        assertEquals("tel:020000001", call.getDataString());
        click(R.id.iv_location);
        Intent route = shadowOf(master).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // The start address is the current location with six decimals and the agent's name in
        // brackets, and the destination is the agent. startsWith allows more parameters after it.
        assertTrue(route.getDataString(), route.getDataString().startsWith(
                "http://maps.google.com/maps?saddr=13.746000,100.539300(Somchai Jaidee)&daddr=13.746600,100.539300"));
        click(R.id.btn_fb);
        assertEquals(Intent.ACTION_VIEW, shadowOf(master).getNextStartedActivity().getAction());
        // The nearest agent's stub data gives no Twitter link, so that button gets no listener.
        assertFalse(root.findViewById(R.id.btn_twitter).hasOnClickListeners());

        // The same agent again closes the card; so does a tap on the map.
        somchai.performClick();
        assertEquals(View.GONE, visibility(R.id.frame_agent_list));
        assertEquals(View.VISIBLE, visibility(R.id.iv_slide_bar_top));
        row(1).performClick();
        assertEquals("Suda Rakdee", text(root, R.id.tv_name));
        // Switching to an agent without a Facebook link must clear the listener left by the
        // previous agent.
        assertFalse("Somchai's Facebook kept", root.findViewById(R.id.btn_fb).hasOnClickListeners());
        // The tap point is far from every marker, so it counts as a plain map tap.
        map.tapMap(new LatLng(13.0, 100.0));
        assertEquals(View.GONE, visibility(R.id.frame_agent_list));
        assertEquals(View.VISIBLE, visibility(R.id.iv_slide_bar_top));
    }

    @Test
    public void slideBarAndMyLocation() {
        // Converts dp to pixels. The int cast truncates, so at density 1.5, 250 dp becomes 375 px.
        float density = master.getResources().getDisplayMetrics().density;
        // Hide, grow to 250dp, shrink to 160dp, hide again.
        click(R.id.iv_slide_bar_top);
        assertEquals(View.GONE, visibility(R.id.list_layout));
        assertEquals(View.VISIBLE, visibility(R.id.iv_slide_bar_bottom));
        click(R.id.iv_slide_bar_bottom);
        assertEquals(View.VISIBLE, visibility(R.id.list_layout));
        assertEquals((int) (250 * density), list().getLayoutParams().height);
        click(R.id.iv_slide_bar_top);
        assertEquals(View.VISIBLE, visibility(R.id.list_layout));
        assertEquals((int) (160 * density), list().getLayoutParams().height);
        click(R.id.iv_slide_bar_top);
        assertEquals(View.GONE, visibility(R.id.list_layout));

        // My location: the map moves there; without a location, an alert.
        click(R.id.iv_my_location_bottom);
        CameraPosition camera = map.getCameraPosition();
        assertEquals(13.7460, camera.target.latitude, 1e-9);
        assertEquals(14.0f, camera.zoom, 0f);
        // Clearing the location makes the same button fall back to an alert.
        AgentManager.getInstance().setCurrentLocation(null, null);
        click(R.id.iv_my_location_bottom);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unable to find your location", shadowOf(alert).getMessage().toString());
        // Dismissing the dialog lets the later isShowing check prove that a new dialog appeared,
        // not this one.
        alert.dismiss();

        // Directions need a location too.
        row(0).performClick();
        click(R.id.iv_location);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Null means no directions intent was started without a location.
        assertNull(shadowOf(master).getNextStartedActivity());
    }

    /**
     * Reads a marker's icon bitmap by reflection through the helper in NewsJobTest, because Marker
     * exposes no getter for it. Throws when no marker has the title.
     */
    private Bitmap icon(String title) throws Exception {
        for (Marker m : map.getMarkers()) {
            if (m.getTitle().equals(title)) {
                return (Bitmap) field(field(m, Marker.class, "icon"), BitmapDescriptor.class, "bitmap");
            }
        }
        throw new AssertionError("no marker " + title);
    }

    @Test
    public void reloadKeepsOneMarkerPerAgentEachWithItsOwnPicture() throws Exception {
        // Somchai's picture is cached; Suda, drawn next, has none.
        File cache = new File(master.getFilesDir(), "KayBeeCache");
        // Puts the first agent's picture in the app's cache folder before the reload, so the
        // reload finds it there.
        Files.copy(new File("stubs/server/images/agent1.png").toPath(), new File(cache, "agent1.png").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // Gives the second agent in the stub server data an empty thumbnail, so it has no picture
        // to load.
        Harness.serverData().getAsJsonArray("agents").get(1).getAsJsonObject().addProperty("thumbnail", "");
        master.reloadAgent();
        Harness.settle();
        // Still five markers after the reload, so the reload does not add duplicates.
        assertEquals(5, map.getMarkers().size());
        // sameAs compares pixels. It catches a marker drawn with the icon left over from the agent
        // drawn before it.
        assertFalse("Suda shows Somchai's picture", icon("Suda Rakdee").sameAs(icon("Somchai Jaidee")));

        // Leaving while a reload runs.
        master.reloadAgent();
        // The activity is destroyed while the second reload is still running. The test passes if
        // settling afterwards throws nothing.
        controller.pause().stop().destroy();
        Harness.settle();
    }

    @Test
    public void agentsFetchedBeforeTheMapIsReadyAppearWithIt() {
        // The fetch answers at once, before the map's ready callback.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                // Running each background task on the calling thread makes the fetch finish before
                // the map's ready callback.
                command.run();
            }
        });
        // open() runs again after the override, so the new activity's fetch uses the inline
        // executor.
        open();
        assertEquals(5, map.getMarkers().size());
    }
}
