/*
 * Callbacks for extension management: start and end notices, install started for a list of ids,
 * install success per extension or failure per id, and uninstall outcome per list.
 */
package com.privavik.eclipse.code.core.extensions;

import java.util.List;

public interface IExtensionsListener {
    void extensionsManagementStarting();
    void extensionsManagementEnded();
    void extensionsUninstallFailed(List<InstalledExtension> extensionsToUninstall);
    void extensionsUninstalled(List<InstalledExtension> extensionsToUninstall);
    void extensionsInstalled(InstalledExtension installedExtension);
    void extensionsInstallFailed(String extensionId);
    void extensionsInstallStarted(List<String> extensionIds);
}
