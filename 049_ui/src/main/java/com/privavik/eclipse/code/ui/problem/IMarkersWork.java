/*
 * Declares a unit of marker work run with a progress monitor.
 */
package com.privavik.eclipse.code.ui.problem;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IMarkersWork {

	public void perform(IProgressMonitor monitor);
	
}
