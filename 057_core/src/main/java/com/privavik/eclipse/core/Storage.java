/*
 * Exposes two native methods: one takes a byte array and returns a boolean, the other returns a
 * byte array.
 */
package com.privavik.eclipse.core;

public class Storage {
  public static native boolean saveData(byte[] array);

  public static native byte[] loadData();
}
