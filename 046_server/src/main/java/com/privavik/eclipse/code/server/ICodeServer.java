/*
 * Contract for a server that can serve project files for preview. It covers URL lookup, start and
 * stop control, a four-state status and listeners for state changes.
 * hasStartBeenAttemptedInThisVMInstance reports whether startServer was ever called on this
 * object, whatever the outcome.
 */
package com.privavik.eclipse.code.server;

import org.eclipse.core.resources.IFile;

public interface ICodeServer {

	public static enum CodeServerStatus {
		STARTED, STARTING, STOPPED, STOPPING
	}

	public abstract String getUrlFor(IFile file);

	public abstract String getBaseUrl();

	public abstract String getServerName();

	public abstract boolean isServerRunning();

	public abstract boolean hasStartBeenAttemptedInThisVMInstance();

	public abstract void startServer();

	public abstract void stopServer();

	public abstract boolean isRecommendedForPreview();

	public abstract void addListener(ICodeServerListener listener);

	public abstract void removeListener(ICodeServerListener listener);

	public abstract CodeServerStatus getServerStatus();

}
