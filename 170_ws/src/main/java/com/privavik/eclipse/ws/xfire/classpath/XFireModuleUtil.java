package com.privavik.eclipse.ws.xfire.classpath;

import com.privavik.eclipse.core.librarymgmt.Module;
import com.privavik.eclipse.core.util.Util;

public class XFireModuleUtil {

	/**
	 * The ID prefix of XFire modules.
	 */
	public static final String XFIRE_MODULE_ID_PREFIX = "XFire"; //$NON-NLS-1$

	/**
	 * Tests if the given Module instance represents an XFire module.
	 * 
	 * @param theModule
	 * @return
	 */
	public static boolean isXFireModule(Module theModule) {
		// Null modules and null or empty ids are rejected. The prefix match is case-sensitive, so
		// any id starting with "XFire" counts.
		if (theModule == null ||
				Util.isNullOrEmpty(theModule.getId()) ||
				!theModule.getId().startsWith(XFIRE_MODULE_ID_PREFIX))
			return false;
		return true;
	}

	private XFireModuleUtil() { /* nothing */
	}

}
