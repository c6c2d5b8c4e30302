/*
 * Acts as the plugin activator: start publishes the instance through a static field and stop
 * clears it, so getDefault returns null outside that window. The image registry is filled from the
 * icon paths in Struts2Constant. Three instance flags are state shared with Struts2ConfigEditor.
 * It reads allowSwitchToFlowPage before it shows the flow page, and it reads modelChanged after a
 * merge to decide whether to flush the diagram's undo stack, then resets it. autoLayout holds the
 * layout mode.
 */
package com.privavik.eclipse.struts2.core;

import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.core.util.EditorUtil;
import com.privavik.eclipse.struts2.editor.Struts2ConfigEditor;

import org.eclipse.jface.resource.ImageRegistry;
import org.osgi.framework.BundleContext;

/**
 * Struts2Core is the main class for MyEclipse for Struts2 core plugin
 */

public class Struts2Core extends PrivavikPlugin {

    public Struts2Core()
    {
    }
    
    public boolean isModelChanged() {
		return modelChanged;
	}

	public void setModelChanged(boolean modelChanged) {
		this.modelChanged = modelChanged;
	}

	/**
	 * When this returns false, Struts2ConfigEditor treats the source as having XML errors, shows
	 * an error dialog and moves to the source page instead of the flow page.
	 */
	public boolean switchToFlowPageAllowed() {
		return allowSwitchToFlowPage;
	}

	public void setAllowSwitchToFlowPage(boolean allowSwitchToFlowPage) {
		this.allowSwitchToFlowPage = allowSwitchToFlowPage;
	}

	public boolean isAutoLayout() {
		return autoLayout;
	}

	public void setAutoLayout(boolean autoLayout) {
		this.autoLayout = autoLayout;
	}

    // -------------------------------------------------------------------------

    public final static String PLUGIN_ID = "com.privavik.eclipse.struts2";

	public final static String MYECLIPSE_STRUTS2_DATA_HOME	= 
		"MYECLIPSE_STRUTS2_DATA_HOME";
	
    // -------------------------------------------------------------------------

    private static Struts2Core	plugin; //The shared instance.
    /**
     * False selects manual layout.
     */
    private boolean autoLayout = false; //default is manual layout   		    
   
    private boolean allowSwitchToFlowPage=true;
    /**
     * Struts2ConfigEditor clears this after each load or merge it performs on a switch to the flow
     * page.
     */
    private boolean modelChanged=false; 
    
    // -------------------------------------------------------------------------
    
    @Override
    protected void initializeImageRegistry(ImageRegistry reg) {
    	// A new icon constant is registered by this method only if it is also added to this array.
    	addImagesToRegistry(reg, new String[]{
    		Struts2Constant.STRUTS_IMG,
    		Struts2Constant.PACKAGE_IMG,
    		Struts2Constant.PARAM_IMG,
    		Struts2Constant.INCLUDE_IMG,
    		Struts2Constant.BEAN_IMG,
    		Struts2Constant.CONSTANT_IMG,
    		Struts2Constant.ACTION_IMG,
    		Struts2Constant.RESULT_IMG,
    		Struts2Constant.EXCEPTION_IMG,
    		Struts2Constant.INTERCEPTOR_IMG,
    		Struts2Constant.INTERCEPTOR_REF_IMG,
    		Struts2Constant.INTERCEPTOR_STACK_IMG,
    		Struts2Constant.ACTION_WIZ_IMG,
    		Struts2Constant.PACKAGE_WIZ_IMG,
    		Struts2Constant.EXTENDS_IMG,
    		Struts2Constant.EXTENDS_IMG_LRG,
    		Struts2Constant.WRE_IMG,
    		Struts2Constant.WRE_IMG_LRG,
    		Struts2Constant.WEB_RESOURCE_IMAGE,
    		Struts2Constant.WEB_RESOURCE_IMAGE,
    		Struts2Constant.HTML_RESOURCE_IMAGE,
    		Struts2Constant.MISSING_INCLUDE,
		});
    }

    // -------------------------------------------------------------------------
    
    @Override
    public void start(BundleContext context) throws Exception {
    	// The base class starts first, so getDefault never hands out an instance whose start has
    	// not completed.
    	super.start(context);
        plugin = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // This is cleared before the base class stops, so callers during shutdown get null rather
        // than a stopping plugin.
        plugin = null;
        super.stop(context);
    }
   
    // -------------------------------------------------------------------------
    
    /**
     * Returns the shared instance.
     */
    public static Struts2Core getDefault() {
        return plugin;
    }
    
	// -------------------------------------------------------------------------

	public static PrivavikPlugin getDefault_2() {
		return getDefault();
	}
    
    // -------------------------------------------------------------------------

    public boolean isActiveStruts2Editor() {
		return EditorUtil.getActiveEditor() instanceof Struts2ConfigEditor;
	}

    // -------------------------------------------------------------------------

}
