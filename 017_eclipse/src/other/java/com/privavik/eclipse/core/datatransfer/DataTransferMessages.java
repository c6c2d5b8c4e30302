/*
 * Looks up message strings by key in a resource bundle that is loaded on first use by trying three
 * bundle names in order, and can fill argument placeholders through MessageFormat.
 */
package com.privavik.eclipse.core.datatransfer;

import com.privavik.eclipse.core.CommonUI;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class DataTransferMessages {

	private static final String RESOURCE_BUNDLE = "org.eclipse.ui.wizards.datatransfer.messages"; //$NON-NLS-1$
	private static final String RESOURCE_BUNDLE_31 = "org.eclipse.ui.internal.wizards.datatransfer.messages"; //$NON-NLS-1$
	private static final String RESOURCE_BUNDLE_LOCAL = "com.privavik.eclipse.core.datatransfer"; //$NON-NLS-1$

	/**
	 * Stays null if none of the three bundles loads, so every later lookup tries loading again.
	 */
	private static ResourceBundle bundle;

	private DataTransferMessages(){ }
	
	public static String format( String key, Object[] args ) {
		// If the key is not found, the key itself is used as the pattern.
		return MessageFormat.format( getString( key ), args );
	}
	
	public static String getString( String key ) {
		// A null key yields a fixed marker string instead of an exception.
		if ( key == null ) return "<NullKey>"; //$NON-NLS-1$
		if ( bundle == null ) {
			// try local version first
			try {
				bundle= ResourceBundle.getBundle(RESOURCE_BUNDLE_LOCAL);
			} catch (MissingResourceException e) {
				try {
					// if not available, try to get the Eclipse WB version
					bundle= ResourceBundle.getBundle(RESOURCE_BUNDLE);
				} catch (MissingResourceException x) {
					// if still nothing, try E3.1 resources
					try {
						bundle= ResourceBundle.getBundle(RESOURCE_BUNDLE_31);
					} catch (MissingResourceException x2) {
						// Only the failure of the last attempt is logged.
						CommonUI.getDefault().log( "DataTransferMessages can't find resource bundle.", x2 ); //$NON-NLS-1$
					}
				}
			}
		}
		try {
			// With no bundle, or with the key absent from it, the key is returned unchanged, so
			// callers always get a non-null string.
			return bundle != null ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
