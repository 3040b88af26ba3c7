package com.lorvania.android.common;

import android.os.Build;

/**
 * Fixed values of the app and the server addresses. When the system property "lorvania.server"
 * is set (for example "http://127.0.0.1:8080/"), every base URL and Parse's server point at that
 * one server; otherwise they keep the product's own addresses. The property is read each time an
 * address is asked for.
 */
public class Constants {

    public static final String OS_VERSION = Build.VERSION.RELEASE;

    public static final String API_KEY = "YOUR_API_KEY";
    public static final String LANG = "vi";

    public static final String PARSE_APP_ID = "YOUR_PARSE_APP_ID";
    public static final String PARSE_CLIENT_KEY = "YOUR_PARSE_CLIENT_KEY";

    public static final String SERVER_PROPERTY = "lorvania.server";

    /**
     * The stand-in server from the "lorvania.server" property with a trailing "/", or null when
     * the property is not set.
     */
    public static String getServer() {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return null;
        }
        return server.endsWith("/") ? server : server + "/";
    }

    public static String getApiUrl() {
        return pick("https://api.lorvania.com/");
    }

    public static String getMinigameUrl() {
        return pick("https://minigame.lorvania.com/");
    }

    public static String getLoginUrl() {
        return pick("https://id.lorvania.com/");
    }

    public static String getSupportUrl() {
        return pick("https://support.lorvania.com/");
    }

    /**
     * Parse's REST root; on the stand-in server it is the "parse/" path.
     */
    public static String getParseServerUrl() {
        String server = getServer();
        return server != null ? server + "parse/" : "https://parse.lorvania.com/parse/";
    }

    private static String pick(String own) {
        String server = getServer();
        return server != null ? server : own;
    }
}
