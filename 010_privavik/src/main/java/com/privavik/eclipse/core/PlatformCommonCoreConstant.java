/*
 * Default field separator, given both as a char and as a String.
 */
package com.privavik.eclipse.core;

public abstract interface PlatformCommonCoreConstant
{
  public static final char DEFAULT_FIELD_SEPARATOR = ';';
  public static final String DEFAULT_FIELD_SEPARATOR_STRING = ";";
}
