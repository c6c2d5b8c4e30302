// Stand-in for the XPCOM interface jsdIDebuggerService of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface jsdIDebuggerService extends nsISupports {

	void setFlags(long flags);

	void setBreakpointHook(jsdIExecutionHook hook);

	void setDebuggerHook(jsdIExecutionHook hook);

	void setDebugHook(jsdIExecutionHook hook);

	void setThrowHook(jsdIExecutionHook hook);

	void setInterruptHook(jsdIExecutionHook hook);

	void setScriptHook(jsdIScriptHook hook);

	void off();
}
