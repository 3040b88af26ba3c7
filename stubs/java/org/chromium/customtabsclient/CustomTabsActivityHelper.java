/*
 * Stands in for org.chromium.customtabsclient.CustomTabsActivityHelper as shipped with
 * CustomTabsHelper, which no Maven registry serves. A small replacement written for this project:
 * only the two callback interfaces the app implements.
 */
package org.chromium.customtabsclient;

import android.app.Activity;
import android.net.Uri;

/**
 * Holds the callbacks used by CustomTabsHelperFragment.
 */
public class CustomTabsActivityHelper {

    /** Opens the link some other way when no Custom Tabs browser is installed. */
    public interface CustomTabsFallback {
        void openUri(Activity activity, Uri uri);
    }

    /** Told when the Custom Tabs service connects or goes away. */
    public interface ConnectionCallback {
        void onCustomTabsConnected();

        void onCustomTabsDisconnected();
    }
}
