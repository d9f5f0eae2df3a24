package com.bramerel.edit.lthree.entity;

import java.util.Map;

/**
 * Reply of the config server: the code, the settings map, and the ad switches.
 */
public class AdConfigModel {
    private int code;
    /**
     * Fields missing from the reply stay 0, and obj stays null.
     */
    private Map<String, String> obj;
    private int closeAd;
    private int vacation;

    public int getCode() {
        return code;
    }

    public Map<String, String> getObj() {
        return obj;
    }

    public int getCloseAd() {
        return closeAd;
    }

    public int getVacation() {
        return vacation;
    }
}
