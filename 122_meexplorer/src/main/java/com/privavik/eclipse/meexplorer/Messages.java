/*
 * Localized strings loaded through NLS. The static block fills each public static String field
 * from the messages bundle, using the field name as the key. The private constructor prevents
 * instances.
 */
package com.privavik.eclipse.meexplorer;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.privavik.eclipse.meexplorer.messages"; //$NON-NLS-1$

  
  public static String MEExplorer_Search_FileContentMode_Toolbar_Tooltip;
	public static String MEExplorer_Search_FileNameMode_Toolbar_Tooltip;
	
	public static String Breadcrumb_toggle_show_label;
	public static String Breadcrumb_toggle_show_tooltip;
	public static String Breadcrumb_toggle_hide_label;
	public static String Breadcrumb_toggle_hide_tooltip;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
