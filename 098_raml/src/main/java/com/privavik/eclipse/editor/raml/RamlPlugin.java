/*
 * Bundle activator for the RAML editor plug-in. start and stop keep the static instance that
 * getDefault hands to the rest of the plug-in for logging and preferences. initializeImageRegistry
 * passes the eight icon paths declared below to the registry.
 */
package com.privavik.eclipse.editor.raml;

import com.privavik.eclipse.core.AbstractPrivavikUIPlugin;

import org.eclipse.jface.resource.ImageRegistry;
import org.osgi.framework.BundleContext;

public class RamlPlugin extends AbstractPrivavikUIPlugin {

	public static final String PLUGIN_ID = "com.privavik.eclipse.editor.raml";

	public static final String REST_ICON = "icons/obj16/rest.png";
	public static final String NODE_ICON = "icons/obj16/node.png";
	public static final String GET_ICON = "icons/obj16/get.png";
	public static final String PUT_ICON = "icons/obj16/put.png";
	public static final String POST_ICON = "icons/obj16/post.png";
	public static final String DELETE_ICON = "icons/obj16/delete.png";
	public static final String HEAD_ICON = "icons/obj16/head.png";
	public static final String REST_RAML_ICON = "icons/obj16/rest-raml.png";

	/**
	 * Null before start and after stop, so getDefault returns null outside that window.
	 */
	private static RamlPlugin plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static RamlPlugin getDefault() {
		return plugin;
	}

	@Override
	protected void initializeImageRegistry(ImageRegistry reg) {
		// Every icon constant above is listed here; a new icon needs adding to this array as well.
		addImagesToRegistry(reg, new String[] { REST_ICON, NODE_ICON, GET_ICON,
				PUT_ICON, POST_ICON, DELETE_ICON, HEAD_ICON, REST_RAML_ICON });
	}
}
