/*
 * Feeds the navigator tree: under the workspace root it shows one node per Node.js server type,
 * and under each node the saved servers of that type plus a stub server for every Node.js project
 * of that type that has none. The provider also listens to the server manager and turns server and
 * project events into tree refreshes, which are always posted to the UI thread. The type-to-node
 * map is static and filled once when the class loads, so all instances share the same node objects
 * and getParent can map a server back to them.
 */
package com.privavik.eclipse.modernweb.common.ui.server.internal;

import com.privavik.eclipse.modernweb.common.core.project.INodejsProject;
import com.privavik.eclipse.modernweb.common.core.server.INodejsProjectServer;
import com.privavik.eclipse.modernweb.common.core.server.INodejsProjectServerListener;
import com.privavik.eclipse.modernweb.common.core.server.INodejsProjectServerType;
import com.privavik.eclipse.modernweb.common.core.server.NodejsProjectServersManager;
import com.privavik.eclipse.modernweb.common.ui.ModernWebUIPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;

public class NodejsProjectServersContentProvider implements ITreeContentProvider, INodejsProjectServerListener
{
	/**
	 * Keyed by server type; the same node instance is returned for a type every time, which
	 * viewer.refresh(node) relies on.
	 */
	static Map<INodejsProjectServerType, NodejsProjectServersNode> serverTypes = new HashMap<INodejsProjectServerType, NodejsProjectServersNode>();

	static
	{
		for (INodejsProjectServerType type : NodejsProjectServersManager.getServerTypes())
			serverTypes.put(type, new NodejsProjectServersNode(type));
	}

	private TreeViewer viewer;

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{
		this.viewer = (TreeViewer) viewer;
		// Registration happens here instead of in a constructor, so events are only handled after
		// a viewer has been set.
		NodejsProjectServersManager.addServerListener(this);
	}

	@Override
	public void dispose()
	{
		NodejsProjectServersManager.removeServerListener(this);
	}

	@Override
	public Object[] getElements(Object inputElement)
	{
		// Only the workspace root as input yields nodes; any other input returns null.
		if (inputElement == ResourcesPlugin.getWorkspace().getRoot())
			return serverTypes.values().toArray();
		return null;
	}

	@Override
	public Object[] getChildren(Object parentElement)
	{
		if (parentElement instanceof NodejsProjectServersNode)
		{
			HashSet<IProject> projects = new HashSet<IProject>();
			INodejsProjectServerType serverType = ((NodejsProjectServersNode) parentElement).getType();
			List<Object> result = new ArrayList<Object>();
			for (INodejsProjectServer server : NodejsProjectServersManager.getServers(serverType, false))
			{
				try
				{
					// If the project cannot be read, the server is still listed but its project is
					// not recorded, so that project may also get a stub server below.
					projects.add(server.getProject());
				}
				catch (CoreException e)
				{
					// ignore
				}
				result.add(server);
			}
			for (INodejsProject project : NodejsProjectServersManager.getNodejsProjects(serverType))
			{
				// A project that already has a real server gets no stub; for example, with servers
				// for projects A and B and projects A, B and C, the node shows the two servers and
				// one stub for C.
				if (!projects.contains(project.getProject()))
				{
					try
					{
						result.add(serverType.createStubServer(project));
					}
					catch (CoreException e)
					{
						ModernWebUIPlugin.getDefault().log(e);
					}
				}
			}
			return result.toArray();
		}
		return null;
	}

	@Override
	public Object getParent(Object element)
	{
		if (element instanceof INodejsProjectServer)
			return serverTypes.get(((INodejsProjectServer) element).getServerType());
		return null;
	}

	@Override
	public boolean hasChildren(Object element)
	{
		// Builds the full child list just to answer; every server type node returns true even when
		// its list is empty, since the array is not null.
		if (getChildren(element) != null)
			return true;
		return false;
	}

	@Override
	public void serverAdded(INodejsProjectServer server)
	{
		refresh(server.getServerType());
	}

	@Override
	public void serverRemoved(INodejsProjectServer server)
	{
		refresh(server.getServerType());
	}

	@Override
	public void serverConfigurationChanged(INodejsProjectServer server)
	{
		refresh(server.getServerType());
	}

	@Override
	public void serverStateChanged(INodejsProjectServer server)
	{
		// A state change only affects that server's element, so only it is refreshed, with labels
		// updated so decorations change.
		refresh(server, true);
	}

	@Override
	public void nodejsProjectListChanged()
	{
		refresh(null);
	}

	/**
	 * A null type refreshes every type node, as used when the project list changes.
	 */
	private void refresh(final INodejsProjectServerType type)
	{
		Display.getDefault().asyncExec(new Runnable()
		{
			@Override
			public void run()
			{
				// The viewer may have been disposed between posting and running, so the check
				// avoids touching a disposed control.
				if (!viewer.getControl().isDisposed())
				{
					if (type == null)
						for (NodejsProjectServersNode node : serverTypes.values())
							viewer.refresh(node);
					else
						viewer.refresh(serverTypes.get(type));
				}
			}
		});
	}

	private void refresh(final Object o, final boolean updateLabels)
	{
		Display.getDefault().asyncExec(new Runnable()
		{
			@Override
			public void run()
			{
				if (!viewer.getControl().isDisposed())
				{
					viewer.refresh(o, updateLabels);
				}
			}
		});
	}
}
