// Stand-in for the JavaScript development tools' runtime API (org.eclipse.wst.jsdt.core), which no
// registry serves: only the members the parts call. A plug-in that contributes runtime installs of a type.
package org.eclipse.wst.jsdt.core.runtime;

import java.util.Collection;

public interface IJSRuntimeInstallProvider {
	Collection<IJSRuntimeInstall> getJSRuntimeInstallContributions(IJSRuntimeType runtimeType);
}
