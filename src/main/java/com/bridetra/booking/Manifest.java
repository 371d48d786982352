/*
 * Holds the app's custom permission names as string constants, so code can refer to each
 * permission by field instead of repeating the literal.
 */
package com.bridetra.booking;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.bridetra.dloader.yqlzyaoxzq.permission.C2D_MESSAGE";
    public static final String MESSAGE = "com.bridetra.dloader.yqlzyaoxzq.push.permission.MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.bridetra.dloader.yqlzyaoxzq.permission.MIPUSH_RECEIVE";
    public static final String READ_PRIVILEGED_PHONE_STATE = "android.permission.READ_PRIVILEGED_PHONE_STATE";
  }
}
