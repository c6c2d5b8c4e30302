// Stand-in for WTP's web tools core message strings (outside code that no registry serves): only the strings the parts read.
package org.eclipse.wst.web.internal;

public final class ResourceHandler {
	public static String TargetRuntime = "Target runtime";

	private ResourceHandler() {
	}
}
