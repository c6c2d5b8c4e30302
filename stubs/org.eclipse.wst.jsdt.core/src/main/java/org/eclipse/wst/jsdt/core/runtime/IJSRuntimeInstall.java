// Stand-in for the JavaScript development tools' runtime API (org.eclipse.wst.jsdt.core), which no
// registry serves: only the members the parts call.
package org.eclipse.wst.jsdt.core.runtime;

import java.io.File;

/**
 * An installed JavaScript runtime (for example a node executable).
 */
public interface IJSRuntimeInstall {

	String getId();

	String getName();

	void setName(String name);

	File getInstallLocation();

	void setInstallLocation(File location);

	String[] getJSRuntimeArguments();
}
