/*
 * Holds localized workbench texts in public static String fields. The static block fills them from
 * the BUNDLE_NAME properties bundle when the class is first used.
 */
package com.privavik.eclipse.core.portability;

import org.eclipse.osgi.util.NLS;

public class WorkbenchMessages extends NLS {
	
	private static final String BUNDLE_NAME = "com.privavik.eclipse.core.portability.WorkbenchMessages";//$NON-NLS-1$
			
	/**
	 * NLS fills these fields by matching each field name to a key in the bundle.
	 */
	public static String Workbench_cut;
	public static String Workbench_cutToolTip;
	public static String Workbench_copy;
		public static String Workbench_paste;
		public static String Workbench_pasteToolTip;
		public static String Workbench_delete;
		public static String Workbench_deleteToolTip;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, WorkbenchMessages.class);
	}
}
