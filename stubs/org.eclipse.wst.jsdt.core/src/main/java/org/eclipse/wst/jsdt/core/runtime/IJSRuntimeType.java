// Stand-in for the JavaScript development tools' runtime API (org.eclipse.wst.jsdt.core), which no
// registry serves: only the members the parts call.
package org.eclipse.wst.jsdt.core.runtime;

/**
 * A kind of JavaScript runtime; it creates the installs of its kind.
 */
public interface IJSRuntimeType {

	IJSRuntimeInstall createRuntimeInstall(String id);
}
