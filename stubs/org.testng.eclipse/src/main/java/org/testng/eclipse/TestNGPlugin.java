/* Stand-in for the TestNG IDE integration plug-in, which no registry serves: its log. */
package org.testng.eclipse;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public final class TestNGPlugin {
	public static final String PLUGIN_ID = "org.testng.eclipse";

	private TestNGPlugin() {
	}

	public static void log(Throwable e) {
		Platform.getLog(TestNGPlugin.class).log(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e));
	}
}
