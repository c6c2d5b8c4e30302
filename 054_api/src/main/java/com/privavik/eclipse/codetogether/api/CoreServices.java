/*
 * Lazily creates one ICoreServices implementation by loading a class by name from another OSGi
 * bundle, then caches it in a static field for every later caller.
 */
package com.privavik.eclipse.codetogether.api;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public abstract class CoreServices {

    private static ICoreServices instance;

    /**
     * Synchronized so concurrent first calls create only one instance; any failure, including an
     * absent bundle, becomes a RuntimeException and leaves the field null, so the next call
     * retries.
     */
    public static synchronized ICoreServices instance() {
        if (instance == null) {
            try {
                Bundle currentBundle = Platform.getBundle("com.privavik.eclipse.codetogether.ui");
                Class<?> clazz = currentBundle
                        .loadClass("com.privavik.eclipse.codetogether.utils.UICoreServices");
                instance = (ICoreServices) clazz.newInstance();
            } catch (Exception ex) {
                throw new RuntimeException("Unable to load required services", ex);
            }
        }
        return instance;
    }

}
