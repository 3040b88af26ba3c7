/*
 * Stands in for io.fabric.sdk.android.Fabric from the Fabric SDK, which no Maven registry serves.
 * A small replacement written for this project: with(Context, Kit...) only remembers the kits;
 * the crash-reporting service is not rebuilt, so nothing is sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the kits the app starts.
 */
public class Fabric {

    private static final List<Kit> kits = new ArrayList<>();

    public static synchronized void with(Context context, Kit... newKits) {
        for (Kit kit : newKits) {
            if (!kits.contains(kit)) {
                kits.add(kit);
            }
        }
    }
}
