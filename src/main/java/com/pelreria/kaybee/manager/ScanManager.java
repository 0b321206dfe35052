/*
 * Hands the last scan answer from the scanner to its status screen through one lazily made
 * singleton. getDao returns null until setDao is first called, and each call replaces the stored
 * answer.
 */
package com.pelreria.kaybee.manager;

import com.pelreria.kaybee.model.ResultDto;
import com.pelreria.kaybee.model.VerifyMapper;

/**
 * The answer to the last scan check, read by ScanStatusFragment.
 */
public class ScanManager {

    private static ScanManager instance;

    public static ScanManager getInstance() {
        if (instance == null)
            instance = new ScanManager();
        return instance;
    }

    private ResultDto<VerifyMapper> dao;

    private ScanManager() {
    }

    public ResultDto<VerifyMapper> getDao() {
        return dao;
    }

    public void setDao(ResultDto<VerifyMapper> dao) {
        this.dao = dao;
    }
}
