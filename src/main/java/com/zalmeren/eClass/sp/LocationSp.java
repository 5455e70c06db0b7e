/*
 * Reads the last saved province and city names from the "location_info" preference file through
 * one shared instance; this class offers no setter for either key.
 */
package com.zalmeren.eClass.sp;

import android.content.Context;

/**
 * Where the user was last located: the names of the province and city.
 */
public class LocationSp extends CommonSp {
    private static final String SP_NAME = "location_info";
    private static final String KEY_PROVINCE_NAME = "province_name";
    private static final String KEY_CITY_NAME = "city_name";
    private static volatile LocationSp instance;

    private LocationSp(Context context) {
        super(context, SP_NAME);
    }

    /**
     * Double-checked locking: the volatile field lets callers skip the lock once it is set. Only
     * the context from the first call is used, and later contexts are ignored.
     */
    public static final LocationSp getInstance(Context context) {
        if (instance == null) {
            synchronized (LocationSp.class) {
                if (instance == null) {
                    instance = new LocationSp(context);
                }
            }
        }
        return instance;
    }

    public String getProvinceName(String defaultValue) {
        return getValue(KEY_PROVINCE_NAME, defaultValue);
    }

    public String getCityName(String defaultValue) {
        return getValue(KEY_CITY_NAME, defaultValue);
    }
}
