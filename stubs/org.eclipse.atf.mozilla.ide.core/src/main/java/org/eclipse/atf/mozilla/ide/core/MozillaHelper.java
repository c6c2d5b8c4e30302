// Stand-in for the Ajax tools' org.eclipse.atf.mozilla.ide.core (served by no registry): points SWT's
// browser at a XULRunner that an installed bundle contributes, when one is installed.
package org.eclipse.atf.mozilla.ide.core;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

public class MozillaHelper {

	/** The system property that SWT reads for the XULRunner location. */
	public static final String XULRUNNER_PATH_PROPERTY = "org.eclipse.swt.browser.XULRunnerPath"; //$NON-NLS-1$

	/** Bundles whose symbolic name starts with this carry a XULRunner in their "xulrunner" folder. */
	static final String XULRUNNER_BUNDLE_PREFIX = "org.mozilla.xulrunner"; //$NON-NLS-1$

	/**
	 * Sets the XULRunner location from the first installed bundle that carries one, unless the
	 * location is already set. Without such a bundle nothing changes and SWT uses its default browser.
	 */
	public static void definedContributedXulRunner() {
		Bundle self = FrameworkUtil.getBundle(MozillaHelper.class);
		if (System.getProperty(XULRUNNER_PATH_PROPERTY) != null || self == null || self.getBundleContext() == null)
			return;
		for (Bundle bundle : self.getBundleContext().getBundles()) {
			if (!bundle.getSymbolicName().startsWith(XULRUNNER_BUNDLE_PREFIX))
				continue;
			URL entry = bundle.getEntry("xulrunner"); //$NON-NLS-1$
			if (entry == null)
				continue;
			try {
				File dir = new File(FileLocator.toFileURL(entry).getPath());
				if (dir.isDirectory()) {
					System.setProperty(XULRUNNER_PATH_PROPERTY, dir.getAbsolutePath());
					return;
				}
			} catch (IOException e) {
				// this bundle's folder cannot be reached as a file: try the next one
			}
		}
	}
}
