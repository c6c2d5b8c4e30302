// Stand-in for the XPCOM interface jsdIScriptHook of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface jsdIScriptHook extends nsISupports {

	void onScriptCreated(jsdIScript script);

	void onScriptDestroyed(jsdIScript script);
}
