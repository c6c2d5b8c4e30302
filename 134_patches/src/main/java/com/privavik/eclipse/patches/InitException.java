/*
 * Checked signal that an extension element failed validation. The static helpers log the
 * contributing plug-in, the element and the missing attribute or child, and the throwing variants
 * then raise it.
 */
package com.privavik.eclipse.patches;

import org.eclipse.core.runtime.IConfigurationElement;

public class InitException extends Exception {
	private static final long serialVersionUID = 7213148198078664293L;
	
	/**
	 * Only logs, so callers can carry on without the attribute.
	 */
	public static void reportMissingAttribute(IConfigurationElement el, String attribute) {
		PatchesPlugin.log("An extension element <{1}> in plugin {0} is missing a required attribute {2}.", el.getContributor().getName(), el.getName(), attribute);
	}

	public static void throwMissingAttribute(IConfigurationElement el, String attribute) throws InitException {
		PatchesPlugin.log("An extension element <{1}> in plugin {0} is missing a required attribute {2}.", el.getContributor().getName(), el.getName(), attribute);
		throw new InitException();
	}
	
	public static void throwMissingChildElement(IConfigurationElement el, String child) throws InitException {
		PatchesPlugin.log("An extension element <{1}> in plugin {0} is missing a required child element <{2}>.", el.getContributor().getName(), el.getName(), child);
		throw new InitException();
	}
}
