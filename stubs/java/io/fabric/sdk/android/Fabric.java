/*
 * Stands in for io.fabric.sdk.android.Fabric from the Fabric SDK, which no Maven registry serves.
 * A small replacement written for this project: with(Context, Kit...) does nothing, since the
 * crash-reporting service is not rebuilt, so nothing is sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

/**
 * Takes the kits the app starts.
 */
public class Fabric {

    public static void with(Context context, Kit... newKits) {
    }
}
