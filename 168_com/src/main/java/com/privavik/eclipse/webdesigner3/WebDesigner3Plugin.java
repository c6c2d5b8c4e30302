package com.privavik.eclipse.webdesigner3;

import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.mozilla.xpcom.XPCOMException;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

/**
 * The main plugin class to be used in the desktop.
 */
public class WebDesigner3Plugin extends AbstractUIPlugin {
	//The shared instance.
	private static WebDesigner3Plugin plugin;
    
	/**
	 * These flags are overwritten from the platform debug options when the plugin starts.
	 */
	public static boolean DEBUG = false; 
	public static boolean DEBUG_SELECTION = false;
	public static boolean DEBUG_DOM = false;
	public static boolean DEBUG_EVENTS = false;
	public static boolean DEBUG_TOOLBAR = false;
	public static boolean DEBUG_CUSTOMTAGS = false;
	public static boolean DEBUG_EDITACTION = false;
	public static final String TEMPLATE_DIRECTORY = "wd3/templates/"; //$NON-NLS-1$
	public static final String TEMPLATE_EXTENSION = ".vm"; //$NON-NLS-1$
	public static final String INTERNAL_BROWSER_ERROR_LINK_TEXT = "%internal.browser.error.link.text"; //$NON-NLS-1$
	public static final String INTERNAL_BROWSER_ERROR_LINK_TOPIC = "%internal.browser.error.link.topic"; //$NON-NLS-1$
	public static final String INTERNAL_BROWSER_ERROR = "%internal.browser.error"; //$NON-NLS-1$
	public static boolean DEBUG_CONTENTFILTER = false;
	public static boolean DEBUG_EDITACTION_DOMSYNC = false;
    
	
	/**
	 * The constructor.
	 */
	public WebDesigner3Plugin() {
		// The shared instance is set when the plugin is constructed and cleared in stop, so
		// getDefault returns null after stop.
		plugin = this;
	}
    
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		readTracingOptions();
	}
	
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		plugin = null;
	}
    
	
	/**
	 * Returns the shared instance.
	 */
	public static WebDesigner3Plugin getDefault() {
		return plugin;
	}

	
	public static ImageDescriptor getImageDescriptor(String path) {
		return AbstractUIPlugin.imageDescriptorFromPlugin("com.privavik.eclipse.webdesigner3", path);
	}
	
	
	/**
	 * Any failure, including a null getDefault() after stop, falls back to returning the key
	 * itself.
	 */
	public static String getResource(String key) {
		try {
			return Platform.getResourceString(getDefault().getBundle(), key);
		} catch (Exception e) {
			return key;
		}
	}
	
	
	public String getLocalPluginUrlString(String bundleRelativePath) throws IOException {
		Bundle bundle = getBundle();
		URL entry = bundle.getEntry(bundleRelativePath);
		// toFileURL may extract the bundle entry to the local file system, so the result is a file
		// URL that can be loaded directly.
		URL url = FileLocator.toFileURL(entry);
		return url.toString();
	}


	/**
	 * Logs the specified throwable with the specified message in this plugin's log
	 * file.
	 *
	 * @param errorMessage the text to write to the log
	 * @param throwable one of the following: <ul>
	 *     <li><code>Throwable</code>: a generic Java exception to trace,
	 *         e.g. an exception thrown from a Java core class library
	 *     </li><li><code>CoreException</code>: a plug-in exception thrown
	 *     from another plug-in
	 *     </li><li><code>null</code>,  no exception is logged.
	 *     </li>
	 */
	public void log(String errorMessage, Throwable throwable) {
	    // With DEBUG on, the error is also printed to stderr, along with the decoded XPCOM fields.
	    // The log entry below is always written at ERROR severity.
	    if(DEBUG) {
			// debug is on so print out the exception to stderror
			System.err.println("Error: " + errorMessage);	
			if(throwable instanceof XPCOMException) {
				XPCOMException xpcomException = (XPCOMException)throwable;
				int severity = getErrorSeverity(xpcomException);
				int module = getErrorModule(xpcomException);
				int code = getErrorCode(xpcomException);
				// Example: an errorcode of 0x80470002 prints severity 1, module 2 and code 2.
				MessageFormat format = new MessageFormat("{0}: {1} (0x{2})");
				System.err.println(format.format(new Object[]{"Severity", new Integer(severity), Integer.toHexString(severity)}));
				System.err.println(format.format(new Object[] {"Module", new Integer(module), Integer.toHexString(module)}));
				System.err.println(format.format(new Object[] {"Code", new Integer(code), Integer.toHexString(code)}));
			}
			
			if(throwable != null) {
				throwable.printStackTrace();		
			}			
		}
		
		getLog().log(
				new Status(Status.ERROR, getBundle().getSymbolicName(), Status.OK, errorMessage == null ? "" : errorMessage, throwable)); //$NON-NLS-1$
	}
	

	/**
	 * Returns the error severity category from the given exception.
	 * @return The severity bit of the error code.
	 */
	private static final int getErrorSeverity(XPCOMException e) {
		// The top bit (bit 31) of the error code.
		return (int) ((e.errorcode >> 31) & 1);
	}

	/**
	 * Returns the error module name from the given exception.
	 *      
	 * @return The error module that raise this exception (used to 
	 *      distinguish between different components that use same error 
	 *      codes).
	 */
	private static final int getErrorModule(XPCOMException e) {
		// Bits 16 and up, minus MODULE_BASE, keeping 13 bits. For example, 0x8047 - 0x45 = 0x8002,
		// which masks to 0x0002.
		return (int) (((e.errorcode >> 16) - MODULE_BASE) & MODULE_MASK);
	}

	/**
	 * Returns the specific error code
	 * 
	 * @return The specific error code
	 */
	private static final int getErrorCode(XPCOMException e) {
		// The low 16 bits.
		return (int) (e.errorcode & 0xFFFF);
	}
	
	/**
	 * Bit mask used to determine module number from the result.
	 */
	private static final long MODULE_MASK = 0x1fff;

	/**
	 * Offset subtracted from the module part of the result.
	 */
	private static final long MODULE_BASE = 0x45;

	@Override
	protected void initializeImageRegistry(ImageRegistry reg) {
	    WebDesignerImages.init(reg);
	}
	
    /**
     * Return the version of the plug-in, this is the version from the
     * plug-in manifest.
     *
     * @return the version of the plug-in
     */
    public static String getVersion() {
        // The Bundle-Version header from the manifest.
        return getDefault().getBundle().getHeaders().get(Constants.BUNDLE_VERSION);
    }

	/**
	 * The selection, dom and events options are read only when debug is on. The remaining options
	 * are read on their own.
	 */
	private void readTracingOptions() {		
	    String id = "com.privavik.eclipse.webdesigner3";
	    
		if (id != null) {
			String key = id + "/debug"; //$NON-NLS-1$
			String value = Platform.getDebugOption(key);
			// Only a case-insensitive "true" enables the flag. A missing option leaves it false.
			DEBUG = value == null ? false : value.equalsIgnoreCase("true"); //$NON-NLS-1$
		}
		
		if (DEBUG) {
			String key = id + "/debug.selection";  //$NON-NLS-1$
			String value = Platform.getDebugOption(key);
			DEBUG_SELECTION = value == null ? false : value.equalsIgnoreCase("true"); //$NON-NLS-1$
		}

		if (DEBUG) {
			String key = id + "/debug.dom"; //$NON-NLS-1$
			String value = Platform.getDebugOption(key);
			DEBUG_DOM = value == null ? false : value.equalsIgnoreCase("true"); //$NON-NLS-1$
		}

		if (DEBUG) {
			String key = id + "/debug.events"; //$NON-NLS-1$
			String value = Platform.getDebugOption(key);
			DEBUG_EVENTS = value == null ? false : value.equalsIgnoreCase("true"); //$NON-NLS-1$
		}
		
		if (id != null) {
			String key = id + "/debug.toolbar"; //$NON-NLS-1$
			String value = Platform.getDebugOption(key);
			DEBUG_TOOLBAR = value == null ? false : value.equalsIgnoreCase("true"); //$NON-NLS-1$
		}

		if (id != null) {
			String key = id + "/debug.customtags"; //$NON-NLS-1$
			String value = Platform.getDebugOption(key);
			DEBUG_CUSTOMTAGS = value == null ? false : value.equalsIgnoreCase("true"); //$NON-NLS-1$
		}
		
		if (id != null) {
			String key = id + "/debug.editaction"; //$NON-NLS-1$
			String value = Platform.getDebugOption(key);
			DEBUG_EDITACTION = value == null ? false : value.equalsIgnoreCase("true"); //$NON-NLS-1$
		}
		
		if (id != null) {
			String key = id + "/debug.editactiondomsync"; //$NON-NLS-1$
			String value = Platform.getDebugOption(key);
			DEBUG_EDITACTION_DOMSYNC = value == null ? false : value.equalsIgnoreCase("true"); //$NON-NLS-1$
		}
		
		if (id != null) {
			String key = id + "/debug.contentfilter"; //$NON-NLS-1$
			String value = Platform.getDebugOption(key);
			DEBUG_CONTENTFILTER = value == null ? false : value.equalsIgnoreCase("true"); //$NON-NLS-1$
		}

	}


	/**
	 * Unlike the two-argument log, this uses the caller's severity and never prints to stderr.
	 */
	public void log(int theSeverity, String theMessage, Throwable theThrowable) {
		getLog().log(
				new Status(theSeverity, getBundle().getSymbolicName(), Status.OK, theMessage != null ? theMessage : "", theThrowable)); //$NON-NLS-1$	    
	}


}
