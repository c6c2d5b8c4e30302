/*
 * Base plugin that funnels every log overload into the bundle log, using the bundle's symbolic
 * name as the plugin id, caches the instance-scope preference node, flushes it on stop, and
 * provides a per-bundle folder in the configuration area.
 */
package com.privavik.eclipse.code.core.common;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.osgi.service.datalocation.Location;
import org.osgi.framework.BundleContext;

public class AbstractPrivavikPlugin extends Plugin {
	/**
	 * Used whenever a caller gives no severity or an out-of-range one.
	 */
	public static final int DEFAULT_LOG_SEVERITY = IStatus.ERROR;
	private IEclipsePreferences preferences;
	
	public void log(String msg) {
		log(msg, null, DEFAULT_LOG_SEVERITY);
	}
	
	public void log(String message, String ... params) {
	    // MessageFormat fills {0}, {1} and so on; log("Failed {0}", "x") logs "Failed x".
	    log(MessageFormat.format(message, params), null, DEFAULT_LOG_SEVERITY);
	}

	public void log(String msg, int theIStatusSeverity) {
		log(msg, null, theIStatusSeverity);
	}
	
    /////////////////////////////////////////////////////////////////
	// Logging support
    /////////////////////////////////////////////////////////////////  

	public void log(CoreException ex) {
		// Wraps the exception's own status as the only child of an OK MultiStatus, keeping the
		// exception attached.
		getLog().log(new MultiStatus(getBundle().getSymbolicName(), IStatus.OK, new IStatus[] { ex.getStatus() },
				ex.getMessage(), ex));
	}

	public void log(Throwable ex) {
		log(ex.getMessage(), ex);
	}

	public void log(String msg, Throwable ex) {
		log(msg, ex, DEFAULT_LOG_SEVERITY);
	}
	
	public void log(String message, Throwable t, String ... params) {
	    log(MessageFormat.format(message, params), t, DEFAULT_LOG_SEVERITY);
	}

	public void log(String msg, Throwable ex, int theIStatusSeverity) {
		int pluginStatus = IStatus.OK;
		// Values below OK or above CANCEL become ERROR, so a severity of 99 is logged as ERROR; a
		// null message is logged as "<null>".
		if (theIStatusSeverity < IStatus.OK
				|| theIStatusSeverity > IStatus.CANCEL)
			theIStatusSeverity = DEFAULT_LOG_SEVERITY;
		getLog().log(new Status(theIStatusSeverity, getBundle().getSymbolicName(), pluginStatus,
				msg != null? msg : "<null>", ex)); //$NON-NLS-1$
	}
	
	public void log(IStatus theStatus) {
		getLog().log(theStatus);
	}

    /////////////////////////////////////////////////////////////////
    // EclipsePreferences
    /////////////////////////////////////////////////////////////////	
	
	public IEclipsePreferences getPreferences() {
		// Created on first call and reused after.
		if (preferences == null)
			preferences = InstanceScope.INSTANCE.getNode(getBundle().getSymbolicName());
		return preferences;
	}
	
	public IEclipsePreferences getDefaultPreferences() {
		return DefaultScope.INSTANCE.getNode(getBundle().getSymbolicName());
	}
	
	@Override
	public void stop(BundleContext context) throws Exception {
		// The finally makes super.stop run even when flush throws; that exception still propagates
		// after it.
		try {
			try {
				savePluginPreferences();
			}
			catch (Exception e) {}			
			
			if (preferences != null)
				preferences.flush();
		}
		finally {
			super.stop(context);
		}
	}
	
	/**
	 * Returns null when there is no configuration location, its URL is not a file URL, or the
	 * folder cannot be created.
	 */
	public File getConfigurationAreaLocation() {
        Location location = Platform.getConfigurationLocation();
        if (location != null) {
        	File parentDir = toFile(location.getURL());
        	File dir = parentDir == null ? null : new File(parentDir, getBundle().getSymbolicName());
        	if (dir != null && (dir.isDirectory() || dir.mkdirs()))
        		return dir;
        }
		return null;
	}
	
	/**
	 * Non-file protocols give null; if the URL is not a valid URI, such as a path with unescaped
	 * spaces, the raw URL path is used instead.
	 */
	private static File toFile(URL url) {
		try {
			if (!"file".equalsIgnoreCase(url.getProtocol())) //$NON-NLS-1$
				return null;
			return new File(new URI(url.toExternalForm()));
		}
		catch (Exception ex) {}
		return new File(url.getFile());		
	}
}
