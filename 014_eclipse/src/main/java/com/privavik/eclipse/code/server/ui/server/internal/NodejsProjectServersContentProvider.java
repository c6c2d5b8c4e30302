/*
 * Tree content for the Node.js project servers view: a single root string NODE whose children are
 * the configured servers of each server type, plus stub servers for Node.js projects that have
 * none. The provider also listens to NodejsProjectServersManager and refreshes the viewer on the
 * UI thread when servers or the project list change. Listening starts in inputChanged and stops in
 * dispose.
 */
package com.privavik.eclipse.code.server.ui.server.internal;

import com.privavik.eclipse.code.common.core.node.project.INodejsProject;
import com.privavik.eclipse.code.common.core.node.server.INodejsProjectServer;
import com.privavik.eclipse.code.common.core.node.server.INodejsProjectServerListener;
import com.privavik.eclipse.code.common.core.node.server.INodejsProjectServerType;
import com.privavik.eclipse.code.common.core.node.server.delegate.NodejsProjectServersManager;
import com.privavik.eclipse.code.server.ui.CodeServerUI;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;

public class NodejsProjectServersContentProvider implements ITreeContentProvider, INodejsProjectServerListener {

	/**
	 * Root element; the tree compares it by identity, so callers must pass this exact constant.
	 */
	public static final String NODE = "Web Applications";
	private TreeViewer viewer;

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		this.viewer = (TreeViewer) viewer;
		NodejsProjectServersManager.addServerListener(this);
	}

	@Override
	public void dispose() {
		NodejsProjectServersManager.removeServerListener(this);
	}

	@Override
	public Object[] getElements(Object inputElement) {
		return new Object[] { NODE };
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		// Only the root has children; every other element, servers included, yields an empty
		// array.
		if (parentElement != NODE) return new Object[0];

		List<Object> result = new ArrayList<>();
		for (INodejsProjectServerType serverType : NodejsProjectServersManager.getServerTypes()) {
			// Collects the projects that already have a server of this type, so the loop below
			// skips them; a server whose project lookup throws is still listed. Example: server s1
			// for project A, with projects A and B, gives s1 plus a stub for B.
			Set<IProject> projects = new HashSet<>();
			for (INodejsProjectServer s : NodejsProjectServersManager.getServers(serverType, false)) {
				try {
					projects.add(s.getProject());
				} catch (CoreException e) {
				}
				result.add(s);
			}
			// projects without a configured server get a stub entry
			for (INodejsProject project : NodejsProjectServersManager.getNodejsProjects(serverType )) {
				if (!projects.contains(project.getProject())) {
					try {
						result.add(serverType.createStubServer(project));
					} catch (CoreException e) {
						CodeServerUI.getDefault().log(e);
					}
				}
			}
		}
		return result.toArray();
	}

	@Override
	public Object getParent(Object element) {
		if (element instanceof INodejsProjectServer) return NODE;
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		if (element == NODE) return true;
		return false;
	}

	@Override
	public void serverAdded(INodejsProjectServer server) {
		refresh(server.getServerType());
	}

	@Override
	public void serverRemoved(INodejsProjectServer server) {
		refresh(server.getServerType());
	}

	@Override
	public void serverConfigurationChanged(INodejsProjectServer server) {
		refresh(server.getServerType());
	}

	/**
	 * A state change only alters one server's label, so only that element is refreshed, with
	 * labels updated.
	 */
	@Override
	public void serverStateChanged(INodejsProjectServer server) {
		refresh(server, true);
	}
	
	@Override
	public void nodejsProjectListChanged() {
		refresh(null);
	}
	
	/**
	 * The type is not used: the whole root is refreshed, because adding or removing a server can
	 * turn stub entries into real ones and back.
	 */
	private void refresh(INodejsProjectServerType type) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// The control may already be disposed when the queued runnable runs, so the
				// refresh is skipped then.
				if (!viewer.getControl().isDisposed()) {
					viewer.refresh(NODE);
				}
			}
		});
	}
	
	private void refresh(Object element, boolean updateLabels) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// Same disposal guard as above, for a single-element refresh.
				if (!viewer.getControl().isDisposed()) {
					viewer.refresh(element, updateLabels);
				}
			}
		});
	}
}
