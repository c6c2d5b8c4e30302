/*
 * Starts or restarts the selected servers in the launch mode given at construction, and launches
 * selected projects through the plugin's own launch shortcuts. Any number of items may be
 * selected. A server qualifies when it can start or restart in that mode, and every project
 * qualifies. Each selection change updates enablement through the base class and then labels the
 * action Start or Restart. The constructor evaluates the current selection once, so the label and
 * enablement are correct before the first change event.
 */
package com.privavik.eclipse.modernweb.common.ui.server.internal.action;

import com.privavik.eclipse.modernweb.common.core.project.INodejsProject;
import com.privavik.eclipse.modernweb.common.core.server.INodejsProjectServer;

import java.util.List;

import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchShortcutExtension;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wst.server.ui.internal.ImageResource;

/**
 * Action to start a server. Also acts as restart for servers that
 * can be restarted.
 * 
 */
public class StartServerAction extends AbstractServerAction {
	protected String launchMode;

	public StartServerAction(Shell shell, ISelectionProvider selectionProvider, String launchMode) {
		super(shell, selectionProvider, "start");
		this.launchMode = launchMode;
		// Modes other than run and debug get no icon and no command binding, and updateText leaves
		// the label as "start".
		if (launchMode == ILaunchManager.RUN_MODE) {
			setImageDescriptor(ImageResource.getImageDescriptor("IMG_ELCL_START"));
			setActionDefinitionId("org.eclipse.wst.server.run");
		} else if (launchMode == ILaunchManager.DEBUG_MODE) {
			setImageDescriptor(ImageResource.getImageDescriptor("IMG_ELCL_START_DEBUG"));
			setActionDefinitionId("org.eclipse.wst.server.debug");
		}
		// The cast assumes a structured selection. Any exception here, such as a
		// ClassCastException, is swallowed, and the action stays disabled as the base constructor
		// left it.
		try {
			selectionChanged((IStructuredSelection) selectionProvider.getSelection());
		} catch (Exception ex) {
			// ignore selection exception problems
		}
	}

	private void updateText(IStructuredSelection sel) {
		// The label says Restart only when the selection is non-empty and every item is a server
		// that can restart. For example, one restartable server plus one project gives Start.
		boolean allRestart = !sel.isEmpty();
		for (Object o : sel.toArray()) {
			allRestart &= o instanceof INodejsProjectServer
					&& ((INodejsProjectServer) o).canRestart(launchMode);
		}
		if (launchMode == ILaunchManager.RUN_MODE) {
			if (allRestart) {
				setText("Restart Server");
				setToolTipText("Restart Server");
			} else {
				setText("Start Server");
				setToolTipText("Start Server");
			}
		} else if (launchMode == ILaunchManager.DEBUG_MODE) {
			if (allRestart) {
				setText("Restart Server in Debug Mode");
				setToolTipText("Restart Server in Debug Mode");
			} else {
				setText("Start Server in Debug Mode");
				setToolTipText("Start Server in Debug Mode");
			}
		}
	}

	@Override
	public void selectionChanged(IStructuredSelection sel) {
		super.selectionChanged(sel);
		updateText(sel);
	}

	@Override
	public boolean accept(INodejsProject serverCandidate) {
		return true;
	}

	@Override
	public boolean accept(INodejsProjectServer server) {
		if (!server.canStart(launchMode) && !server.canRestart(launchMode))
			return false;
		return true;
	}

	@Override
	public boolean perform(INodejsProjectServer server) {
		// Start is preferred when both start and restart are possible, and returning true lets run
		// continue with the next selected item.
		if (server.canStart(launchMode))
			server.start(launchMode);
		else if (server.canRestart(launchMode))
			server.restart(launchMode);
		return true;
	}

	@Override
	public boolean perform(INodejsProject serverCandidate) {
		// Shortcuts registered for the project are filtered by the plugin's id prefix, and each
		// matching shortcut launches the project. With several matches, the project is launched
		// once per match.
		List<LaunchShortcutExtension> list = DebugUIPlugin.getDefault()
				.getLaunchConfigurationManager()
				.getLaunchShortcuts(serverCandidate.getProject());
		for (LaunchShortcutExtension ext : list) {
			if (ext.getId().startsWith("com.privavik.eclipse.modernweb")) {
				ext.launch(new StructuredSelection(serverCandidate.getProject()), launchMode);
			}
		}
		// False ends run's loop, so items after the first accepted project are not processed.
		return false;
	}

}
