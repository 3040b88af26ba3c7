/*
 * Stands in for io.fabric.sdk.android.Kit from the Fabric SDK, which no Maven registry serves.
 * A small replacement written for this project: only the base type Fabric.with takes.
 */
package io.fabric.sdk.android;

/**
 * A component that can be handed to Fabric.with.
 */
public abstract class Kit {
}
