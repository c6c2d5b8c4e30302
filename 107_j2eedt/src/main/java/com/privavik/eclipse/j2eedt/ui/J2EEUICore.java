/*
 * Plugin singleton for the J2EE UI bundle. start stores the running instance in a static field for
 * getDefault, then runs a jar-signature check through TLDExtInfo. stop saves preferences before
 * calling the superclass stop. Icon paths double as image registry keys: initializeImageRegistry
 * registers them, and each icon getter looks one up by the same string.
 */
package com.privavik.eclipse.j2eedt.ui;

import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.j2eedt.ui.taglib.TLDExtInfo;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.BundleContext;

public class J2EEUICore extends PrivavikPlugin {
	
    //The shared instance.
    private static J2EEUICore plugin;
    
    public static final String PLUGIN_ID = "com.privavik.eclipse.j2eedt.ui";

    /**
     * Each path is both the file to load and the key passed to getImage, so registration and
     * lookup must use the same constant.
     */
    public static final String IMG_EAR_PROJECT = "icons/ear_project.gif";
    public static final String IMG_EJB_PROJECT = "icons/ejb_project.gif";
    public static final String IMG_WEB_PROJECT = "icons/web_project.gif";
    public static final String IMG_JCA_PROJECT = "icons/jca_project.gif";
    public static final String IMG_APP_CLIENT_PROJECT = "icons/app_client_project.gif";
    public static final String IMG_WEB_FRAGMENT_PROJECT = "icons/webfragment_project.gif";
    public static final String IMG_UTILITY_PROJECT = "icons/utility_project.gif";
    
    public static final String IMG_EAR_MOD_MANAGER_WIZ = "icons/wizban/ear_module_manager.gif";
    
    /**
     * The constructor.
     */
    public J2EEUICore() {
    }
    
    public static J2EEUICore getDefault() {
        return plugin;
    }
    
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Assigned after super.start, so getDefault exposes the instance only once the superclass
        // has started.
        plugin = this;
        new TLDExtInfo().verifyJarSignatures();
    }

    public void stop(BundleContext context) throws Exception {
        // Preferences are saved before super.stop, while the plugin is still active.
        savePluginPreferences();
        super.stop(context);
    }
    
    protected void initializeImageRegistry(ImageRegistry reg) {
        addImagesToRegistry(reg, new String[] {
        		IMG_APP_CLIENT_PROJECT,
        		IMG_EAR_PROJECT,
        		IMG_EJB_PROJECT,
        		IMG_WEB_PROJECT,
        		IMG_JCA_PROJECT,
        		IMG_WEB_FRAGMENT_PROJECT,
        		IMG_UTILITY_PROJECT,
        		IMG_EAR_MOD_MANAGER_WIZ,
        	});
    }
    
    public Image getEARProjectIcon() {
    	return getImage(IMG_EAR_PROJECT);
    }
    
    public Image getEJBProjectIcon() {
    	return getImage(IMG_EJB_PROJECT);
    }
    
    public Image getWebProjectIcon() {
    	return getImage(IMG_WEB_PROJECT);
    }
    
    public Image getJCAProjectIcon() {
    	return getImage(IMG_JCA_PROJECT);
    }

    public Image getAppClientProjectIcon() {
    	return getImage(IMG_APP_CLIENT_PROJECT);
    }

}
