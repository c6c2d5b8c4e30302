package com.privavik.eclipse.code.livechat.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.livechat.client.IMessageEventListener;
import com.privavik.eclipse.code.livechat.core.model.CloseMessageEvent;
import com.privavik.eclipse.code.livechat.core.model.DeleteMessageEvent;
import com.privavik.eclipse.code.livechat.core.model.IBlinkEventListener;
import com.privavik.eclipse.code.livechat.core.model.IMessageThreadListener;
import com.privavik.eclipse.code.livechat.core.model.Message;
import com.privavik.eclipse.code.livechat.core.model.MessageSource;
import com.privavik.eclipse.code.livechat.core.model.MessageThread;
import com.privavik.eclipse.code.livechat.core.model.MessageThreadState;
import com.privavik.eclipse.code.livechat.core.model.NewMessageEvent;
import com.privavik.eclipse.code.livechat.core.storage.ThreadsStorage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.internal.registry.RegistryProviderFactory;
import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs ThreadService on an extension registry holding this part's plugin.xml and a client and a
 * command registry contributed the way the UI plug-in contributes them; the client records what
 * the service asks of it and hands on the events a server would send.
 */
public class ThreadServiceTest {

	static final List<String> calls = new ArrayList<>();
	static IMessageEventListener events;

	/** A client as a plug-in contributes it, with type COMETD. */
	public static class RecordingClient implements ILiveChatClient {
		@Override public boolean connect(String username, String jwtToken) { return true; }
		@Override public boolean isDisconnected() { return false; }
		@Override public void disconnect() { }
		@Override public int getUserId() { return 7; }
		@Override public String getUsername() { return "ann"; }
		@Override public MessageThread createThread(String s, String d, String r, Map<String, String> f, String foot) { return null; }
		@Override public CompletableFuture<Boolean> closeThread(String threadTS) {
			calls.add("close " + threadTS);
			return CompletableFuture.completedFuture(true);
		}
		@Override public void sendMessage(MessageThread thread, String message) { }
		@Override public void uploadFile(File file, String threadTS) { }
		@Override public void attachFile(MessageThread thread, String filename, File file) { }
		@Override public void downloadFile(String fileID, File targetDirectory, IProgressMonitor monitor) { }
		@Override public void commandReceived(Message message, boolean available) {
			calls.add("command " + message.getMessage() + " " + available);
		}
		@Override public String createPost(String subject, String description) { return null; }
		@Override public boolean isAgentAvailable() { return true; }
		@Override public void addMessageEventListener(IMessageEventListener listener) { events = listener; }
		@Override public void removeMessageEventListener(IMessageEventListener listener) { }
	}

	public static class Commands implements IBaseCommandRegistry {
		@Override
		public boolean isAvailable(String message) {
			return message.startsWith("/logs");
		}
	}

	@BeforeClass
	public static void registry() throws Exception {
		Object master = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, master, null);
		try (InputStream in = new FileInputStream("042_livechat/plugin.xml")) {
			registry.addContribution(in, ContributorFactorySimple.createContributor(LiveChatCorePlugin.PLUGIN_ID), false,
					"plugin.xml", null, master);
		}
		String ui = "<?xml version=\"1.0\"?><plugin>"
				+ "<extension point=\"com.privavik.eclipse.livechat.client\"><client type=\"COMETD\" class=\""
				+ RecordingClient.class.getName() + "\"/></extension>"
				+ "<extension point=\"com.privavik.livechat.commands\"><registry class=\"" + Commands.class.getName()
				+ "\"/></extension></plugin>";
		registry.addContribution(new ByteArrayInputStream(ui.getBytes(StandardCharsets.UTF_8)),
				ContributorFactorySimple.createContributor("test.ui"), false, "plugin.xml", null, master);
		RegistryProviderFactory.releaseDefault();
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		// the core plug-in's data folder comes from its configuration preferences, which need the host:
		// a temporary folder stands in for it
		Field location = CodeCore.class.getDeclaredField("coreStorageLocation");
		location.setAccessible(true);
		location.set(null, Files.createTempDirectory("livechat").toFile());
		ThreadsStorage.getInstance().init(7);
	}

	@Before
	public void clear() {
		calls.clear();
	}

	static Message message(String ts, String text, MessageSource source) {
		return new Message(ts, text, source, source.name());
	}

	static MessageThread storedThread(String ts) {
		MessageThread thread = new MessageThread();
		thread.setThreadTS(ts);
		thread.setTopic("Engine won't start");
		thread.setMessages(new ArrayList<>(Arrays.asList(message(ts, "hello", MessageSource.user))));
		ThreadsStorage.getInstance().saveThread(thread);
		return thread;
	}

	static NewMessageEvent newMessage(String threadTS, Message message) {
		NewMessageEvent event = new NewMessageEvent();
		event.setThreadTS(threadTS);
		event.setEventTS(message.getTs());
		event.setMessage(message);
		return event;
	}

	/** Records what reaches the thread listeners and the blink listeners. */
	static class Recorder implements IMessageThreadListener, IBlinkEventListener {
		final List<String> heard = new ArrayList<>();
		@Override public void threadStarted(MessageThread thread) { }
		@Override public void threadClosed(MessageThread thread) { heard.add("closed " + thread.getThreadTS()); }
		@Override public void threadMessageAdded(MessageThread thread, Message message) { heard.add("added " + message.getMessage()); }
		@Override public void threadMessageUpdated(MessageThread thread, Message message) { }
		@Override public void threadMessageDeleted(MessageThread thread, Message message) { heard.add("deleted " + message.getMessage()); }
		@Override public void threadRedownloaded(MessageThread thread) { }
		@Override public void clientLostConnection() { }
		@Override public void clientReconnected() { }
		@Override public void start(MessageThread source) { heard.add("blink " + source.getThreadTS()); }
		@Override public void stop() { heard.add("stop"); }
		@Override public void showThreadMessage(MessageThread thread) { heard.add("show " + thread.getThreadTS()); }
		@Override public void showNotification(MessageThread thread) { heard.add("notify " + thread.getThreadTS()); }
	}

	@Test
	public void aServerMessageIsStoredInOrderToldToListenersAndMakesTheChatBlink() throws Exception {
		storedThread("1000.000100");
		Recorder recorder = new Recorder();
		ThreadService.getInstance().addMessageThreadListener(recorder);
		BlinkMessageManager.getInstance().addListener(recorder);
		try {
			// "999.5" is older than the thread's first message: it sorts before it by number, not by text
			events.newMessageEvent(newMessage("1000.000100", message("999.5", "from the agent", MessageSource.agent)));
			MessageThread thread = ThreadsStorage.getInstance().getThread("1000.000100");
			assertEquals("from the agent", thread.getMessages().get(0).getMessage());
			assertEquals("999.5", thread.getLastEventTS());
			assertEquals(Arrays.asList("added from the agent", "blink 1000.000100", "notify 1000.000100"), recorder.heard);

			// the file written for the thread holds the new message: a fresh load reads it back
			ThreadsStorage.getInstance().init(7);
			assertEquals(2, ThreadsStorage.getInstance().getThread("1000.000100").getMessages().size());

			// the user's own messages and those arriving while the chat has the focus don't blink
			recorder.heard.clear();
			events.newMessageEvent(newMessage("1000.000100", message("1001", "mine", MessageSource.user)));
			BlinkMessageManager.getInstance().focusGained();
			events.newMessageEvent(newMessage("1000.000100", message("1002", "seen", MessageSource.agent)));
			BlinkMessageManager.getInstance().focusLost();
			BlinkMessageManager.getInstance().resendMessage(ThreadsStorage.getInstance().getThread("1000.000100"));
			assertEquals(Arrays.asList("added mine", "stop", "added seen", "show 1000.000100"), recorder.heard);
		} finally {
			ThreadService.getInstance().removeMessageThreadListener(recorder);
			BlinkMessageManager.getInstance().removeListener(recorder);
		}
	}

	@Test
	public void aUserWithoutStoredThreadsSeesNoneOfTheLastUsers() {
		storedThread("5000.1");
		ThreadsStorage.getInstance().init(8);
		assertTrue(ThreadsStorage.getInstance().getThreads().isEmpty());
		ThreadsStorage.getInstance().init(7);
	}

	@Test
	public void commandsAreAnsweredWithWhetherTheRegistryKnowsThem() {
		storedThread("2000.1");
		events.newMessageEvent(newMessage("2000.1", message("2001", "/logs workspace", MessageSource.command)));
		events.newMessageEvent(newMessage("2000.1", message("2002", "/format disk", MessageSource.command)));
		events.newMessageEvent(newMessage("2000.1", message("2003", "/logs by an agent", MessageSource.agent)));
		assertEquals(Arrays.asList("command /logs workspace true", "command /format disk false"), calls);
	}

	@Test
	public void eventsOfUnknownThreadsAndMessagesChangeNothing() {
		MessageThread thread = storedThread("3000.1");
		Recorder recorder = new Recorder();
		ThreadService.getInstance().addMessageThreadListener(recorder);
		try {
			events.newMessageEvent(newMessage("9999.9", message("3001", "elsewhere", MessageSource.agent)));
			assertNull(ThreadsStorage.getInstance().getThread("9999.9"));

			DeleteMessageEvent delete = new DeleteMessageEvent();
			delete.setThreadTS("3000.1");
			delete.setMessageTS("no-such-message");
			events.deleteMessageEvent(delete);
			assertEquals(1, thread.getMessages().size());
			assertTrue(recorder.heard.isEmpty());
		} finally {
			ThreadService.getInstance().removeMessageThreadListener(recorder);
		}
	}

	@Test
	public void aClosedThreadIsNotClosedAgain() throws Exception {
		MessageThread thread = storedThread("4000.1");
		CloseMessageEvent close = new CloseMessageEvent();
		close.setThreadTS("4000.1");
		close.setEventTS("4001");
		close.setMessage(message("4001", "close", MessageSource.command));
		events.closeMessageEvent(close);
		assertSame(MessageThreadState.closed, thread.getState());
		assertEquals(Arrays.asList("command close false"), calls);

		assertFalse(ThreadService.getInstance().closeThread(thread).get());
		MessageThread open = storedThread("4100.1");
		assertTrue(ThreadService.getInstance().closeThread(open).get());
		assertEquals(Arrays.asList("command close false", "close 4100.1"), calls);
	}
}
