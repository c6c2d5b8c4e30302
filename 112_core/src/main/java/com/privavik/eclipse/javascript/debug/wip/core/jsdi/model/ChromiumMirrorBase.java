/*
 * Gives every Chromium mirror object a fixed link to its owning virtual machine, returned by
 * virtualMachine() and read directly by subclasses through the protected field.
 */
package com.privavik.eclipse.javascript.debug.wip.core.jsdi.model;

import com.privavik.eclipse.javascript.debug.wip.core.jsdi.ChromiumVirtualMachine;

import org.eclipse.wst.jsdt.debug.core.jsdi.Mirror;

/**
 * Implements a mirror base for the Chromium protocol.
 */
public class ChromiumMirrorBase implements Mirror {

	protected final ChromiumVirtualMachine machine;

	public ChromiumMirrorBase(ChromiumVirtualMachine machine) {
		this.machine = machine;
	}

	public final ChromiumVirtualMachine virtualMachine() {
		return this.machine;
	}

}
