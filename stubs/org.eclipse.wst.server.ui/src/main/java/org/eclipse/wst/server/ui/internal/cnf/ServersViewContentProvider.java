// Stand-in for WTP's server UI (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.ui.internal.cnf;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerLifecycleListener;
import org.eclipse.wst.server.core.ServerCore;

/** The Servers view's own content: the workspace's servers (ServerCore.getServers), refreshed as they come and go. */
public class ServersViewContentProvider implements ITreeContentProvider, IServerLifecycleListener {
	private StructuredViewer viewer;

	public Object[] getElements(Object input) {
		return ServerCore.getServers();
	}

	public Object[] getChildren(Object parent) {
		return parent instanceof IServer ? new Object[0] : getElements(parent);
	}

	public Object getParent(Object element) {
		return null;
	}

	public boolean hasChildren(Object element) {
		return !(element instanceof IServer);
	}

	public void inputChanged(Viewer newViewer, Object oldInput, Object newInput) {
		if (viewer == null && newViewer instanceof StructuredViewer)
			ServerCore.addServerLifecycleListener(this);
		viewer = (StructuredViewer) newViewer;
	}

	public void dispose() {
		ServerCore.removeServerLifecycleListener(this);
	}

	private void refresh() {
		Control control = viewer == null ? null : viewer.getControl();
		if (control != null && !control.isDisposed())
			control.getDisplay().asyncExec(() -> {
				if (!control.isDisposed())
					viewer.refresh();
			});
	}

	public void serverAdded(IServer server) {
		refresh();
	}

	public void serverChanged(IServer server) {
		refresh();
	}

	public void serverRemoved(IServer server) {
		refresh();
	}
}
