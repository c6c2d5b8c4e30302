package com.privavik.eclipse.export.wizard;

import com.privavik.eclipse.core.PrivavikPlugin;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.jface.resource.ImageRegistry;

/**
 * Main export plugin class. 
 */
public class ExportPlugin extends PrivavikPlugin {
	public static final String PLUGIN_ID = "com.privavik.eclipse.export.wizard"; //$NON-NLS-1$
	
	public static String WAR_EXPORTWIZ_IMAGE = "icons/export_war_wiz.gif"; //$NON-NLS-1$
	public static String EAR_EXPORTWIZ_IMAGE = "icons/earpub_wiz.gif"; //$NON-NLS-1$
	public static String WAR_EXPORT_IMAGE = "icons/web_project.gif";  //$NON-NLS-1$

	/**
	 * Set by the constructor. getDefault returns null until the platform has created the plugin.
	 */
	private static ExportPlugin plugin;

	/**
	 * Constructor. 
	 *
	 * @param descriptor
	 */
	public ExportPlugin() {
		super();
		plugin = this;

		// A missing resource bundle is tolerated, and the plugin then runs without one.
		try {
			setResourceBundle(ResourceBundle
					.getBundle("ExportPlugin.ExportPluginPluginResources")); //$NON-NLS-1$
		} catch (MissingResourceException x) {
			/* do nothing */
		}
	}

	/**
	 * @return the default instance of the export plugin
	 */
	public static ExportPlugin getDefault() {
		return plugin;
	}

	/**
	 * Register the newly defined images to the image registry.
	 */
	protected void initializeImageRegistry(ImageRegistry reg) {
		// Each image path also serves as its registry key. The wizards therefore look up images by
		// the same path constants, such as EAR_EXPORTWIZ_IMAGE.
		super.initializeImageRegistry(reg);

		reg.put(
				WAR_EXPORT_IMAGE, 
				imageDescriptorFromPlugin(PLUGIN_ID, WAR_EXPORT_IMAGE));
		reg.put(
				WAR_EXPORTWIZ_IMAGE, 
				imageDescriptorFromPlugin(PLUGIN_ID, WAR_EXPORTWIZ_IMAGE));
		reg.put(
				EAR_EXPORTWIZ_IMAGE, 
				imageDescriptorFromPlugin(PLUGIN_ID, EAR_EXPORTWIZ_IMAGE));
	}
}
