/*
 * Stands in for com.appsflyer.AppsFlyerLib from the AppsFlyer SDK: the served versions lack the
 * static calls the app makes. A small replacement written for this project: it takes the key and
 * the setting and sends nothing, since the install-attribution service is not rebuilt.
 */
package com.appsflyer;

import android.content.Context;

/**
 * Takes the developer key and the HTTP-fallback setting.
 */
public class AppsFlyerLib {

    public static void setAppsFlyerKey(String key) {
    }

    public static void setUseHTTPFalback(boolean useHttp) {
    }

    /** Would report an app launch; with no attribution service here, nothing is sent. */
    public static void sendTracking(Context context) {
    }
}
