/*
 * Looks up localized strings by key and can fill them in with MessageFormat. On first use it loads
 * one resource bundle, taking the first of three bundle names that resolves. A missing bundle or
 * key returns the key itself.
 */
package com.privavik.eclipse.core.datatransfer;

import com.privavik.eclipse.core.CommonCore;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class DataTransferMessages {
	private static final String RESOURCE_BUNDLE= "org.eclipse.ui.wizards.datatransfer.messages"; //$NON-NLS-1$
	private static final String RESOURCE_BUNDLE_31= "org.eclipse.ui.internal.wizards.datatransfer.messages"; //$NON-NLS-1$
	
	private static final String RESOURCE_BUNDLE_LOCAL= "com.privavik.eclipse.core.datatransfer"; //$NON-NLS-1$

	private static ResourceBundle bundle= null;

	private DataTransferMessages() {
	}

	/**
	 * Args fill numbered placeholders: a value such as "Copied {0} files" with args {3} gives
	 * "Copied 3 files".
	 */
	public static String format(String key, Object[] args) {
		return MessageFormat.format(getString(key), args); 
	}
	
	public static String getString(String key) {
		if (key == null)
			return "<NullKey>"; //$NON-NLS-1$
		
		// If none of the three bundles resolves, bundle stays null, so each later call repeats all
		// three lookups and logs again.
		if (bundle == null) {
			try {
				bundle= ResourceBundle.getBundle(RESOURCE_BUNDLE_LOCAL);
			} catch (MissingResourceException e0) {
				try {
					bundle= ResourceBundle.getBundle(RESOURCE_BUNDLE);
				} catch (MissingResourceException e1) {
					try {
						bundle= ResourceBundle.getBundle(RESOURCE_BUNDLE_31); 
					} catch (MissingResourceException e) {
						CommonCore.getDefault().log("DataTransferMessages can't find resource bundle.", e); //$NON-NLS-1$
					}
				}
			}
		}
		
		try {
			return bundle != null ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
