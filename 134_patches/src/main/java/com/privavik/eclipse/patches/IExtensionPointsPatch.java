package com.privavik.eclipse.patches;

/**
 * Patch contributing to the "org.eclipse.ui.startup" extension point.
 * Invoked after all plug-ins are activated by they still contribute 
 * to the extension points.
 * <br><br>
 * Check {@link IExtensionPointsPatchHelper} for the useful methods
 * for patching extension points.
 * <br><br>
 * NOTE:
 * Should be removed after IDE is fully started via calling {@link org.eclipse.core.runtime.IExtensionRegistry#removeExtension(org.eclipse.core.runtime.IExtension, Object)}
 * to avoid any interference with 3rd party extensions 
 * at runtime which might be configured through the extension points.
 * <code>Platform.getExtensionRegistry().stop()</code>
 */
public interface IExtensionPointsPatch {

	/**
	 * Invoked after all bundles are loaded but before UI is shown.
	 * <br><br>
	 * An implementation of this method should remove/change/extend
	 * data from/to the extension points. This must not be executed
	 * while you hold a read[a]synchronous transaction on the registry.
	 * The reason is that you might be running under this token but because
	 * of the weaving magic all synchronization is routed to the master token,
	 * resulting in a deadlock. This is mitigated in a way that weaving
	 * adds "synchronized code handler" for every synchronization call,
	 * which releases the read[a]synch token before all blocking operations.
	 * Nevertheless, a transaction cannot be held here reliably and cleanly anyway.
	 * 
	 * @param helper a helper object with methods for convenient extension points patching.
	 */
	void patch(IExtensionPointsPatchHelper helper);
}
