/*
 * Stops the selected servers that can be stopped and reports each stop to AngularMetricsProvider.
 * Projects never enable it. No single-selection rule applies, so several servers can be stopped in
 * one run.
 */
package com.privavik.eclipse.code.server.ui.server.internal.action;

import com.privavik.eclipse.code.common.core.node.project.INodejsProject;
import com.privavik.eclipse.code.common.core.node.server.INodejsProjectServer;
import com.privavik.eclipse.modernweb.common.core.monitor.AngularMetricsProvider;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wst.server.ui.internal.ImageResource;
import org.eclipse.wst.server.ui.internal.Messages;

public class StopServerAction extends AbstractServerAction {

	protected String launchMode;

	public StopServerAction(Shell shell, ISelectionProvider selectionProvider) {
		super(shell, selectionProvider, "Stop Server");

		setToolTipText(Messages.actionStopToolTip);
		setImageDescriptor(ImageResource.getImageDescriptor("IMG_ELCL_STOP"));
		setActionDefinitionId("org.eclipse.wst.server.stop");
		try {
			// Sets the initial enablement. A selection that is not structured throws here, which
			// leaves the action disabled.
			selectionChanged((IStructuredSelection) selectionProvider
					.getSelection());
		} catch (Exception e) {
		}
	}

	@Override
	public boolean accept(INodejsProject serverCandidate) {
		return false;
	}

	@Override
	public boolean accept(INodejsProjectServer server) {
		return server.canStop();
	}

	@Override
	public boolean perform(INodejsProjectServer server) {
		// Checked again because the job runs after enablement was decided and the server state may
		// have changed since. The exception ends the job's loop.
		if (!server.canStop())
			throw new RuntimeException("Cannot stop the server");
		server.stop();
		// Runs after each successful stop, so stopping two servers reports two stops.
		AngularMetricsProvider.serverStopped();
		return true;
	}

	@Override
	public boolean perform(INodejsProject serverCandidate) {
		return false;
	}

}
