package com.privavik.eclipse.notifications;

import static org.junit.Assert.assertNull;

import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.widgets.Display;
import org.junit.Test;

/**
 * Messages that the manager never shows: their popup future completes on the UI thread with no
 * popup, before any workbench window is asked for.
 */
public class NotificationManagerTest {

	private static INotificationMessage message(int severity, String text) {
		return new INotificationMessage() {
			public String getId() {
				return text;
			}

			public int getSeverity() {
				return severity;
			}

			public String getMessage() {
				return text;
			}

			public IMessageCommand[] getCommands() {
				return new IMessageCommand[0];
			}

			public String getSource() {
				return null;
			}

			public void execute(IMessageCommand command) {
			}

			public void execute(int commandIdx) {
			}

			public void closed() {
			}
		};
	}

	private static INotificationPopup shown(INotificationMessage message) throws Exception {
		Display display = Display.getDefault();
		CompletableFuture<INotificationPopup> future = NotificationManager.getInstance().show(message);
		long end = System.currentTimeMillis() + 10000;
		while (!future.isDone() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				Thread.sleep(10);
			}
		}
		return future.get();
	}

	@Test
	public void ignoredSeverityAndKnownNoiseAreNotShown() throws Exception {
		assertNull(shown(message(0, "anything")));
		assertNull(shown(message(NotificationManager.SEVERITY_WARNING, "Git not found. Install it")));
		assertNull(shown(message(NotificationManager.SEVERITY_ERROR,
				"The Python extension: Linter pylint is not installed.")));
	}
}
