package com.lorvania.android.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.Toast;

import com.lorvania.android.LoginActivity;
import com.lorvania.android.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the screens: formatting, sizes, app and package queries, the
 * clipboard, gift-code saving and the expired-session path. Timestamps from the API are Unix
 * seconds. Helpers that take no Context use the application context kept by Remember.
 */
public class Util {

    /**
     * Remember key of the packages the user has marked as playing, joined with ",".
     */
    private static final String PLAYING_PKGS = "playingPkgs";

    /**
     * Lower-case hex SHA-1 of the UTF-8 bytes of text.
     */
    public static String SHA1(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] hash = digest.digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The session token was refused: forgets the stored session, says so, and opens the login
     * screen in place of every open screen.
     */
    public static void showTokenProblem(Activity activity) {
        Remember.clear();
        Toast.makeText(activity, R.string.session_expired, Toast.LENGTH_LONG).show();
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * A gxu amount with thousands separators, e.g. 12500 gives "12,500".
     */
    public static String printGxu(int gxu) {
        return String.format(Locale.US, "%,d", gxu);
    }

    public static int convertDPToPixels(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The action bar height of the current theme, in pixels.
     */
    public static int getToolbarHeight(Context context) {
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.actionBarSize});
        int toolbarHeight = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();
        return toolbarHeight;
    }

    public static boolean isTabletDevice(Context context) {
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * An eighth of the app's memory class, in megabytes: the share given to image caching.
     */
    public static int getCacheSize(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getMemoryClass() / 8;
    }

    /**
     * The largest power of two that keeps both sides of the decoded image at least as large as
     * the requested width and height.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        while (height / (inSampleSize * 2) >= reqHeight && width / (inSampleSize * 2) >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * A timestamp in seconds as relative time, e.g. "5 minutes ago", with the date for older ones.
     */
    public static String printLongTime(Context context, long timestamp) {
        return DateUtils.getRelativeTimeSpanString(context, timestamp * 1000).toString();
    }

    /**
     * The date of a timestamp in seconds, for the time separators of the lists.
     */
    public static String printTime(long timestamp) {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date(timestamp * 1000));
    }

    public static String getBetTime(long timestamp) {
        return new SimpleDateFormat("HH:mm dd/MM/yyyy", Locale.US).format(new Date(timestamp * 1000));
    }

    public static String getAppVersion(Context context) {
        try {
            return packageInfo(context).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getAppVersionCode(Context context) {
        try {
            return packageInfo(context).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private static PackageInfo packageInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    /**
     * The packages the user has marked as playing, as a new list the caller may change.
     */
    public static List<String> getPlayingPkgs() {
        String pkgs = Remember.get(PLAYING_PKGS, "");
        List<String> list = new ArrayList<String>();
        if (!pkgs.isEmpty()) {
            list.addAll(Arrays.asList(pkgs.split(",")));
        }
        return list;
    }

    public static void addPlayingPkgs(String pkg) {
        List<String> list = getPlayingPkgs();
        if (!list.contains(pkg)) {
            list.add(pkg);
            Remember.put(PLAYING_PKGS, TextUtils.join(",", list));
        }
    }

    /**
     * Package names of every application installed on the device.
     */
    public static List<String> getInstalledApps() {
        List<String> packages = new ArrayList<String>();
        for (ApplicationInfo info : Remember.getContext().getPackageManager().getInstalledApplications(0)) {
            packages.add(info.packageName);
        }
        return packages;
    }

    public static boolean checkAppInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void launchApp(Context context, String pkg) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * True where dangerous permissions are granted at run time (Android 6.0 and later).
     */
    public static boolean shouldAskForPermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static void copyText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
    }

    /**
     * Adds the line "name: code" to Lorvania/giftcodes.txt on external storage.
     */
    public static void writePlainText(String code, String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), "Lorvania");
        dir.mkdirs();
        try {
            FileWriter writer = new FileWriter(new File(dir, "giftcodes.txt"), true);
            writer.write(name + ": " + code + "\n");
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
