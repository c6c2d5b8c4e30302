// Stand-in for the XPCOM interface jsdIExecutionHook of the Mozilla embedding (JavaXPCOM; served by no registry): called
// members only. The debugger service calls it when script execution stops; the constants name why it stopped and how
// execution goes on.
package org.mozilla.xpcom;

public interface jsdIExecutionHook extends nsISupports {

	int TYPE_INTERRUPTED = 0;
	int TYPE_BREAKPOINT = 1;
	int TYPE_DEBUG_REQUESTED = 2;
	int TYPE_DEBUGGER_KEYWORD = 3;
	int TYPE_THROW = 4;

	long RETURN_HOOK_ERROR = 0;
	long RETURN_CONTINUE = 1;

	long onExecute(jsdIStackFrame frame, long type, jsdIValue[] val);
}
