/*
 * Holds review state shared between screens in one lazily made singleton. It keeps the review
 * list, the review and media page being viewed, and a list of notification ids. Each setter
 * replaces a value or reference; only the notification list changes in place.
 */
package com.pelreria.kaybee.manager;

import com.pelreria.kaybee.model.ReviewMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * The shop's reviews, the item and media page on screen, and the ids of push notifications not
 * yet read.
 */
public class ReviewManager {

    private static ReviewManager instance;

    public static ReviewManager getInstance() {
        if (instance == null)
            instance = new ReviewManager();
        return instance;
    }

    private List<ReviewMapper> dao = new ArrayList<>();
    private int currentPage;
    private ReviewMapper currentReviewItem;
    private int currentMediaPosition;
    /**
     * Ids are appended as they come, duplicates included, until clearPendingNoti empties the list.
     */
    private List<Integer> pendingNotiList = new ArrayList<>();

    private ReviewManager() {
    }

    public List<ReviewMapper> getDao() {
        return dao;
    }

    /**
     * Swaps the reference, so an adapter that read the old list keeps it.
     */
    public void setDao(List<ReviewMapper> dao) {
        this.dao = dao;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public ReviewMapper getCurrentReviewItem() {
        return currentReviewItem;
    }

    public void setCurrentReviewItem(ReviewMapper currentReviewItem) {
        this.currentReviewItem = currentReviewItem;
    }

    public int getCurrentMediaPosition() {
        return currentMediaPosition;
    }

    public void setCurrentMediaPosition(int currentMediaPosition) {
        this.currentMediaPosition = currentMediaPosition;
    }

    /**
     * Returns the live list, so a caller that keeps it sees later additions and the clear.
     */
    public List<Integer> getPendingNotiList() {
        return pendingNotiList;
    }

    public void setPendingNoti(int notiId) {
        pendingNotiList.add(notiId);
    }

    public void clearPendingNoti() {
        pendingNotiList.clear();
    }
}
