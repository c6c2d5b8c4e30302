// Stand-in for WTP's org.eclipse.wst.common.environment (served by no registry): the environment of commands run with no
// user interface; problems go to the platform log.
package org.eclipse.wst.common.internal.environment.eclipse;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.wst.common.environment.IEnvironment;
import org.osgi.framework.FrameworkUtil;

public class ConsoleEclipseEnvironment implements IEnvironment {

	public void report(IStatus status) {
		if (FrameworkUtil.getBundle(getClass()) != null)
			Platform.getLog(FrameworkUtil.getBundle(getClass())).log(status);
		else
			System.err.println(status);
	}
}
