/*
 * Draws a started-state overlay on Node.js project servers in viewer labels and keeps those labels
 * current. The constructor registers a listener with NodejsProjectServersManager. Its state-change
 * callback fires a label-changed event for that server, so viewers call decorate again. dispose
 * removes the listener, and decorate adds the bottom-left overlay only for servers whose state is
 * STARTED.
 */
package com.privavik.eclipse.code.server.ui.server.internal;

import com.privavik.eclipse.code.common.core.node.server.INodejsProjectServer;
import com.privavik.eclipse.code.common.core.node.server.INodejsProjectServerListener;
import com.privavik.eclipse.code.common.core.node.server.NodejsProjectServerListenerAdapter;
import com.privavik.eclipse.code.common.core.node.server.ServerState;
import com.privavik.eclipse.code.common.core.node.server.delegate.NodejsProjectServersManager;
import com.privavik.eclipse.code.server.ui.CodeServerUI;

import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;

public class NodejsProjectServersDecorator extends BaseLabelProvider implements
		ILightweightLabelDecorator {

	private INodejsProjectServerListener listener = new NodejsProjectServerListenerAdapter() {
		@Override
		public void serverStateChanged(INodejsProjectServer server) {
			// Naming the server as the event element limits the refresh to that server's labels
			// instead of every element in the viewer.
			LabelProviderChangedEvent labelProviderChangedEvent = new LabelProviderChangedEvent(
					NodejsProjectServersDecorator.this, server);
			fireLabelProviderChanged(labelProviderChangedEvent);
		}
	};

	public NodejsProjectServersDecorator() {
		NodejsProjectServersManager.addServerListener(listener);
	}

	@Override
	public void dispose() {
		// Without this removal the manager would keep referencing this decorator and keep firing
		// events on it after disposal.
		NodejsProjectServersManager.removeServerListener(listener);
		super.dispose();
	}

	@Override
	public void decorate(Object element, IDecoration decoration) {
		if (element instanceof INodejsProjectServer) {
			INodejsProjectServer server = (INodejsProjectServer) element;
			if (server.getServerState() == ServerState.STARTED) {
				decoration.addOverlay(CodeServerUI.getDefault()
						.getImageDescriptor("icons/server_started_ovr.png"),
						IDecoration.BOTTOM_LEFT);
			}
		}
	}
}
