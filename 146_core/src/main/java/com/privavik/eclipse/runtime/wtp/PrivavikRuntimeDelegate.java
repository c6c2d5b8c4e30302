package com.privavik.eclipse.runtime.wtp;

import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.JavaRuntime;

/**
 * The delegate of a runtime of the product's server types (the adapter a server's runtime gives
 * for this class): the Java VM the runtime's server runs on.
 */
public class PrivavikRuntimeDelegate {

	/** The workspace's default Java VM: a runtime that names no VM of its own runs on it. */
	public IVMInstall getVMInstall() {
		return JavaRuntime.getDefaultVMInstall();
	}
}
