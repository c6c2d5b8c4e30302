package com.privavik.eclipse.imageeditor;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of this package's screens, looked up by key in messages.properties beside this class.
 */
public class Messages {
   private static final String BUNDLE_NAME = "com.privavik.eclipse.imageeditor.messages"; //$NON-NLS-1$

   private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, java.util.Locale.getDefault(), Messages.class.getClassLoader());

   private Messages() {
   }

   public static String getString(String key) {
      try {
         return RESOURCE_BUNDLE.getString(key);
      } catch (MissingResourceException e) {
         return '!' + key + '!';
      }
   }
}
