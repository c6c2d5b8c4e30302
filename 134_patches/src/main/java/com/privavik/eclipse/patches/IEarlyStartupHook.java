package com.privavik.eclipse.patches;

/**
 * Simple startup hook for executing code at early as possible moment during
 * the Eclipse startup (right after all bundles are activated, extension points loaded,
 * but before the UI is visible.)
 */
public interface IEarlyStartupHook {
	/**
	 * Invoked during early as possible moment into the Eclipse startup.
	 * <br><br>
	 * The UI may or may no be shown at that time
	 */
	void startup();
}
