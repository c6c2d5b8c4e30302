package com.privavik.eclipse.code.livechat.client;

import com.privavik.eclipse.code.livechat.core.LiveChatCorePlugin;

import java.util.List;

import org.cometd.bayeux.Message;
import org.cometd.client.BayeuxClient;
import org.cometd.client.transport.ClientTransport;
import org.eclipse.core.runtime.IStatus;

/**
 * The CometD client of the live chat. While its log is enabled (until the first connection
 * succeeds) the failures of the messages it sends go to the live chat's log.
 */
public class LiveChatBayeuxClient extends BayeuxClient {

	private volatile boolean logEnabled = true;

	public LiveChatBayeuxClient(String url, ClientTransport transport) {
		super(url, transport);
	}

	public void setLogEnabled(boolean logEnabled) {
		this.logEnabled = logEnabled;
	}

	@Override
	public void onFailure(Throwable failure, List<? extends Message> messages) {
		if (logEnabled) {
			LiveChatCorePlugin.log("Live Chat message failed: " + getURL(), failure, IStatus.WARNING); //$NON-NLS-1$
		}
		super.onFailure(failure, messages);
	}
}
