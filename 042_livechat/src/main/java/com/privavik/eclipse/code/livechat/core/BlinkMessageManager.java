package com.privavik.eclipse.code.livechat.core;

import com.privavik.eclipse.code.livechat.core.model.IBlinkEventListener;
import com.privavik.eclipse.code.livechat.core.model.IMessageThreadListener;
import com.privavik.eclipse.code.livechat.core.model.Message;
import com.privavik.eclipse.code.livechat.core.model.MessageSource;
import com.privavik.eclipse.code.livechat.core.model.MessageThread;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Draws the user's attention to new live chat messages. A message from an agent or a bot that
 * arrives while the chat's input does not have the focus starts the blinking (start) and a
 * notification (showNotification) at every listener; stopBlinking ends it (stop), and
 * resendMessage asks the listeners to show the thread (showThreadMessage). It hears of messages
 * from ThreadService.
 */
public class BlinkMessageManager implements IMessageThreadListener {

	private static BlinkMessageManager instance;

	private final List<IBlinkEventListener> listeners = new CopyOnWriteArrayList<>();

	private volatile boolean focused;

	BlinkMessageManager() {
	}

	public static synchronized BlinkMessageManager getInstance() {
		if (instance == null) {
			instance = new BlinkMessageManager();
			ThreadService.getInstance().addMessageThreadListener(instance);
		}
		return instance;
	}

	public void addListener(IBlinkEventListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(IBlinkEventListener listener) {
		listeners.remove(listener);
	}

	/** The chat's input got the focus: the user sees the messages, so the blinking stops. */
	public void focusGained() {
		focused = true;
		stopBlinking();
	}

	public void focusLost() {
		focused = false;
	}

	public void stopBlinking() {
		for (IBlinkEventListener next : listeners) {
			next.stop();
		}
	}

	public void resendMessage(MessageThread thread) {
		if (thread == null) {
			return;
		}
		for (IBlinkEventListener next : listeners) {
			next.showThreadMessage(thread);
		}
	}

	@Override
	public void threadMessageAdded(MessageThread thread, Message message) {
		if (focused || message == null || message.getSource() == MessageSource.user
				|| message.getSource() == MessageSource.command) {
			return;
		}
		for (IBlinkEventListener next : listeners) {
			next.start(thread);
			next.showNotification(thread);
		}
	}

	@Override
	public void threadStarted(MessageThread thread) {
	}

	@Override
	public void threadClosed(MessageThread thread) {
	}

	@Override
	public void threadMessageUpdated(MessageThread thread, Message message) {
	}

	@Override
	public void threadMessageDeleted(MessageThread thread, Message message) {
	}

	@Override
	public void threadRedownloaded(MessageThread thread) {
	}

	@Override
	public void clientLostConnection() {
	}

	@Override
	public void clientReconnected() {
	}
}
