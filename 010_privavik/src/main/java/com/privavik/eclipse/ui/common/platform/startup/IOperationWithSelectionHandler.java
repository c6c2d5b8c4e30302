/*
 * A startup operation handler that also exposes the ISelection produced by its work.
 */
package com.privavik.eclipse.ui.common.platform.startup;

import com.privavik.eclipse.core.startup.IStartupOperationHandler;

import org.eclipse.jface.viewers.ISelection;

public interface IOperationWithSelectionHandler extends IStartupOperationHandler {

	ISelection getResultingSelection();
	
}
