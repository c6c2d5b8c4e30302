/*
 * Base mirror that holds the virtual machine it belongs to, fixed at construction.
 */
package com.privavik.eclipse.javascript.debug.core.jsdi;

import org.eclipse.wst.jsdt.debug.core.jsdi.Mirror;

public class JSMirror implements Mirror {
	
	protected final IVirtualMachine vm;
	
	public JSMirror(IVirtualMachine vm) {
		this.vm = vm;
	}
	
	public final IVirtualMachine virtualMachine() {
		return vm;
	}
}
