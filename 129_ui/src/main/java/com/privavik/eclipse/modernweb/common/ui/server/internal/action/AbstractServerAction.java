package com.privavik.eclipse.modernweb.common.ui.server.internal.action;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.modernweb.common.core.project.INodejsProject;
import com.privavik.eclipse.modernweb.common.core.server.INodejsProjectServer;
import com.privavik.eclipse.modernweb.common.core.server.NodejsProjectServerListenerAdapter;
import com.privavik.eclipse.modernweb.common.core.server.NodejsProjectServersManager;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.SelectionProviderAction;

/**
 * Abstract action for all server internal actions
 * 
 */
public abstract class AbstractServerAction extends SelectionProviderAction {
	protected Shell shell;

	/**
	 * Listens server state changes and updates action enablement.
	 * 
	 */
	private class ServerStateListener extends NodejsProjectServerListenerAdapter {
		public void serverStateChanged(final INodejsProjectServer server) {
			// Server events may arrive off the UI thread, so enablement is recomputed on the
			// display thread, and only when the changed server is part of the current selection.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					for (Object o : getStructuredSelection().toArray()) {
						// Identity comparison: the selection must hold the same server instance
						// that fired the event.
						if (server == o) {
							selectionChanged(getStructuredSelection()); // update action enablement
							break;
						}
					}
				}
			});
		}
	}

	protected ServerStateListener listener = new ServerStateListener();

	public AbstractServerAction(ISelectionProvider selectionProvider, String text) {
		this(null, selectionProvider, text);
	}

	public AbstractServerAction(Shell shell, ISelectionProvider selectionProvider, String text) {
		super(selectionProvider, text);
		this.shell = shell;
		// Stays disabled until the first selectionChanged call evaluates a selection.
		setEnabled(false);
		// The listener stays registered until dispose removes it, so every instance must be
		// disposed or the listener remains with the manager.
		NodejsProjectServersManager.addServerListener(listener);
	}

	/**
	 * Subclasses override these methods to tell which selected items
	 * the action applies to.
	 */
	public boolean accept(INodejsProjectServer server) {
		return false;
	}

	public boolean accept(INodejsProject serverCandidate) {
		return false;
	}

	/**
	 * Performs action on selected items.
	 * @param server
	 * @return When return <b>true</b> move to next selected items, return <b>false</b> stops processing the remaining items
	 */
	public abstract boolean perform(INodejsProjectServer server);

	public abstract boolean perform(INodejsProject serverCandidate);

	/**
	 * Return true to require a single selection for this action to be enabled.
	 */
	protected boolean requireSingleSelection() {
		return false;
	}

	/**
	 * Performs the action on every accepted item of the selection.
	 */
	public void run() {
		vU.BPW__111164asdlkfjw2asl_23(true, true);
		// Items are handled in selection order; items of any other type are skipped, and a false
		// return from perform stops the remaining items.
		for (Object o : getStructuredSelection().toArray()) {
			if (o instanceof INodejsProjectServer) {
				if (accept((INodejsProjectServer) o)) {
					if (!perform((INodejsProjectServer) o))
						break;
				}
			} else if (o instanceof INodejsProject) {
				if (accept((INodejsProject) o)) {
					if (!perform((INodejsProject) o))
						break;
				}
			}
		}

		// Re-evaluates enablement because perform may have changed server state.
		selectionChanged(getStructuredSelection());

		vU.UP__MjAxNTA4MTc_19(1);
	}

	@Override
	public void selectionChanged(IStructuredSelection sel) {
		// Enabled only when the selection is non-empty and every item is a server or project that
		// accept returns true for; any other item type disables it.
		boolean enabled = !sel.isEmpty()
				&& (!requireSingleSelection() || sel.size() == 1);
		if (enabled) {
			for (Object o : sel.toArray()) {
				if (o instanceof INodejsProjectServer) {
					if (!accept((INodejsProjectServer) o)) {
						enabled = false;
						break;
					}
				} else if (o instanceof INodejsProject) {
					if (!accept((INodejsProject) o)) {
						enabled = false;
						break;
					}
				} else {
					enabled = false;
					break;
				}
			}
		}

		setEnabled(enabled);
	}

	public void updateGlobalActionHandler(IActionBars actionBars) {
		// Only actions with a definition id are registered as global handlers.
		if (getActionDefinitionId() != null) {
			actionBars.setGlobalActionHandler(getActionDefinitionId(), this);
		}
	}

	@Override
	public void dispose() {
		NodejsProjectServersManager.removeServerListener(listener);
		super.dispose();
	}

}
