/*
 * Adds a started-state overlay icon to Node.js server elements in the tree. The decorator
 * registers a listener with the server manager when it is constructed and removes it in dispose.
 * Each server state change fires a label change event for that server, which makes the workbench
 * call decorate again so the overlay appears or disappears.
 */
package com.privavik.eclipse.modernweb.common.ui.server.internal;

import com.privavik.eclipse.modernweb.common.core.server.INodejsProjectServer;
import com.privavik.eclipse.modernweb.common.core.server.INodejsProjectServerListener;
import com.privavik.eclipse.modernweb.common.core.server.NodejsProjectServerListenerAdapter;
import com.privavik.eclipse.modernweb.common.core.server.NodejsProjectServersManager;
import com.privavik.eclipse.modernweb.common.core.server.ServerState;
import com.privavik.eclipse.modernweb.common.ui.ModernWebUIPlugin;

import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;

public class NodejsProjectServersDecorator extends BaseLabelProvider implements ILightweightLabelDecorator
{
	private INodejsProjectServerListener listener = new NodejsProjectServerListenerAdapter()
	{
		@Override
		public void serverStateChanged(INodejsProjectServer server)
		{
			// The event names only the changed server, so only that element is decorated again.
			fireLabelProviderChanged(new LabelProviderChangedEvent(NodejsProjectServersDecorator.this, server));
		}

	};

	public NodejsProjectServersDecorator()
	{
		NodejsProjectServersManager.addServerListener(listener);
	}

	@Override
	public void dispose()
	{
		NodejsProjectServersManager.removeServerListener(listener);
		super.dispose();
	}

	@Override
	public void decorate(Object element, IDecoration decoration)
	{
		if (element instanceof INodejsProjectServer)
		{
			INodejsProjectServer server = (INodejsProjectServer) element;
			// Servers in any other state, and all non-server elements, get no overlay.
			if (server.getServerState() == ServerState.STARTED)
			{
				decoration.addOverlay(ModernWebUIPlugin.getDefault().getImageDescriptor("icons/server_started_ovr.png"), //$NON-NLS-1$
						IDecoration.BOTTOM_LEFT);
			}
		}
	}
}
