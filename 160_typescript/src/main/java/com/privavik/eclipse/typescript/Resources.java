package com.privavik.eclipse.typescript;

import java.util.ResourceBundle;

/**
 * The plug-in's messages (resources.properties beside this class).
 */
public final class Resources {

    public static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.privavik.eclipse.typescript.resources");

    private Resources() {
    }
}
