// Stand-in for the JavaScript debugger of the JavaScript development tools (org.eclipse.wst.jsdt.debug.core),
// which no registry serves: only the members the parts call.
package org.eclipse.wst.jsdt.debug.core.model;

import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IVariable;

public interface IJavaScriptStackFrame extends IStackFrame {
	String getSourcePath();
	String getSourceName();
	String getSource();
	IVariable getThisObject();
}
