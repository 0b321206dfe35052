/*
 * Map marker item for the clustering library. It carries an entry's name, address, phone number
 * and social handles together with an optional position. At construction it works out a display
 * distance from the current location that AgentManager reports. getPosition feeds the clusterer,
 * while getDistance and the public distances field serve display and sorting.
 */
package com.pelreria.kaybee.model;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.pelreria.kaybee.manager.AgentManager;

import java.text.DecimalFormat;

public class MapClusterItem implements ClusterItem {

    /**
     * Formatted label such as "1.5 KM", "850 M" or "n/a". It is fixed at construction and does not
     * follow later location changes.
     */
    private String distance;
    public String name;
    public String code;
    public String address;
    public String phoneNumber;
    public String facebook;
    public String twitter;
    public String line;
    public String instagram;
    public String rank;
    public LatLng mPosition;
    public String thumbnail;
    public String position;
    public String imageUrl;
    /**
     * Raw distance in metres. It stays 0 when either the position or the current location is null,
     * so such items sort as nearest.
     */
    public float distances;



    public MapClusterItem(String address_, String name_, String code_, String phoneNumber_, String facebook_, String twitter_
        , String line_, String instagram_, String rank_, LatLng mPosition_, String thumbnail_, String position_, String url_) {
        name = name_;
        code = code_;
        address = address_;
        phoneNumber = phoneNumber_;
        facebook = facebook_;
        twitter = twitter_;
        line = line_;
        instagram = instagram_;
        rank = rank_;
        mPosition = mPosition_;
        thumbnail = thumbnail_;
        position = position_;
        imageUrl = url_;
        if(mPosition_ != null){
            // The empty provider name is enough here, because this Location only serves as the
            // target for distanceTo.
            Location lo = new Location("");
            lo.setLatitude(mPosition_.latitude);
            lo.setLongitude(mPosition_.longitude);
            Location curLo = AgentManager.getInstance().getCurrentLocation();
            if(curLo != null){
                distances = curLo.distanceTo(lo);
                // For example, 1500 m prints as "1.5 KM" because the # pattern drops trailing
                // zeros, while 850.4 m rounds to "850 M".
                if(distances >= 1000) {
                    distance = new DecimalFormat("#.##").format(distances / 1000.0) + " KM";
                }else{
                    distance = Math.round(distances) + " M";
                }
            }else{
                distance = "n/a";
            }
        }else{
            distance = "n/a";
        }
    }

    public String getDistance(){
        return distance;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }
}
