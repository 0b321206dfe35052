/*
 * Lists news items read live from NewsManager on each call, so the count and rows reflect its
 * current list. Each row shows title, author, images and an age label built by getDiffDay. An
 * author without a thumbnail falls back to the profile held by SettingManager.
 */
package com.pelreria.kaybee.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelreria.kaybee.R;
import com.pelreria.kaybee.manager.Contextor;
import com.pelreria.kaybee.manager.NewsManager;
import com.pelreria.kaybee.manager.SettingManager;
import com.pelreria.kaybee.model.NewsItemHolder;
import com.pelreria.kaybee.model.ProfileMapper;
import com.pelreria.kaybee.view.NewsItemView;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Minutes;

public class NewsListViewAdapter extends BaseAdapter {

    private int lastPosition = -1;

    public NewsListViewAdapter() { super();}

    @Override
    public int getCount() {
        // Not cached: count and rows are both read from NewsManager at call time.
        return NewsManager.getInstance().getDao().size();
    }

    @Override
    public Object getItem(int position) {
        return NewsManager.getInstance().getDao().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        NewsItemView item;

        if (convertView != null) {
            item = (NewsItemView) convertView;
        } else {
            item = new NewsItemView(parent.getContext());
        }

        NewsItemHolder news = NewsManager.getInstance().getDao().get(position);
        item.setTitle(news.getTitle());
        item.setLastUpdate(news.getLastUpdate());
        item.setProfileName(news.getProfileName());
        item.setLoveCount(""+position);

        // getUserThumbnail must not return null here. An empty value is replaced by the
        // SettingManager profile's thumbnail when that profile and its thumbnail exist; otherwise
        // the empty string is passed through.
        if (news.getUserThumbnail().equals("")) {
            ProfileMapper profile = SettingManager.getInstance().getDao();
            if (profile != null && profile.getThumbnail() != null){
                item.setProfileImageUrl(profile.getThumbnail());
            }
            else {
                item.setProfileImageUrl(news.getUserThumbnail());
            }
        }
        else {
            item.setProfileImageUrl(news.getUserThumbnail());
        }

        item.setNewsImageUrl(news.getNewsImageUrl());
        item.setCurrentNewsItem(news);
        item.setDayCount(getDiffDay(news.getLastUpdateDate()));

        if (position > lastPosition) {
            lastPosition = position;
        }

        return item;
    }

    /**
     * Turns a date into an age label: whole calendar days since it, or, if it falls on today's
     * date, whole hours.
     */
    private String getDiffDay(Date d){
        String s;
        DateTime dt = new DateTime();
        DateTime lastUpdate = new DateTime(d);
        // Both ends are cut to midnight, so 23:50 yesterday to 00:10 today counts as one day, not
        // zero.
        int diff_time = Days.daysBetween(lastUpdate.withTimeAtStartOfDay(), dt.withTimeAtStartOfDay()).getDays();

        if (diff_time < 1){
            // Only times of day are compared: a last update at 09:15 with now at 11:40 gives 145
            // minutes, which integer division turns into 2 hours. A date later than today also
            // gives fewer than one day and lands here.
            int mins = Minutes.minutesBetween(lastUpdate.toLocalTime(), dt.toLocalTime()).getMinutes();
            int hours = mins / 60;
            s = hours + " " + Contextor.getInstance().getContext().getString(R.string.hour);
        }
        else {
            s = diff_time +" "+Contextor.getInstance().getContext().getString(R.string.day);
        }

        return s;
    }

}
