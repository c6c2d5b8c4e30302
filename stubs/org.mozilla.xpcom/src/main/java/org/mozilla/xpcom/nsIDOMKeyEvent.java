// Stand-in for the XPCOM interface nsIDOMKeyEvent of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIDOMKeyEvent extends nsIDOMEvent {

	long getCharCode();

	long getKeyCode();

	boolean getAltKey();

	boolean getCtrlKey();

	boolean getShiftKey();
}
