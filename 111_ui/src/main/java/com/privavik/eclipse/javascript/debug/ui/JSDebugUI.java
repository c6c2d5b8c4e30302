package com.privavik.eclipse.javascript.debug.ui;

import com.privavik.eclipse.core.AbstractPrivavikUIPlugin;
import com.privavik.eclipse.javascript.debug.ui.views.ScriptExplorerAutoActivator;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.osgi.framework.BundleContext;

/**
 * JSDT UI plugin
 */
@SuppressWarnings("restriction")
public class JSDebugUI extends AbstractPrivavikUIPlugin {

    public static final String PLUGIN_ID = "com.privavik.eclipse.javascript.debug.ui";
    
    public static final String ICON_MAIN_TAB = "icons/main_tab.gif";
    public static final String ICON_ARGUMENTS_TAB = "icons/variable_tab.gif";

    public static final String OVR_LINKED = "icons/ovr8/linked.png";
    public static final String OVR_NOT_LINKED = "icons/ovr8/not-linked.png";

    /**
     * The plug-in instance.
     */

    private static JSDebugUI plugin;

    /**
     * The constructor.
     */
    public JSDebugUI() {
        super();
    }

    /**
     * This method is called upon plug-in activation.
     */
    public void start(BundleContext context) throws Exception {
        // The parent is started before the shared instance is published, so getDefault() returns
        // null until the plug-in is fully started.
        super.start(context);
        plugin = this;
        
        // The instance is not kept; it is created only for what its constructor does.
        new ScriptExplorerAutoActivator();
    }

    /**
     * This method is called when the plug-in is stopped.
     */
    public void stop(BundleContext context) throws Exception {
        // The shared instance is cleared before the parent stops, so getDefault() returns null
        // during and after shutdown.
        plugin = null;
        super.stop(context);
    }

    /**
     * Returns the shared instance.
     */
    public static JSDebugUI getDefault() {
        return plugin;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.privavik.eclipse.core.AbstractPrivavikUIPlugin#initializeImageRegistry(org.eclipse.jface.resource.ImageRegistry)
     */
    protected void initializeImageRegistry(ImageRegistry reg) {
        // Every image path constant above must be listed here, or it is never registered.
        addImagesToRegistry(reg, new String[] { ICON_MAIN_TAB,
                ICON_ARGUMENTS_TAB, OVR_LINKED, OVR_NOT_LINKED });
    }

    /**
     * The descriptor of an image registered in initializeImageRegistry, by its path.
     */
    public ImageDescriptor getImageDescriptor(String key) {
        return getImageRegistry().getDescriptor(key);
    }
}
