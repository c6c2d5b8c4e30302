/*
 * Installs a feature by id through P2Installer, taking the id from the featureUrl attribute and
 * reporting a null status without progress display.
 */
package com.privavik.eclipse.startup.operation;

import com.privavik.eclipse.core.startup.IStartupOperationHandler;
import com.privavik.eclipse.startup.notes.ReleaseNotesManager;
import com.privavik.eclipse.webclipse.evergreen.p2.P2Installer;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public class InstallFeatureOperation implements IStartupOperationHandler {


	public IStatus execute(Map<String, Object> attributes,
			IProgressMonitor monitor) {
		
		String urlStr = (String) attributes.get(ReleaseNotesManager.FEATURE_URL_ATTR);
		// The id is whatever follows the prefix's length, e.g. "install-feature:abc" gives "abc";
		// the prefix itself is not checked.
		String featureId = urlStr.substring(ReleaseNotesManager.INSTALL_FEATURE_PREFFIX.length());
		P2Installer installer = new P2Installer(featureId);
		installer.performInstall();
		
		return null;
	}

	public boolean needsProgressDisplay() {
		return false;
	}

}
