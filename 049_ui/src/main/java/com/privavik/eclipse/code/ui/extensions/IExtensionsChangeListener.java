/*
 * Callbacks that report extension install and uninstall outcomes, show or hide a manual reload
 * notice, and refresh an available extension's icon.
 */
package com.privavik.eclipse.code.ui.extensions;

import com.privavik.eclipse.code.core.extensions.AvailableExtension;
import com.privavik.eclipse.code.core.extensions.InstalledExtension;

import java.util.List;

public interface IExtensionsChangeListener {
	
	void extensionsInstallSuccess(InstalledExtension extension);
	
	/**
	 * A failed install passes only a message string and no extension object.
	 */
	void extensionsInstallFailed(String errorMessage);
	
	void extensionsUninstalled(List<InstalledExtension> uninstalledExtensions);
	
	void extensionsUninstallFailed(List<InstalledExtension> extensions);
	
	void showManualReloadNotice();
	
	void hideManualReloadNotice();
	
	void updateExtensionIcon(AvailableExtension extension);
	
}
