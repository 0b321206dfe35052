package com.pelreria.kaybee.model;

import java.util.List;

/**
 * One page of reviews for ReviewPageAdapter; ids start at 1.
 */
public class ReviewGroup {

    /**
     * Write-only in this class: no getter exposes it.
     */
    private int id;
    private List<ReviewMapper> list;

    public void setId(int id) {
        this.id = id;
    }

    public List<ReviewMapper> getList() {
        return list;
    }

    public void setList(List<ReviewMapper> list) {
        // Stores the caller's list itself, so later changes to that list show up here.
        this.list = list;
    }
}
