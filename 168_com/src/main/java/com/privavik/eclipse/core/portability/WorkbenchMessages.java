/*
 * Provides localized labels and tool tips for cut, copy, paste and delete actions. On first access
 * the static block resolves this class and asks NLS to copy each bundle value into the static
 * field named after its key.
 */
package com.privavik.eclipse.core.portability;

import org.eclipse.osgi.util.NLS;

/**
 * Message utilities for internal use in the workbench.
 */
public class WorkbenchMessages extends NLS {

	private static final String BUNDLE_NAME= "com.privavik.eclipse.core.portability.WorkbenchMessages";//$NON-NLS-1$

	public static String Workbench_cut;
	public static String Workbench_cutToolTip;
	public static String Workbench_copy;
	public static String Workbench_paste;
	public static String Workbench_pasteToolTip;
	public static String Workbench_delete;
	public static String Workbench_deleteToolTip;

	static {
		// initialize resource bundle
		Class loadedClass= WorkbenchMessages.messagesClass;
		if(loadedClass == null) {
			try {
				loadedClass= Class.forName("com.privavik.eclipse.core.portability.WorkbenchMessages");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			// Kept in messagesClass, whose declaration below carries no initializer that would
			// reset it.
			messagesClass= loadedClass;
		}
		NLS.initializeMessages(BUNDLE_NAME, loadedClass);
	}
	static Class messagesClass;
}
