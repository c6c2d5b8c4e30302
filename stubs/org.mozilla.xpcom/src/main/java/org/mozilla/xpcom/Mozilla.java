// Stand-in for JavaXPCOM's Mozilla class (the entry to the Mozilla embedding; served by no registry). The browser
// engine is not rebuilt: no XULRunner is embedded, so starting the embedding and every service or component request
// fail with an XPCOMException (NS_ERROR_NOT_INITIALIZED), which the callers already handle as an unavailable engine.
package org.mozilla.xpcom;

import java.io.File;

public final class Mozilla {

	/** XPCOM's result code for "the embedding is not initialized". */
	public static final long NS_ERROR_NOT_INITIALIZED = 0xC1F30001L;

	private static final Mozilla INSTANCE = new Mozilla();

	private Mozilla() {
	}

	public static Mozilla getInstance() {
		return INSTANCE;
	}

	public void initEmbedding(File libXULPath, File appDirectory, IAppFileLocProvider appFileLocProvider) {
		throw notInitialized();
	}

	public void termEmbedding() {
		// nothing was embedded
	}

	public nsIServiceManager getServiceManager() {
		throw notInitialized();
	}

	public nsIComponentManager getComponentManager() {
		throw notInitialized();
	}

	/**
	 * Answers the object itself for a Java object that implements XPCOM interfaces: without the engine there is no
	 * registry of interface ids to check the id against.
	 */
	public static nsISupports queryInterface(nsISupports object, String iid) {
		return object;
	}

	private static XPCOMException notInitialized() {
		return new XPCOMException(NS_ERROR_NOT_INITIALIZED, "No Mozilla (XULRunner) engine is embedded in this host"); //$NON-NLS-1$
	}
}
