/*
 * Caches one wrapper per SharedPreferences file name over the application context and offers typed
 * put and get helpers. init must run before the first getInstance, because the constructor reads
 * sContext; init also empties the cache. Writes use apply, so they return before the data reaches
 * disk.
 */
package com.manager.electrombilemanager.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class SPUtils {

    private static Context sContext;
    private static Map<String, SPUtils> sSPMap = new HashMap<>();

    private SharedPreferences sp;

    private SPUtils(String spName) {
        sp = sContext.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // Keeps the application context, so the static field does not hold on to an activity.
        sContext = context.getApplicationContext();
        sSPMap.clear();
    }

    public static SPUtils getInstance(String spName) {
        SPUtils spUtils = sSPMap.get(spName);
        if (spUtils == null) {
            spUtils = new SPUtils(spName);
            sSPMap.put(spName, spUtils);
        }
        return spUtils;
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        // Missing keys give "" for strings, -1 for ints unless a default is passed, and false for
        // booleans unless a default is passed.
        return sp.getString(key, "");
    }

    public int getInt(String key) {
        return getInt(key, -1);
    }

    public int getInt(String key, int defaultValue) {
        return sp.getInt(key, defaultValue);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sp.getBoolean(key, defaultValue);
    }

    public void clear() {
        sp.edit().clear().apply();
    }
}
