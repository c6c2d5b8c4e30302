/*
 * Logs a message naming the contributing plugin, the extension element and the missing attribute
 * or child element, then either returns or throws a checked InitException that the caller must
 * handle.
 */
package com.privavik.eclipse.code.common.core.node.server.internal;

import com.privavik.eclipse.code.common.core.internal.CodeCommonCore;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Exception to indicate initialization problems due to misconfiguration.
 * 
 * 
 */
public class InitException extends Exception {

	private static final long serialVersionUID = 7213148198078664293L;

	/**
	 * Only logs; unlike throwMissingAttribute it returns normally, so the caller goes on with the
	 * element.
	 */
	public static void reportMissingAttribute(IConfigurationElement el,
			String attribName) {

		CodeCommonCore.getDefault()
				.log("An extension element <{1}> in plugin {0} is missing a required attribute {2}.",
						el.getContributor().getName(), el.getName(),
						attribName);
	}

	public static void throwMissingAttribute(IConfigurationElement el,
			String attribName) throws InitException {
		CodeCommonCore.getDefault()
				.log("An extension element <{1}> in plugin {0} is missing a required attribute {2}.",
						el.getContributor().getName(), el.getName(),
						attribName);
		// The thrown exception carries no message; the details exist only in the log entry written
		// just above.
		throw new InitException();
	}

	public static void throwMissingChildElement(IConfigurationElement el,
			String childName) throws InitException {
		CodeCommonCore.getDefault()
				.log("An extension element <{1}> in plugin {0} is missing a required child element <{2}>.",
						el.getContributor().getName(), el.getName(),
						childName);
		throw new InitException();
	}

}
