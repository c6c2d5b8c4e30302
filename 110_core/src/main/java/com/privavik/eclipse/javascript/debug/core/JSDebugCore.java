package com.privavik.eclipse.javascript.debug.core;

import com.privavik.eclipse.code.core.common.AbstractPrivavikPlugin;
import com.privavik.eclipse.javascript.debug.core.sourcelookup.DebugTargetSourceManager;

import org.osgi.framework.BundleContext;

public class JSDebugCore extends AbstractPrivavikPlugin {

    /** The plug-in ID **/
    public static final String PLUGIN_ID = "com.privavik.eclipse.javascript.debug.core"; //$NON-NLS-1$

    /**
     * Attribute key for custom VM arguments to a
     * JavaScript interpreter.
     */
    public static final String ATTR_JS_VM_ARGUMENTS = "JS_VM_ARGUMENTS";//$NON-NLS-1$

     /**
     * Attribute key for custom program arguments to a
     * JavaScript program.
     */
    public static final String ATTR_JS_PROGRAM_ARGUMENTS = "JS_PROGRAM_ARGUMENTS";//$NON-NLS-1$

    /**
     * Attribute key for the working directory of a JavaScript program.
     */
    public static final String ATTR_JS_WORKING_DIR = "JS_WORKING_DIR";//$NON-NLS-1$

    /**
     * The shared instance of this class.
     **/
    private static JSDebugCore plugin = null;

    public JSDebugCore()
    {
        super();
    }

    public void start(BundleContext context) throws Exception
    {
        super.start(context);
        // Sets the shared instance only after super.start has finished, so getDefault stays null
        // until the plug-in is started.
        plugin = this;
        // Called for its side effect of creating the singleton when the plug-in starts.
        DebugTargetSourceManager.getInstance();
    }

    public void stop(BundleContext context) throws Exception {
		// Teardown runs in reverse order: the source manager is cleaned up while the shared
		// instance is still set.
		DebugTargetSourceManager.getInstance().cleanup();
    	plugin = null;
    	super.stop( context );
    }

    /**
     * Returns the shared instance.
     *
     * @return the shared instance
     */
    public static JSDebugCore getDefault()
    {
        // Null before start and after stop.
        return plugin;
    }
}
