/*
 * Stands in for com.crashlytics.android.Crashlytics, which no Maven registry serves. A small
 * replacement written for this project: a Fabric kit that reports nothing (the crash-reporting
 * service is not rebuilt).
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * The crash-reporting kit handed to Fabric.with.
 */
public class Crashlytics extends Kit {
}
