/*
 * Keeps a private static path and five methods whose bodies are all empty, so starting or stopping
 * monitoring, rating, reporting removal and storing data have no effect.
 */
package com.privavik.eclipse.theming.ui.welcome;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class DarkestDarkMetricsProvider {

    private static IPath DARKEST_DARK_PATH = new Path("webclipse/darkestdark");

    public void startMonitoring(Object collector) {
    }

    public void stopMonitoring(Object collector) {
    }

    public static void rate(int rating) {
    }

    public static void removedDevStylePreviewBeta(int reasonToRemovePreview) {
    }

    public void onDataStore(Object collector) {
    }
}
