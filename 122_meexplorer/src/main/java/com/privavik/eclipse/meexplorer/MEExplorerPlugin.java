/*
 * Eclipse plug-in activator for the explorer. start records the running instance in a static field
 * so getDefault can hand it out, then initializes the element handler manager; stop clears that
 * field before the superclass shuts down. The image registry is filled from the icon path
 * constants, and the command handlers fetch images by the same paths through getDefault.
 */
package com.privavik.eclipse.meexplorer;

import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.meexplorer.navigator.ElementHandlerManager;

import org.eclipse.jface.resource.ImageRegistry;
import org.osgi.framework.BundleContext;

public class MEExplorerPlugin extends PrivavikPlugin {
	
	public static final String PLUGIN_ID = "com.privavik.eclipse.meexplorer"; //$NON-NLS-1$;

	//the shared instance.
	private static MEExplorerPlugin plugin;
	
	/**
	 * The constructor.
	 */
	public MEExplorerPlugin() {
	}

	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// plugin is assigned before the handler manager is initialized, so code reached from
		// initialize can already use getDefault.
		plugin = this;
		ElementHandlerManager.getInstance().initialize();
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		// Cleared before the superclass stops, so getDefault returns null from here on; the
		// command handlers call getDefault without a null check and rely on the plug-in being
		// active.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static MEExplorerPlugin getDefault() {
		return plugin;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#initializeImageRegistry(org.eclipse.jface.resource.ImageRegistry)
	 */
	protected void initializeImageRegistry( ImageRegistry reg ) {
		// Each entry is an icon path constant, the same strings the command handlers later pass to
		// getImageDescriptor.
		addImagesToRegistry( reg, 
				new String[] { MEExplorerPluginConstants.TEXTCLEAR_IMAGE, 
				MEExplorerPluginConstants.FILENAMESEARCHMODE_IMAGE,
				MEExplorerPluginConstants.FILECONTENTSEARCHMODE_IMAGE,
				MEExplorerPluginConstants.CLOSE_IMAGE, 
				MEExplorerPluginConstants.FILTER_IMAGE,
				MEExplorerPluginConstants.FOLDERFILTERENABLED_IMAGE,
				MEExplorerPluginConstants.FOLDERFILTERDISABLED_IMAGE,
				MEExplorerPluginConstants.BREADCRUMB_TOOLBARITEM_PATHSEPARATOR_IMAGE,
				MEExplorerPluginConstants.BREADCRUMB_WORKSPACEROOT_IMAGE				
		});
	}
}
