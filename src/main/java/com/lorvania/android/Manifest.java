/*
 * Exposes the package-scoped C2D_MESSAGE permission name as a constant.
 */
package com.lorvania.android;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.lorvania.android.permission.C2D_MESSAGE";
  }
}
