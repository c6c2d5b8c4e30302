package com.privavik.eclipse.tapestry;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The Tapestry support plug-in: the dialog settings of its wizards and its log.
 */
public class TapestryPlugin extends AbstractUIPlugin {

    public static final String PLUGIN_ID = "com.privavik.eclipse.tapestry"; //$NON-NLS-1$

    private static TapestryPlugin plugin;

    public TapestryPlugin() {
        plugin = this;
    }

    public static TapestryPlugin getDefault() {
        return plugin;
    }

    public static void log(String message, Throwable exception) {
        IStatus status = new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, message, exception);
        if (plugin != null) {
            plugin.getLog().log(status);
        }
    }

    public static void log(Throwable exception) {
        log(String.valueOf(exception.getMessage()), exception);
    }
}
