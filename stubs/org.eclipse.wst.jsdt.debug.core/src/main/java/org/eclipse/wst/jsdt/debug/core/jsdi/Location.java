// Stand-in for the JavaScript debugger interface of the JavaScript development tools (org.eclipse.wst.jsdt.debug.core),
// which no registry serves: only the members the parts call.
package org.eclipse.wst.jsdt.debug.core.jsdi;

public interface Location extends Mirror {
	ScriptReference scriptReference();

	int lineNumber();

	String functionName();
}
