package com.privavik.eclipse.patches;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionRegistry;

/**
 * Helper for easier extension point patching.
 *
 */
public interface IExtensionPointsPatchHelper {
	
	/**
	 * Removes provided extension
	 * 
	 * @param ext
	 * @throws IllegalArgumentException when provided extension does not come from the com.privavik.eclipse.patches plug-in
	 */
	boolean removeExtension(IExtension ext) throws IllegalArgumentException; 
	
	/**
	 * Overrides attribute if it is present in the extension point
	 * @param ice
	 * @param name
	 * @param value
	 */
	boolean overrideAttributeIfPresent(IConfigurationElement ice, String name, String value);
	
	/**
	 * Removes attribute from extension point
	 * 
	 * @param ext
	 * @param name
	 */
	void removeAttribute(IConfigurationElement ext, String name);
	
	/**
	 * Removes provided extensions
	 * 
	 * @param extId extension point id to remove these extensions from, e.g. "org.eclipse.debug.core.breakpoints".
	 * @param symbolicNames extension refs to remove
	 */
	void removeExtensions(String extId, String... symbolicNames);
	
	/**
	 * Returns registry
	 * 
	 * @return registry
	 */
	IExtensionRegistry getRegistry();
	
	/**
	 * Allows to call "synchronized" calls under the registry master token.
	 * Useful when you want to invoke several APIs under the same lock.
	 */
	Object getMasterToken();
	
	/**
	 * Removes configuration element under the right internal lock
	 * as otherwise it either throws an exception or does not remove anything.
	 * <p>
	 * Should be used exactly as "IExtensionRegistry#removeExtension", i.e.
	 * it was called originally with the definition of the extension to remove
	 * before patch application.
	 * <p>
	 * The purpose of this method is to be able to remove configuration
	 * elements at runtime for the bundles which are already activated.
	 * 
	 * @param ext extension containing configuration element
	 * @param e configuration element to remove
	 */
	void removeConfigurationElement(IExtension ext, IConfigurationElement e);
}
