/*
 * Startup operation handler that installs a feature through P2Installer when the evergreen bundle
 * is present at runtime, and otherwise only logs that installation is unsupported.
 */
package com.privavik.eclipse.startup.operation;

import com.privavik.eclipse.core.startup.IStartupOperationHandler;
import com.privavik.eclipse.startup.StartupPlugin;
import com.privavik.eclipse.webclipse.evergreen.p2.P2Installer;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;

/**
 * Installs a feature by specified feature url
 */
@SuppressWarnings("restriction")
public class InstallFeatureOperationHandler implements IStartupOperationHandler {

    @Override
    public IStatus execute(Map<String, Object> attributes, IProgressMonitor monitor) {
        if (Platform.getBundle("com.privavik.eclipse.webclipse.evergreen") != null) {
            String urlStr = (String) attributes.get("featureUrl");
            // Precondition: featureUrl starts with the install-feature prefix; that many leading
            // characters are cut without checking them, so "install-feature:abc" yields the
            // feature id "abc".
            String featureId = urlStr.substring(OperationConstants.INSTALL_FEATURE_PREFFIX.length(),
                    urlStr.length());
            new P2Installer(featureId).performInstall();
        } else {
            StartupPlugin.log("Install feature operation is not supported in this product!");
        }
        return null;
    }

    @Override
    public boolean needsProgressDisplay() {
        return false;
    }

}
