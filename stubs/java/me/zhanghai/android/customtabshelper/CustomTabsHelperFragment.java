/*
 * Stands in for me.zhanghai.android.customtabshelper.CustomTabsHelperFragment from
 * CustomTabsHelper, which no Maven registry serves. A small replacement written for this project:
 * attachTo, setConnectionCallback, mayLaunchUrl and open, on top of the support customtabs library.
 */
package me.zhanghai.android.customtabshelper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import org.chromium.customtabsclient.CustomTabsActivityHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A headless fragment that keeps a connection to the Custom Tabs service of the installed browser
 * while its host is started, so links can be pre-warmed with mayLaunchUrl.
 */
public class CustomTabsHelperFragment extends Fragment {

    private static final String TAG = "CustomTabsHelperFragment";

    private CustomTabsActivityHelper.ConnectionCallback connectionCallback;
    private CustomTabsServiceConnection connection;
    private CustomTabsSession session;

    public static CustomTabsHelperFragment attachTo(FragmentActivity activity) {
        return attachTo(activity.getSupportFragmentManager());
    }

    public static CustomTabsHelperFragment attachTo(Fragment fragment) {
        return attachTo(fragment.getChildFragmentManager());
    }

    private static CustomTabsHelperFragment attachTo(FragmentManager manager) {
        CustomTabsHelperFragment fragment = (CustomTabsHelperFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new CustomTabsHelperFragment();
            manager.beginTransaction().add(fragment, TAG).commit();
        }
        return fragment;
    }

    /**
     * Opens the uri in a Custom Tab when a browser offers one, otherwise through the fallback, or
     * with a plain ACTION_VIEW intent when there is no fallback.
     */
    public static void open(Activity activity, CustomTabsIntent customTabsIntent, Uri uri,
                            CustomTabsActivityHelper.CustomTabsFallback fallback) {
        String packageName = findPackage(activity);
        if (packageName != null) {
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(activity, uri);
        } else if (fallback != null) {
            fallback.openUri(activity, uri);
        } else {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    private static String findPackage(Activity activity) {
        return CustomTabsClient.getPackageName(activity, new ArrayList<String>());
    }

    public void setConnectionCallback(CustomTabsActivityHelper.ConnectionCallback callback) {
        connectionCallback = callback;
        if (session != null && callback != null) {
            callback.onCustomTabsConnected();
        }
    }

    public boolean mayLaunchUrl(Uri uri, Bundle extras, List<Bundle> otherLikelyBundles) {
        return session != null && session.mayLaunchUrl(uri, extras, otherLikelyBundles);
    }

    @Override
    public void onStart() {
        super.onStart();
        String packageName = findPackage(getActivity());
        if (packageName == null || connection != null) {
            return;
        }
        connection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                client.warmup(0);
                session = client.newSession(null);
                if (connectionCallback != null) {
                    connectionCallback.onCustomTabsConnected();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                session = null;
                if (connectionCallback != null) {
                    connectionCallback.onCustomTabsDisconnected();
                }
            }
        };
        if (!CustomTabsClient.bindCustomTabsService(getActivity(), packageName, connection)) {
            connection = null;
        }
    }

    @Override
    public void onStop() {
        if (connection != null) {
            getActivity().unbindService(connection);
            connection = null;
            session = null;
        }
        super.onStop();
    }
}
