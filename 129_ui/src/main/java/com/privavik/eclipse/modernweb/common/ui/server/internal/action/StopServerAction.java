/*
 * Stops each selected server that reports it can stop and notifies the metrics provider after each
 * stop. Projects are never accepted, so a selection that contains one disables the action. The
 * constructor evaluates the current selection once and ignores any failure, so enablement reflects
 * the selection from the start.
 */
package com.privavik.eclipse.modernweb.common.ui.server.internal.action;

import com.privavik.eclipse.modernweb.common.core.monitor.AngularMetricsProvider;
import com.privavik.eclipse.modernweb.common.core.project.INodejsProject;
import com.privavik.eclipse.modernweb.common.core.server.INodejsProjectServer;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wst.server.ui.internal.ImageResource;
import org.eclipse.wst.server.ui.internal.Messages;

/**
 * Action to stop a running server.
 * 
 */
public class StopServerAction extends AbstractServerAction {
	protected String launchMode;

	public StopServerAction(Shell shell, ISelectionProvider selectionProvider) {
		super(shell, selectionProvider, "Stop Server");
		setToolTipText(Messages.actionStopToolTip);
		setImageDescriptor(ImageResource.getImageDescriptor("IMG_ELCL_STOP"));
		setActionDefinitionId("org.eclipse.wst.server.stop");
		try {
			selectionChanged((IStructuredSelection) selectionProvider
					.getSelection());
		} catch (Exception ex) {
			// ignore selection exception problems
		}
	}

	@Override
	public boolean accept(INodejsProject serverCandidate) {
		return false;
	}

	@Override
	public boolean accept(INodejsProjectServer server) {
		// The action is enabled only when every selected item is a server that can stop; several
		// servers may be selected.
		return server.canStop();
	}

	@Override
	public boolean perform(INodejsProjectServer server) {
		// canStop is checked again when the action runs. A server that can no longer stop throws,
		// which ends run without processing later items or refreshing enablement.
		if (server.canStop()) {
			server.stop();
			AngularMetricsProvider.serverStopped();
		} else {
			throw new RuntimeException("Cannot stop the server");
		}
		// True lets run go on to the next selected server.
		return true;
	}

	@Override
	public boolean perform(INodejsProject serverCandidate) {
		return false;
	}

}
