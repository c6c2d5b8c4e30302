/*
 * Terminal operations, keyed by integer terminal ID, that TerminalService forwards to a provider.
 */
package com.privavik.eclipse.code.ui.terminal;

public interface ITerminalProvider {
	
	public void openTerminal(int terminalID);
	
	public void overrideTerminalTabTitle(int terminalID,String title);
	
	public void overrideTerminalIde(int terminalID,boolean isIdle);
	
	public void skipFocusTerminal(int terminalID); 

}
