/*
 * Plugin activator for the common UI bundle. start runs the superclass start, verifies jar
 * signatures through MECPListContentProvider, then publishes this instance for getDefault; stop
 * clears it. initializeImageRegistry registers LOC_IMAGE, the icon the statistics page uses.
 */
package com.privavik.eclipse.core;

import com.privavik.eclipse.core.ui.preference.MECPListContentProvider;

import org.eclipse.jface.resource.ImageRegistry;
import org.osgi.framework.BundleContext;

public class CommonUI extends AbstractPrivavikUIPlugin
{
	public static final String PLUGIN_ID = "com.privavik.eclipse.ui.common";
	public final static String LOC_IMAGE                = "icons/loc.gif";

	// singleton
	private static CommonUI plugin;

	public CommonUI()
	{
		super();
	}

	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		new MECPListContentProvider().verifyJarSignatures();
		// Set only after verification returns, so if verifyJarSignatures throws, getDefault keeps
		// returning null.
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception
	{
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static CommonUI getDefault()
	{
		return plugin;
	}

	/**
	 * Add image paths to this list when referencing them with
	 * <code>getImageDescriptor(path)</code>.
	 */
	protected void initializeImageRegistry(ImageRegistry reg)
	{
		addImagesToRegistry(reg, new String[] { LOC_IMAGE });
	}

}
