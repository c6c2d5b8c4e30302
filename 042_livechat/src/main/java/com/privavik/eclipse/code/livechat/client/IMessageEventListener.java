package com.privavik.eclipse.code.livechat.client;

import com.privavik.eclipse.code.livechat.core.model.CloseMessageEvent;
import com.privavik.eclipse.code.livechat.core.model.DeleteMessageEvent;
import com.privavik.eclipse.code.livechat.core.model.NewMessageEvent;
import com.privavik.eclipse.code.livechat.core.model.UpdateMessageEvent;

/**
 * Receives the events that the server sends on a thread's channel.
 */
public interface IMessageEventListener {

	void newMessageEvent(NewMessageEvent event);

	void updateMessageEvent(UpdateMessageEvent event);

	void deleteMessageEvent(DeleteMessageEvent event);

	void closeMessageEvent(CloseMessageEvent event);
}
