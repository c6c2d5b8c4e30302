/*
 * Singleton that forwards terminal requests to whichever ITerminalProvider was registered with
 * setTerminalProvider. Every forwarding method first calls isReady and silently does nothing
 * without a provider. isReady tries to obtain one by loading the optional terminal-plus bundle and
 * calling its service's static getInstance reflectively, then checks again whether a provider was
 * registered.
 */
package com.privavik.eclipse.code.ui.terminal;

import com.privavik.eclipse.code.ui.CodeUI;

import java.lang.reflect.Method;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class TerminalService {
	
	private static  TerminalService instance = new TerminalService();
	
	ITerminalProvider terminalProvider;
	
	private TerminalService() {
		
	}
	
	public static TerminalService getInstance() {
		return instance;
	}
	
	public void setTerminalProvider(ITerminalProvider provider) {
		this.terminalProvider = provider;
	}
	
	public void openTerminal(int terminalID) {
		if (isReady()) {			
			terminalProvider.openTerminal(terminalID);					
		}
	}
	
	public void overrideTerminalTabTitle(int terminalID,String title) {
		if (isReady()) {			
			terminalProvider.overrideTerminalTabTitle(terminalID, title);
		}		
	}
	
	public void overrideTerminalIdle(int terminalID,boolean isIdle) {
		if (isReady()) {			
			terminalProvider.overrideTerminalIde(terminalID, isIdle);
		}				
	}
	
	public void skipFocusTerminal(int terminalID) {
		if (isReady()) {
			terminalProvider.skipFocusTerminal(terminalID);
		}
	}
	
	protected boolean isReady() {
		if (terminalProvider != null) {
			return true;
		}
		
		try {
			// A bundle or class that cannot be loaded ends in the catch, which logs the error.
			Bundle bundle = Platform.getBundle("com.privavik.eclipse.code.ui.terminal.plus");
			Class<?> terminalPlusServiceClass = bundle.loadClass("com.privavik.eclipse.code.ui.terminal.plus.TerminalPlusService");
			Method method = terminalPlusServiceClass.getMethod("getInstance");
			method.invoke(null);
				
			if (terminalProvider != null) {
				return true;
			}
		} catch (Throwable e) {
			CodeUI.getDefault().log(e);
		}
		
		// Reached on every failed attempt, so each later call retries the load and logs again.
		CodeUI.getDefault().log("A Terminal+ View is not available");
			
		return false;
	}
	

}
