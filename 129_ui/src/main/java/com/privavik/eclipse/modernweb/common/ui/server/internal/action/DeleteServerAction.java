/*
 * Removes the launch configuration behind one selected server after asking the user, using the
 * base action's selection loop and enablement rules. The action is enabled only when exactly one
 * item is selected and it is a server whose configuration is not a working copy. Projects are
 * never accepted, because the base accept for them returns false. Running the action shows a
 * confirmation dialog, stops the server if it is active, and then deletes the configuration,
 * logging any failure.
 */
package com.privavik.eclipse.modernweb.common.ui.server.internal.action;

import com.privavik.eclipse.modernweb.common.core.project.INodejsProject;
import com.privavik.eclipse.modernweb.common.core.server.INodejsProjectServer;
import com.privavik.eclipse.modernweb.common.core.server.ServerState;
import com.privavik.eclipse.modernweb.common.ui.ModernWebUIPlugin;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Action to remove launch configuration of a server.
 * 
 */
public class DeleteServerAction extends AbstractServerAction {

	public DeleteServerAction(Shell shell, ISelectionProvider selectionProvider) {
		super(shell, selectionProvider, "Delete");
		// Binding to the standard delete command lets updateGlobalActionHandler register this
		// action as the workbench handler for the Delete key.
		setActionDefinitionId("org.eclipse.ui.edit.delete");
		setImageDescriptor(PlatformUI.getWorkbench().getSharedImages()
				.getImageDescriptor("IMG_TOOL_DELETE"));
	}

	@Override
	public boolean accept(INodejsProjectServer server) {
		// working copies of launch configurations cannot be deleted

		return !server
				.getLaunchConfiguration().isWorkingCopy();

	}

	/**
	 * Since the action is only enabled for a one-item selection, run normally reaches perform at
	 * most once.
	 */
	@Override
	protected boolean requireSingleSelection() {
		return true;
	}

	@Override
	public boolean perform(INodejsProjectServer server) {
		// confirm with user
		boolean confirmed = MessageDialog.openQuestion(shell,
				"Remove " + server.getServerType().getName() + " Server Launch Configuration",
				MessageFormat.format(
						"Do you want to remove launch configuration associated with \"{0}\" server?",
						server.getShortName()));
		// Declining the dialog leaves both the server and its configuration untouched.
		if (confirmed) {
			// stop the server if running, but don't wait for it to complete
			ServerState state = server.getServerState();
			// STARTING and STOPPING count as active too, so a server still changing state is asked
			// to stop before its configuration is removed.
			if (state == ServerState.STARTED
					|| state == ServerState.STARTING
					|| state == ServerState.STOPPING) {
				server.stop();
			}
			// delete the launch configuration for this server
			try {
				server.getLaunchConfiguration().delete();
			} catch (CoreException e) {
				// A failed delete is only logged, so the user sees no error and the action ends
				// normally.
				ModernWebUIPlugin.getDefault().log(e);
			}
		}
		// Returning false ends run's loop after this item.
		return false;
	}

	@Override
	public boolean perform(INodejsProject serverCandidate) {
		return false;
	}

}
