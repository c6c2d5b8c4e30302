package com.privavik.eclipse.editor.core;

import com.privavik.eclipse.core.AbstractPrivavikUIPlugin;

import org.osgi.framework.BundleContext;

/**
 * Plugin class for the <code>com.genuiec.eclipse.editor.core</code> bundle.
 */
public class EditorCore extends AbstractPrivavikUIPlugin {
	/**
	 * The plugin identifier.
	 */
	public static final String PLUGIN_ID = "com.genuiec.eclipse.editor.core"; //$NON-NLS-1$

	/**
	 * The icon directory.
	 */
	public final static String DIR_ICONS = "icons/"; //$NON-NLS-1$

	/**
	 * The icon directory for the basic directory for file editor icons.
	 */
	public final static String DIR_JEE_ICONS = DIR_ICONS + "jee/"; //$NON-NLS-1$

	/**
	 * The icon directory for the application client file editor icons.
	 */
	public final static String DIR_APPCLIENT_ICONS = DIR_JEE_ICONS + "appclient/"; //$NON-NLS-1$
	
	/**
	 * The icon directory for the EJB file editor icons.
	 */
	public final static String DIR_EJB_ICONS = DIR_JEE_ICONS + "ejb/"; //$NON-NLS-1$
	
	/**
	 * The icon directory for the JCA (Connector) file editor icons.
	 */
	public final static String DIR_CONNECTOR_ICONS = DIR_JEE_ICONS + "connector/"; //$NON-NLS-1$
	
	/**
	 * The icon directory for the JNDI file editor icons.
	 */
	public final static String DIR_JNDI_ICONS = DIR_JEE_ICONS + "jndi/"; //$NON-NLS-1$
	
	/**
	 * The icon directory for the Web file editor icons.
	 */
	public final static String DIR_WEB_ICONS = DIR_JEE_ICONS + "web/"; //$NON-NLS-1$
	
	/**
	 * The icon directory for the Webservices file editor icons.
	 */
	public final static String DIR_WEBSERVICES_ICONS = DIR_JEE_ICONS + "webservices/"; //$NON-NLS-1$

	/** The shared instance. */
	private static EditorCore plugin;

	/*
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		// Set only after super.start returns, so getDefault gives null until startup completes and
		// stays null if super.start throws.
		super.start(context);
		plugin = this;
	}

	/*
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so code running during shutdown already sees null from
		// getDefault.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 * 
	 * @return EditorCore plugin instance
	 */

	public static EditorCore getDefault() {
		// Null before start and after stop; callers must handle a null result.
		return plugin;
	}


}
