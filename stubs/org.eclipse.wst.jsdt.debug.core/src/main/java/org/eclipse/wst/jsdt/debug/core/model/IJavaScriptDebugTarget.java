// Stand-in for the JavaScript debugger of the JavaScript development tools (org.eclipse.wst.jsdt.debug.core),
// which no registry serves: only the members the parts call.
package org.eclipse.wst.jsdt.debug.core.model;

import java.util.List;

import org.eclipse.debug.core.model.IDebugTarget;

public interface IJavaScriptDebugTarget extends IDebugTarget {
	List<IScript> allScripts();
}
