// Stand-in for the XPCOM interface nsICommandManager of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsICommandManager extends nsISupports {

	boolean isCommandSupported(String commandName, nsIDOMWindow targetWindow);

	boolean isCommandEnabled(String commandName, nsIDOMWindow targetWindow);

	void getCommandState(String commandName, nsIDOMWindow targetWindow, nsICommandParams commandParams);

	void doCommand(String commandName, nsICommandParams commandParams, nsIDOMWindow targetWindow);
}
