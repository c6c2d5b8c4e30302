/*
 * Sits between callers and a pluggable chat client, forwarding connect, thread, message, file and
 * post requests to the client and turning client failures into LiveChatException. The client and a
 * command registry are found through Eclipse extension points when the singleton is built. Threads
 * it creates are saved in ThreadsStorage. Events from the client go through the inner
 * EventHandler, which updates the stored thread, saves it, and then notifies every registered
 * IMessageThreadListener. Listeners are always notified while the listener list's lock is held, so
 * adding or removing a listener waits for any notification in progress.
 */
package com.privavik.eclipse.code.livechat.core;

import com.privavik.eclipse.code.livechat.client.IMessageEventListener;
import com.privavik.eclipse.code.livechat.core.model.CloseMessageEvent;
import com.privavik.eclipse.code.livechat.core.model.DeleteMessageEvent;
import com.privavik.eclipse.code.livechat.core.model.IMessageThreadListener;
import com.privavik.eclipse.code.livechat.core.model.Message;
import com.privavik.eclipse.code.livechat.core.model.MessageSource;
import com.privavik.eclipse.code.livechat.core.model.MessageThread;
import com.privavik.eclipse.code.livechat.core.model.MessageThreadState;
import com.privavik.eclipse.code.livechat.core.model.NewMessageEvent;
import com.privavik.eclipse.code.livechat.core.model.UpdateMessageEvent;
import com.privavik.eclipse.code.livechat.core.storage.ThreadsStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;

public class ThreadService {

	/**
	 * Created eagerly when the class loads, so the extension discovery in the constructor runs
	 * exactly once.
	 */
	private static final ThreadService instance = new ThreadService();

	/**
	 * Iterating a synchronizedList requires holding its lock, which is why every fire loop below
	 * synchronizes on this list.
	 */
	private List<IMessageThreadListener> threadListeners = Collections.synchronizedList(new ArrayList<>());

	/**
	 * Assigned only if an extension with type COMETD instantiates; it stays null otherwise.
	 * connect, getUserId, getUsername, isDisconnected and disconnect check for null, while the
	 * other forwarding methods call it directly.
	 */
	private ILiveChatClient client;

	private IBaseCommandRegistry commandsRegistry;

	/**
	 * Set to true by a successful connect and then tracked by fireConnectivityChanged;
	 * isAuthenticated reports it.
	 */
	private boolean connected = false;

	private ThreadService() {
		// Each element whose type attribute is COMETD is tried in turn, so a later one that
		// succeeds replaces an earlier client. The EventHandler is registered right after creation
		// so client events reach this service. A failure in createExecutableExtension is logged
		// and leaves client as it was.
		IConfigurationElement[] ces = Platform.getExtensionRegistry()
				.getConfigurationElementsFor("com.privavik.eclipse.livechat.client");
		if (ces != null) {
			for (IConfigurationElement ce : ces) {
				if ("COMETD".equals(ce.getAttribute("type"))) {
					try {
						client = (ILiveChatClient) ce.createExecutableExtension("class");
						client.addMessageEventListener(new EventHandler());
					} catch (Throwable t) {
						Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Can't instantiate channel", t);
					}
				}
			}
		}

		// Uses the same scheme for the command registry but without a type filter, so the last
		// element that instantiates wins.
		ces = Platform.getExtensionRegistry().getConfigurationElementsFor("com.privavik.livechat.commands");
		if (ces != null) {
			for (IConfigurationElement ce : ces) {
				try {
					commandsRegistry = (IBaseCommandRegistry) ce.createExecutableExtension("class");
				} catch (Throwable t) {
					Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Can't instantiate channel", t);
				}
			}
		}
	}

	public static ThreadService getInstance() {
		return instance;
	}

	/**
	 * Errors are logged rather than thrown, so the caller gets no signal that the download failed.
	 */
	public void downloadFile(String fileID, File targetDir, IProgressMonitor monitor) {
		try {
			client.downloadFile(fileID, targetDir, monitor);
		} catch (Exception t) {
			LiveChatCorePlugin.log("Unable to download file: " + fileID, t);
		}
	}

	/**
	 * Throws if no client was discovered. connected becomes true only when client.connect returns
	 * true without throwing.
	 */
	public void connect(String username, String jwtToken) throws LiveChatException {
		if (client == null) {
			throw new LiveChatException("No Live Chat client service could be detected", null);
		}
		try {
			if (!client.connect(username, jwtToken))
				throw new LiveChatException("Failed in connecting to the Live Chat backend service", null);
			connected = true;
		} catch (Exception e) {
			throw new LiveChatException("Could not connect with user " + username, e);
		}
	}

	public boolean isAuthenticated() {
		return connected;
	}

	/**
	 * The thread is saved to ThreadsStorage before listeners hear of it. EventHandler drops events
	 * for threads that are not in storage, so saving first keeps this thread's events from being
	 * ignored. NoAgentsAvailable is rethrown unwrapped so callers can tell it apart from other
	 * failures.
	 */
	public MessageThread createThread(String subject, String description, String referenceThreadID, Map<String, String> fields, String footer)
			throws LiveChatException, NoAgentsAvailable {
		try {
			MessageThread thread = client.createThread(subject, description, referenceThreadID, fields, footer);
			ThreadsStorage.getInstance().saveThread(thread);
			fireThreadStarted(thread);
			return thread;
		} catch (NoAgentsAvailable naa) {
			throw naa;
		} catch (Exception e) {
			throw new LiveChatException("Could not create thread: " + subject, e);
		}
	}

	public void fireThreadStarted(MessageThread thread) {
		synchronized (threadListeners) {
			for (IMessageThreadListener next : threadListeners) {
				next.threadStarted(thread);
			}
		}
	}

	public void fireThreadRedownloaded(MessageThread thread) {
		synchronized (threadListeners) {
			for (IMessageThreadListener next : threadListeners) {
				next.threadRedownloaded(thread);
			}
		}
	}

	/**
	 * Notifies only on a real transition. For example, with connected true, a call with false sets
	 * it false and calls clientLostConnection on each listener. A second call with false then does
	 * nothing.
	 */
	public void fireConnectivityChanged(boolean nowConnected) {
		if (this.connected != nowConnected) {
			synchronized (threadListeners) {
				this.connected = nowConnected;
				for (IMessageThreadListener next : threadListeners) {
					if (nowConnected)
						next.clientReconnected();
					else
						next.clientLostConnection();
				}
			}
		}
	}

	/**
	 * The returned future completes with false, without contacting the client, when there is no
	 * thread, the thread has no threadTS, or it is already closed.
	 */
	public CompletableFuture<Boolean> closeThread(MessageThread thread) throws LiveChatException {
		CompletableFuture<Boolean> result = new CompletableFuture<>();
		if (thread == null || thread.getThreadTS() == null
				|| MessageThreadState.closed.equals(thread.getState())) {
			result.complete(false);
		} else {
			try {
				// A failed client future is turned into false, so the returned future never
				// completes exceptionally.
				client.closeThread(thread.getThreadTS()).whenComplete((closed, failure) -> {
					result.complete(failure == null ? closed : false);
				});
			} catch (Exception t) {
				// If the client throws before handing back a future, result is completed with
				// false and the exception is still thrown, so the caller sees the exception
				// instead of the future.
				if (!result.isDone()) {
					result.complete(false);
				}
				throw new LiveChatException("Could close thread: " + thread.getThreadTS(), t);
			}
		}
		return result;
	}

	public void sendMessage(MessageThread thread, String message) throws LiveChatException {
		try {
			client.sendMessage(thread, message);
		} catch (Exception e) {
			throw new LiveChatException("Could not send message: " + message, e);
		}
	}

	public void attachFile(MessageThread thread, String filename, File file) throws LiveChatException {
		try {
			client.attachFile(thread, filename, file);
		} catch (Exception e) {
			throw new LiveChatException("Could not send file: " + file.getName(), e);
		}
	}

	/**
	 * Returns -1 when no client was discovered.
	 */
	public int getUserId() {
		if (client == null)
			return -1;
		return client.getUserId();
	}

	public String getUsername() {
		if (client == null)
			return null;
		return client.getUsername();
	}

	/**
	 * Reports disconnected when no client was discovered.
	 */
	public boolean isDisconnected() {
		if (client == null)
			return true;
		return client.isDisconnected();
	}

	public void disconnect() {
		if (client == null)
			return;
		client.disconnect();
	}

	public void addMessageThreadListener(IMessageThreadListener listener) {
		threadListeners.add(listener);
	}

	public void removeMessageThreadListener(IMessageThreadListener listener) {
		threadListeners.remove(listener);
	}

	/**
	 * A non-static inner class, so it can reach the outer client, commandsRegistry and
	 * threadListeners. Each handler looks up the stored thread by the event's threadTS and returns
	 * early for threads not in ThreadsStorage.
	 */
	public class EventHandler implements IMessageEventListener {

		@Override
		public void closeMessageEvent(CloseMessageEvent event) {
			MessageThread thread = ThreadsStorage.getInstance().getThread(event.getThreadTS());
			if (thread == null) {
				// not our thread, ignoring
				return;
			}
			// A stored thread without a message list gets an empty one so the closing message can
			// be appended.
			if (thread.getMessages() == null) {
				thread.setMessages(new ArrayList<>());
			}
			// Appends the message, marks the thread closed, re-sorts by Message's natural order,
			// and saves before notifying listeners.
			thread.setLastEventTS(event.getEventTS());
			thread.getMessages().add(event.getMessage());
			thread.setState(MessageThreadState.closed);
			Collections.sort(thread.getMessages());
			ThreadsStorage.getInstance().saveThread(thread);
			synchronized (threadListeners) {
				for (IMessageThreadListener next : threadListeners) {
					next.threadClosed(thread);
				}
			}
			// Unlike the new and update handlers, this passes the close message to commandReceived
			// whatever its source, together with whether the registry knows its text.
			client.commandReceived(event.getMessage(),
					commandsRegistry.isAvailable(event.getMessage().getMessage()));
		}

		@Override
		public void newMessageEvent(NewMessageEvent event) {
			MessageThread thread = ThreadsStorage.getInstance().getThread(event.getThreadTS());
			if (thread == null) {
				// not our thread, ignoring
				return;
			}
			if (thread.getMessages() == null) {
				thread.setMessages(new ArrayList<>());
			}
			thread.setLastEventTS(event.getEventTS());
			thread.getMessages().add(event.getMessage());
			// Sorting after each append keeps the list in Message's compareTo order even when
			// events arrive out of order.
			Collections.sort(thread.getMessages());
			ThreadsStorage.getInstance().saveThread(thread);
			synchronized (threadListeners) {
				for (IMessageThreadListener next : threadListeners) {
					next.threadMessageAdded(thread, event.getMessage());
				}
			}
			// Only messages whose source is command reach commandReceived, with a flag from the
			// registry saying whether that command text is available.
			if (MessageSource.command.equals(event.getMessage().getSource())) {
					client.commandReceived(event.getMessage(),
							commandsRegistry.isAvailable(event.getMessage().getMessage()));
			}
		}

		@Override
		public void deleteMessageEvent(DeleteMessageEvent event) {
			MessageThread thread = ThreadsStorage.getInstance().getThread(event.getThreadTS());
			if (thread == null) {
				// not our thread, ignoring
				return;
			}
			// A thread with no messages has nothing to delete, so nothing is saved and no listener
			// is notified.
			if (thread.getMessages() == null) {
				return;
			}
			Message deleted = null;
			// Matches on the message ts and removes only the first match. The break is required
			// because removing from an ArrayList and then continuing its iteration throws
			// ConcurrentModificationException.
			for (Message next : thread.getMessages()) {
				if (next.getTs().equals(event.getMessageTS())) {
					deleted = next;
					thread.getMessages().remove(deleted);
					break;
				}
			}
			// Saves and notifies only when something was removed, so an unknown message ts leaves
			// lastEventTS unchanged.
			if (deleted != null) {
				thread.setLastEventTS(event.getEventTS());
				ThreadsStorage.getInstance().saveThread(thread);
				synchronized (threadListeners) {
					for (IMessageThreadListener next : threadListeners) {
						next.threadMessageDeleted(thread, deleted);
					}
				}
			}
		}

		@Override
		public void updateMessageEvent(UpdateMessageEvent event) {
			MessageThread thread = ThreadsStorage.getInstance().getThread(event.getThreadTS());
			if (thread == null) {
				// not our thread, ignoring
				return;
			}
			if (thread.getMessages() == null) {
				return;
			}
			Message toUpdate = null;
			// Finds the stored message whose ts equals the ts of the event's message.
			for (Message next : thread.getMessages()) {
				if (next.getTs().equals(event.getMessage().getTs())) {
					toUpdate = next;
					break;
				}
			}
			if (toUpdate != null) {
				// Copies text, sender and source into the stored object, which keeps its ts and
				// position; the list is not re-sorted. Listeners receive the stored object, while
				// commandReceived receives the event's message.
				toUpdate.setMessage(event.getMessage().getMessage());
				toUpdate.setSender(event.getMessage().getSender());
				toUpdate.setSource(event.getMessage().getSource());
				thread.setLastEventTS(event.getEventTS());
				ThreadsStorage.getInstance().saveThread(thread);
				synchronized (threadListeners) {
					for (IMessageThreadListener next : threadListeners) {
						next.threadMessageUpdated(thread, toUpdate);
					}
				}
				
				if (MessageSource.command.equals(event.getMessage().getSource()))
					client.commandReceived(event.getMessage(),
							commandsRegistry.isAvailable(event.getMessage().getMessage()));
			}
		}
	}

	/**
	 * Returns the string the client produces for the post; any failure is wrapped with the subject
	 * for context.
	 */
	public String createPost(String subject, String description) throws LiveChatException {
		try {
			return client.createPost(subject, description);
		} catch (Exception ioe) {
			throw new LiveChatException(
					"Unable to make Post with subject: " + subject, ioe);
		}
	}

	/**
	 * Any client failure is logged and treated as no agent being available.
	 */
	public boolean isAgentAvailable() {
		try {
			return client.isAgentAvailable();
		} catch (Exception e) {
			LiveChatCorePlugin.log(e);
			return false;
		}
	}

}
