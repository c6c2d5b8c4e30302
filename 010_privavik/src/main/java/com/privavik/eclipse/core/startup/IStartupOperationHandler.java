package com.privavik.eclipse.core.startup;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * An operation run on startup with the attributes of its request.
 */
public interface IStartupOperationHandler {

	IStatus execute(Map<String, Object> attributes, IProgressMonitor monitor);

	/**
	 * Whether the operation runs with a progress dialog.
	 */
	boolean needsProgressDisplay();
}
