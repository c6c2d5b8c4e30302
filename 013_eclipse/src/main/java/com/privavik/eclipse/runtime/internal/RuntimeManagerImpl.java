package com.privavik.eclipse.runtime.internal;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Status;

/**
 * Runtime manager helpers for the extensions that describe runtimes and facets.
 */
public class RuntimeManagerImpl {

	/**
	 * Only logs, so the caller can skip the element and carry on. The placeholders are: {0}
	 * contributor, {1} element name, {2} attribute.
	 */
	public static void reportMissingAttribute(IConfigurationElement el, String attribute) {
		ILog.of(RuntimeManagerImpl.class).log(Status.error(MessageFormat.format(
				"An extension element <{1}> in plugin {0} is missing a required attribute {2}.",
				el.getContributor().getName(), el.getName(), attribute)));
	}
}
