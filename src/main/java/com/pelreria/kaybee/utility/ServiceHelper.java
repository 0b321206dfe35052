/*
 * Converts service mappers into UI models. News mappers become NewsItemHolder entries, with null
 * text replaced by "" and the update time both formatted and parsed through DateHelper. Search
 * envelopes are rebuilt around the converted list and keep their three totals. Agent mappers
 * become MapClusterItem markers ordered by ascending distance.
 */
package com.pelreria.kaybee.utility;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.pelreria.kaybee.model.AgentMapper;
import com.pelreria.kaybee.model.MapClusterItem;
import com.pelreria.kaybee.model.NewsItemHolder;
import com.pelreria.kaybee.model.NewsMapper;
import com.pelreria.kaybee.model.SearchResultDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ServiceHelper {

    /**
     * Treats null and the empty string alike, returning "" for both.
     */
    private static String skipNullStr(String in){
        return TextUtils.isEmpty(in) ? "" : in;
    }

    public static List<NewsItemHolder> convertNewsData(List<NewsMapper> data){
        List<NewsItemHolder> list = new ArrayList<>();
        for (NewsMapper n : data) {
            NewsItemHolder item = new NewsItemHolder();
            item.setNewsId(n.getNewsId());
            item.setTitle(skipNullStr(n.getTitle()));
            item.setType(n.getType());
            // The one thumbnail value fills both the profile image and the news image.
            item.setProfileImageUrl(skipNullStr(n.getThumbnail()));
            item.setDetail(skipNullStr(n.getDetail()));
            // getDateStrFormat throws on a malformed date, which aborts the whole list, while the
            // later strToDateTime call returns null instead.
            item.setLastUpdate(DateHelper.getDateStrFormat(n.getLastUpdateDateTH()));
            item.setNewsImageUrl(skipNullStr(n.getThumbnail()));
            item.setProfileName(skipNullStr(n.getCreateUser()));
            item.setCondition(skipNullStr(n.getCondition()));
            item.setInfomation(skipNullStr(n.getInformation()));
            item.setIsCondition(n.isCondition());
            item.setIsInformation(n.isInformation());
            item.setIsFavorite(n.isFavorite());
            item.setThumbnails(n.getThumbnails());
            item.setPublicUrl(n.getPublicUrl());
            if(n.getUserThumbnail() == null) item.setUserThumbnail("");
            else item.setUserThumbnail(n.getUserThumbnail());
            item.setLastUpdateDate(DateHelper.strToDateTime(n.getLastUpdateDateTH()));
            list.add(item);
        }
        return list;
    }

    public static SearchResultDto<NewsItemHolder> convertSearchNews(SearchResultDto<NewsMapper> data){

        SearchResultDto<NewsItemHolder> dataToSave = new SearchResultDto<>();
        // convertNewsData loops straight over the list, so a null result throws
        // NullPointerException.
        dataToSave.setResult(convertNewsData(data.getResult()));
        dataToSave.setTotal(data.getTotal());
        dataToSave.setTotalAdminAll(data.getTotalAdminAll());
        dataToSave.setTotalAll(data.getTotalAll());
        return dataToSave;

    }

    public static List<MapClusterItem> convertAgentData(List<AgentMapper> data){
        List<MapClusterItem> list = new ArrayList<>();
        for (AgentMapper item : data) {

            LatLng ll = null;
            // Only latitude is tested; a null or non-numeric longitude makes parseDouble throw.
            if(item.getLatitude() != null){
                ll = new LatLng(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongtitude()));
            }

            // A missing first or last name is concatenated as the text "null". The thumbnail is
            // passed both as the thumbnail and as the image URL.
            MapClusterItem m = new MapClusterItem(item.getAddress(), item.getFirstName() + " " + item.getLastName(), item.getCode(),
                    item.getPhoneNumber(), item.getFacebook(),
                    item.getTwitter(),item.getLine(), item.getInstagram(),
                    item.getRank(), ll, item.getThumbnail(), item.getPosition(), item.getThumbnail());
            list.add(m);
        }
        // The items are sorted descending and then reversed, which gives ascending order. For
        // example, distances 500, 0 and 1200 sort to 1200, 500, 0 and reverse to 0, 500, 1200.
        // Items with no distance sit at 0, so they come first. Because the sort is stable, the
        // reverse leaves equal distances in the opposite of input order.
        Collections.sort(list, new Comparator<MapClusterItem>() {
            @Override
            public int compare(MapClusterItem o1, MapClusterItem o2) {
                return Float.compare(o2.distances, o1.distances);
            }
        });
        Collections.reverse(list);
        return list;
    }
}
