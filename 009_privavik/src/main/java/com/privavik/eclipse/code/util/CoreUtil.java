/*
 * Reads version strings from the about.mappings entry of the plugin bundle, parsed as a Java
 * properties file, into holders the caller supplies.
 */
package com.privavik.eclipse.code.util;

import com.privavik.eclipse.code.ViperCore;
import com.privavik.eclipse.code.common.util.ValueHolder;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

public class CoreUtil {

    public static void loadVersionInfo(
            ValueHolder<String> featureVersionHolder,
            ValueHolder<String> versionHolder) {
        // read the mappings file
        URL versionURL = ViperCore.getDefault().getBundle()
                .getEntry("about.mappings"); //$NON-NLS-1$
        // A failure while opening or loading the file is logged and swallowed, and both holders
        // keep their old values. A missing entry counts as a failure, since getEntry then gives
        // null and openStream throws.
        try {
            Properties properties = new Properties();
            try (InputStream stream = versionURL.openStream()) {
                properties.load(stream);
            }

            // Either holder may be null to skip that value; an absent key stores null, since
            // getProperty returns null for it.
            if(featureVersionHolder != null)
                featureVersionHolder.setValue(properties
                        .getProperty("featureVersion")); //$NON-NLS-1$
            if(versionHolder != null)
                versionHolder.setValue(properties
                        .getProperty("0")); //$NON-NLS-1$
        } catch (Exception e) {
            ViperCore.getDefault().log("Unable to load core mappings file", e); //$NON-NLS-1$
        }
    }

}
