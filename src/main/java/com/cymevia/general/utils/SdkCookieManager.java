/*
 * Saves a page's value under one key built from widget type, page URL and key name, either in a
 * process-wide map for SESSION or in the sdk_cookies SharedPreferences for PERMANENT. loadData
 * looks in the session map first and only then in the preferences.
 */
package com.cymevia.general.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The pages' local storage, keyed by widget type, page URL and key.
 */
public class SdkCookieManager {

    private static final String PREFS_NAME = "sdk_cookies";
    private static final Map<String, String> sSessionData = Collections.synchronizedMap(new HashMap<String, String>());

    public static void saveData(Context context, String widgetType, String url, String key, String value, StorageLife storageLife) {
        String storageKey = storageKey(widgetType, url, key);
        if (storageLife == StorageLife.PERMANENT) {
            getPreferences(context).edit().putString(storageKey, value).apply();
        } else {
            sSessionData.put(storageKey, value);
        }
    }

    /**
     * @return the value kept for the key, or null.
     */
    public static String loadData(Context context, String widgetType, String url, String key) {
        String storageKey = storageKey(widgetType, url, key);
        String value = sSessionData.get(storageKey);
        // So a session value hides a permanent one under the same key until the process ends.
        return value != null ? value : getPreferences(context).getString(storageKey, null);
    }

    private static String storageKey(String widgetType, String url, String key) {
        // For example "banner", "ad.html" and "score" give "banner|ad.html|score".
        return widgetType + "|" + url + "|" + key;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
