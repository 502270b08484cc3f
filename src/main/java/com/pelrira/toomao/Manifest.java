/*
 * Holds the app's JPUSH_MESSAGE permission name as a string constant.
 */
package com.pelrira.toomao;

public final class Manifest {

  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.pelrira.toomao.permission.JPUSH_MESSAGE";
  }
}
