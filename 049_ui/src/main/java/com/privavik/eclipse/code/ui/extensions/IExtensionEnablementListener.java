/*
 * Callback contract that receives the installed extension whose enablement state changed.
 */
package com.privavik.eclipse.code.ui.extensions;

import com.privavik.eclipse.code.core.extensions.InstalledExtension;

public interface IExtensionEnablementListener {

	void extensionEnablementChanged(InstalledExtension extension);
	
}
