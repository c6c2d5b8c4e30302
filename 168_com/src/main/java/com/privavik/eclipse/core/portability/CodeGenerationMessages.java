/*
 * Supplies localized text for code generation through a public static String field, which NLS
 * fills from the properties bundle named by BUNDLE_NAME when the class is first initialized.
 */
package com.privavik.eclipse.core.portability;

import org.eclipse.osgi.util.NLS;

/**
 * Helper class to get NLSed messages.
 */
public final class CodeGenerationMessages extends NLS {

	private static final String BUNDLE_NAME= "com.privavik.eclipse.core.portability.CodeGenerationMessages";//$NON-NLS-1$

	private CodeGenerationMessages() {
		// Do not instantiate
	}

	public static String AddGetterSetterOperation_description;

	static {
		// initialize resource bundle
		Class loadedClass= CodeGenerationMessages.messagesClass;
		if(loadedClass == null) {
			try {
				loadedClass= Class.forName("com.privavik.eclipse.core.portability.CodeGenerationMessages");
			} catch (ClassNotFoundException e) {
				// A checked exception cannot leave a static initializer, so the failed lookup is
				// rethrown as an Error.
				throw new NoClassDefFoundError(e.getMessage());
			}
			messagesClass= loadedClass;
		}
		NLS.initializeMessages(BUNDLE_NAME, loadedClass);
	}
	static Class messagesClass;
}
