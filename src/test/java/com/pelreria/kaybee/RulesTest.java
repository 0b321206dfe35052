/*
 * Checks rules that need no screen, in three groups. DateHelper parses and formats Buddhist-era
 * dates. ServiceHelper.convertAgentData labels and orders agents by distance once AgentManager has
 * a location. CountryListViewAdapter filters countries by name. setUp clears AgentManager's static
 * "instance" field, so a location set in one test is not seen in the next.
 */
package com.pelreria.kaybee;

import android.location.Location;
import android.os.Looper;
import android.widget.Filter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelreria.kaybee.adapter.CountryListViewAdapter;
import com.pelreria.kaybee.manager.AgentManager;
import com.pelreria.kaybee.model.AgentMapper;
import com.pelreria.kaybee.model.Country;
import com.pelreria.kaybee.model.MapClusterItem;
import com.pelreria.kaybee.utility.DateHelper;
import com.pelreria.kaybee.utility.ServiceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The rules the screens rest on: Buddhist-era dates, agent distances and order, the country filter. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Before
    public void setUp() throws Exception {
        // The agent test first expects no location at all, which holds only for a fresh
        // AgentManager.
        Harness.setStatic(AgentManager.class, "instance", null);
    }

    @Test
    public void buddhistEraDates() {
        // The server sends Thai dates (Buddhist era, 543 years ahead); the list shows them as sent.
        assertEquals("2017-05-01 10:20:30", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(DateHelper.strToDateTime("2560-05-01T10:20:30")));
        // 2542 minus 543 gives 1999, just as 2560 gives 2017 above: the parsed Date carries the
        // Gregorian year.
        assertEquals("1999-12-31 23:59:59", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(DateHelper.strToDateTime("2542-12-31T23:59:59")));
        // The display format keeps the Buddhist year as sent, with a short English month name.
        assertEquals("01 May 2560", DateHelper.getDateStrFormat("2560-05-01T10:20:30"));
    }

    @Test
    public void agentsNearestFirstWithDistanceLabels() {
        // At the equator, a longitude of 0.001 degree is about 111 m, 0.0111 about 1.24 km and 0.1
        // about 11.13 km. "none" has no coordinates at all. The agents are listed out of order, so
        // the result shows the sorting. The key spelled "longtitude" is the one the distances are
        // read from.
        String json = "[{\"code\":\"far\",\"latitude\":\"0\",\"longtitude\":\"0.0111\"},"
                + "{\"code\":\"none\"},"
                + "{\"code\":\"near\",\"latitude\":\"0\",\"longtitude\":\"0.001\"},"
                + "{\"code\":\"farther\",\"latitude\":\"0\",\"longtitude\":\"0.1\"}]";
        List<AgentMapper> agents = new Gson().fromJson(json, new TypeToken<List<AgentMapper>>() {
        }.getType());

        // Without a location nothing has a distance.
        for (MapClusterItem item : ServiceHelper.convertAgentData(agents)) assertEquals("n/a", item.getDistance());

        Location here = new Location("gps");
        here.setLatitude(0);
        here.setLongitude(0);
        // The second argument, a place name, is null here.
        AgentManager.getInstance().setCurrentLocation(here, null);
        // An agent without a position has no distance and comes first; 1 km and more is in KM.
        assertEquals("none n/a, near 111 M, far 1.24 KM, farther 11.13 KM, ",
                describe(ServiceHelper.convertAgentData(agents)));
    }

    /**
     * Joins each item's code and distance label in list order, each followed by ", ", so order and
     * labels are checked with one string compare.
     */
    private static String describe(List<MapClusterItem> items) {
        StringBuilder s = new StringBuilder();
        for (MapClusterItem item : items) s.append(item.code).append(" ").append(item.getDistance()).append(", ");
        return s.toString();
    }

    @Test
    public void countryFilterByNameAndReset() throws Exception {
        // The filtered results keep this input order.
        CountryListViewAdapter adapter = new CountryListViewAdapter(Arrays.asList(new Country("Thailand", "+66"),
                new Country("Finland", "+358"), new Country("Japan", "+81"), new Country("New Zealand", "+64")));
        assertEquals("Finland, ", filter(adapter, "finland"));
        // A shorter query brings back what a longer one dropped.
        assertEquals("Thailand, Finland, New Zealand, ", filter(adapter, "LAND"));
        // Surrounding spaces are trimmed and case is ignored, and a blank query brings back the
        // full list.
        assertEquals("Japan, ", filter(adapter, " jap "));
        assertEquals("Thailand, Finland, Japan, New Zealand, ", filter(adapter, "  "));
    }

    /** Runs the adapter's filter (on its own thread) and returns the names it then shows. */
    private static String filter(CountryListViewAdapter adapter, String query) throws InterruptedException {
        // A one-element array lets the anonymous listener set the flag, which the polling loop
        // below reads.
        final boolean[] done = {false};
        adapter.getFilter().filter(query, new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                done[0] = true;
            }
        });
        // Polls for at most 300 rounds of 10 ms, about 3 s, idling the main looper each round so
        // the published result and the listener can run. If the filter never completes, the method
        // returns whatever the adapter holds at that point.
        for (int i = 0; i < 300 && !done[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) names.append(((Country) adapter.getItem(i)).getName()).append(", ");
        return names.toString();
    }
}
