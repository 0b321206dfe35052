package com.pelreria.kaybee.manager;

import com.pelreria.kaybee.model.NewsItemHolder;
import com.pelreria.kaybee.model.SearchResultDto;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * The news loaded so far with its paging state, the item and media page on screen, and the ids
 * of push notifications not yet read.
 */
public class NewsManager {

    private static NewsManager instance;

    public static NewsManager getInstance() {
        if (instance == null)
            instance = new NewsManager();
        return instance;
    }

    private List<NewsItemHolder> dao = new ArrayList<>();
    /**
     * News pages count from 1.
     */
    private int currentPage = 1;
    private boolean isLoadMore;
    private Timestamp reqTime;
    private NewsItemHolder currentNewsItem;
    private int currentMediaPosition;
    private List<Integer> pendingNotiList = new ArrayList<>();

    private NewsManager() {
    }

    public List<NewsItemHolder> getDao() {
        return dao;
    }

    /**
     * Keeps the result list itself, so later edits to that list show here.
     */
    public void setDao(SearchResultDto<NewsItemHolder> data) {
        dao = data.getResult();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public boolean isLoadMore() {
        return isLoadMore;
    }

    public void setIsLoadMore(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
    }

    /**
     * The server time of the last news request.
     */
    public void setReqTime(Timestamp reqTime) {
        this.reqTime = reqTime;
    }

    public NewsItemHolder getCurrentNewsItem() {
        return currentNewsItem;
    }

    public void setCurrentNewsItem(NewsItemHolder currentNewsItem) {
        this.currentNewsItem = currentNewsItem;
    }

    public int getCurrentMediaPosition() {
        return currentMediaPosition;
    }

    public void setCurrentMediaPosition(int currentMediaPosition) {
        this.currentMediaPosition = currentMediaPosition;
    }

    /**
     * Returns the live list, so clearPendingNoti also empties it for anyone holding it.
     */
    public List<Integer> getPendingNotiList() {
        return pendingNotiList;
    }

    public void setPendingNoti(int notiId) {
        // Ids are kept in arrival order, and a repeated id is added again.
        pendingNotiList.add(notiId);
    }

    public void clearPendingNoti() {
        pendingNotiList.clear();
    }
}
