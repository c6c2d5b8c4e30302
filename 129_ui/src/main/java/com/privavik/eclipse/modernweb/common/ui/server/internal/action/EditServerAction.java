/*
 * Opens the configuration editor for one selected server, passing the shell and the fixed mode
 * "run" to the UI manager. The action is enabled only when exactly one item is selected and that
 * item is a server; projects are refused.
 */
package com.privavik.eclipse.modernweb.common.ui.server.internal.action;

import com.privavik.eclipse.modernweb.common.core.project.INodejsProject;
import com.privavik.eclipse.modernweb.common.core.server.INodejsProjectServer;
import com.privavik.eclipse.modernweb.common.ui.server.NodejsProjectServersUIManager;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Shell;

/**
 * Action to edit configuration of a server.
 * 
 */
public class EditServerAction extends AbstractServerAction {

	public EditServerAction(Shell shell, ISelectionProvider selectionProvider) {
		super(shell, selectionProvider, "Properties...");
	}

	@Override
	public boolean perform(INodejsProjectServer server) {
		NodejsProjectServersUIManager.editNodejsServer(server, shell, "run");
		// False stops run's loop after the first server, which matches the single-selection rule.
		return false;
	}

	@Override
	public boolean accept(INodejsProjectServer server) {
		return true;
	}

	@Override
	public boolean accept(INodejsProject serverCandidate) {
		return false;
	}

	@Override
	public boolean perform(INodejsProject serverCandidate) {
		return false;
	}

	@Override
	protected boolean requireSingleSelection() {
		return true;
	}

}
