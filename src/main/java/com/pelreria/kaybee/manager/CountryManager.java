/*
 * Holds one country list in a lazily made singleton. setDao replaces the list reference and getDao
 * returns that same list, so every caller shares it and sees any edit made to it.
 */
package com.pelreria.kaybee.manager;

import com.pelreria.kaybee.model.Country;

import java.util.ArrayList;
import java.util.List;

/**
 * Countries and dialing codes for the scan screen's country picker.
 */
public class CountryManager {

    private static CountryManager instance;

    public static CountryManager getInstance() {
        if (instance == null)
            instance = new CountryManager();
        return instance;
    }

    private List<Country> dao = new ArrayList<>();

    private CountryManager() {
    }

    public List<Country> getDao() {
        return dao;
    }

    public void setDao(List<Country> dao) {
        this.dao = dao;
    }
}
