// Stand-in for the XPCOM interface jsdIStackFrame of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface jsdIStackFrame extends nsISupports {

	jsdIStackFrame getCallingFrame();

	long getLine();

	jsdIScript getScript();

	String getFunctionName();

	jsdIValue getScope();

	jsdIValue getThisValue();
}
