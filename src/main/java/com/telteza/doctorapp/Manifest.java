/*
 * Declares a single permission-name string constant inside a nested permission class.
 */
package com.telteza.doctorapp;

public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE="com.telteza.doctorapp.permission.MAPS_RECEIVE";
  }
}
