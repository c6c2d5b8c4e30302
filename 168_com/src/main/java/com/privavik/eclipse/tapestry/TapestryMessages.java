package com.privavik.eclipse.tapestry;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the Tapestry support screens, looked up by key in tapestrymessages.properties beside this
 * class.
 */
public class TapestryMessages {
    private static final String BUNDLE_NAME = "com.privavik.eclipse.tapestry.tapestrymessages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME,
            java.util.Locale.getDefault(), TapestryMessages.class.getClassLoader());

    private TapestryMessages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }

    /** The text under the key with {0} replaced by the argument. */
    public static String getString(String key, Object arg) {
        return MessageFormat.format(getString(key), new Object[] { arg });
    }
}
