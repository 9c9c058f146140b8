package com.dalmerel.utils;

import android.content.Context;

import com.dalmerel.manager.GlobalDataManager;
import com.dalmerel.model.GlobalDataCenter;

/**
 * Server addresses taken from the stored data center.
 */
public class GlobalConstants {
    /**
     * The base URL that getTheAPIForTheUserName stores when no data center matches.
     */
    private static final String DEFAULT_BASE_URL = "https://api.surveyhost.example";

    /**
     * The image/base URL of the user's data center, never null and without a trailing slash.
     */
    public static String getBaseUrl() {
        String baseUrl = null;
        // Without a context the stored url cannot be read, and the default is used.
        Context context = GlobalDataManager.getInstance().getContext();
        if (context != null) {
            baseUrl = context.getSharedPreferences(GlobalDataCenter.PREF_DATA_CENTER, Context.MODE_PRIVATE)
                    .getString(GlobalDataCenter.IMAGE_URL, null);
        }
        if (StringUtil.isEmpty(baseUrl)) {
            baseUrl = DEFAULT_BASE_URL;
        }
        while (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        return baseUrl;
    }
}
