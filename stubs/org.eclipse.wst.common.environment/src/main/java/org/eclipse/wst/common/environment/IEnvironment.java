// Stand-in for WTP's org.eclipse.wst.common.environment (served by no registry): the environment a web service command
// runs in; here it reports the command's problems.
package org.eclipse.wst.common.environment;

import org.eclipse.core.runtime.IStatus;

public interface IEnvironment {

	void report(IStatus status);
}
