/*
 * Supplies an optional IGenericEditorServices implementation, loaded reflectively from a client
 * bundle and cached, so callers should check available() because instance() can return null.
 */
package com.privavik.eclipse.codetogether.api;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class GenericEditorServices {

    private static IGenericEditorServices instance;

    /**
     * True only when an implementation was loaded and also reports itself available; loading
     * errors still propagate as RuntimeException.
     */
    public static boolean available() {
        IGenericEditorServices instance = instance();
        if (instance != null && instance.available()) {
            return true;
        }
        return false;
    }

    public static synchronized IGenericEditorServices instance() {
        if (instance == null) {
            try {
                Bundle currentBundle = Platform
                        .getBundle("com.privavik.eclipse.codetogether.ui.client");
                // A missing bundle is not treated as an error: the field stays null and each later
                // call looks the bundle up again.
                if (currentBundle != null) {
                    Class<?> clazz = currentBundle.loadClass(
                            "com.privavik.eclipse.codetogether.ui.client.ClGenericEditorServices");
                    instance = (IGenericEditorServices) clazz.newInstance();
                }
            } catch (Exception ex) {
                throw new RuntimeException("Unable to load required services", ex);
            }
        }
        return instance;
    }

}
