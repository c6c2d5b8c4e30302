/*
 * Fills the three public static String fields from the messages resource bundle when the class
 * first loads; Eclipse NLS matches each field to the bundle key of the same name.
 */
package com.privavik.eclipse.easie.sun91;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
  private static final String BUNDLE_NAME = "com.privavik.eclipse.easie.sun91.messages"; //$NON-NLS-1$

  private Messages()
  {
  }

  public static String Sun_Application_Server91_Typename;

  public static String Sun_Application_Server91_Default_Instance_ID;

  public static String Sun_Application_Server91_Default_Instance_Name;

  static
  {
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }
}
