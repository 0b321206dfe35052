package com.pelreria.kaybee.manager;

import android.location.Location;

import com.pelreria.kaybee.model.AgentMapper;
import com.pelreria.kaybee.model.MapClusterItem;
import com.pelreria.kaybee.utility.ServiceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Agents shown on the map and in the list, the device's last known location, and the agent
 * last tapped.
 */
public class AgentManager {

    private static AgentManager instance;

    public static AgentManager getInstance() {
        if (instance == null)
            instance = new AgentManager();
        return instance;
    }

    private List<MapClusterItem> dao = new ArrayList<>();
    private Location currentLocation;
    private String currentAddress;
    private MapClusterItem currentAgentItem;

    private AgentManager() {
    }

    public List<MapClusterItem> getDao() {
        return dao;
    }

    /**
     * Converts the server's agents into map items, nearest to the current location first.
     */
    public void setData(List<AgentMapper> data) {
        // Replaces the list rather than filling it, so anyone holding the old list from getDao
        // keeps the old agents.
        dao = ServiceHelper.convertAgentData(data);
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }

    public String getCurrentAddress() {
        return currentAddress;
    }

    /**
     * Location and address are set together so the location scan check sends a matching pair;
     * either may be null, and ScanFragment allows for both.
     */
    public void setCurrentLocation(Location location, String address) {
        currentLocation = location;
        currentAddress = address;
    }

    public void setCurrentAgentItem(MapClusterItem item) {
        currentAgentItem = item;
    }
}
