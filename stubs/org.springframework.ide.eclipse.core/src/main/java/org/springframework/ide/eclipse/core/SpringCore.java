// Stand-in for Spring IDE's core plug-in class: writes its messages to the platform log under the Spring IDE core's id.
package org.springframework.ide.eclipse.core;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public final class SpringCore {

	public static final String PLUGIN_ID = "org.springframework.ide.eclipse.core";

	private SpringCore() {
	}

	public static void log(Throwable exception) {
		log(exception.getMessage(), exception);
	}

	public static void log(String message, Throwable exception) {
		Platform.getLog(SpringCore.class).log(new Status(IStatus.ERROR, PLUGIN_ID, message, exception));
	}
}
