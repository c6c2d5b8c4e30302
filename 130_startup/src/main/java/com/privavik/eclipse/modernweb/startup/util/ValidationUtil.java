/*
 * Reports whether a string is null or holds only whitespace, so "  " counts as empty.
 */
package com.privavik.eclipse.modernweb.startup.util;

/**
 * Validation utility
 * 
 */
public class ValidationUtil {

  public static boolean isNullOrEmpty(String theString) {
    if ((theString == null) || (theString.trim().length() == 0)) {
      return true;
    } else {
      return false;
    }
  }
}
