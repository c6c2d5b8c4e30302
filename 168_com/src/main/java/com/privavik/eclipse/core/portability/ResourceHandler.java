package com.privavik.eclipse.core.portability;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The resource bundle of the labels of the editor actions that the multi-page editors' contributors share
 * (e.g. the retargeted content assist action: keys PREFIX.label, PREFIX.tooltip, PREFIX.image, PREFIX.description).
 */
public class ResourceHandler {

	private static final String BUNDLE_NAME = "com.privavik.eclipse.core.portability.resources"; //$NON-NLS-1$

	private ResourceHandler() {
	}

	public static ResourceBundle getResourceBundle() {
		return ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault(), ResourceHandler.class.getClassLoader());
	}
}
