package com.privavik.eclipse.webclipse.terminal.internal.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.privavik.eclipse.webclipse.terminal.internal.contributor.EnvironmentCustomizations;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.tm.internal.terminal.provisional.api.ITerminalControl;
import org.eclipse.tm.internal.terminal.provisional.api.TerminalState;
import org.junit.Test;

public class BashConnectorTest {

	/** Records what the connector shows and the last state it sets. */
	static class RecordingControl implements ITerminalControl {
		final ByteArrayOutputStream shown = new ByteArrayOutputStream();
		volatile TerminalState state;

		public TerminalState getState() {
			return state;
		}

		public void setState(TerminalState state) {
			this.state = state;
		}

		public synchronized OutputStream getRemoteToTerminalOutputStream() {
			return shown;
		}

		public String getEncoding() {
			return "UTF-8";
		}

		public void setConnectOnEnterIfClosed(boolean on) {
		}

		String text() {
			synchronized (shown) {
				return new String(shown.toByteArray(), StandardCharsets.UTF_8);
			}
		}
	}

	private static ConnectorSettings settings(boolean interactive, String... arguments) {
		ConnectorSettings settings = new ConnectorSettings(new EnvironmentCustomizations());
		settings.setInteractive(interactive);
		settings.setWorkingDir(System.getProperty("java.io.tmpdir"));
		for (String a : arguments)
			settings.getArguments().add(a);
		return settings;
	}

	private static void waitForText(RecordingControl control, String text) throws InterruptedException {
		for (int i = 0; i < 200 && !control.text().contains(text); i++)
			Thread.sleep(50);
		assertTrue(control.text(), control.text().contains(text));
	}

	@Test
	public void dedicatedCommandShowsItsOutputAndGivesItsExitCode() throws Exception {
		ConnectorSettings settings = settings(false, "echo $GREETING; exit 3");
		settings.setPrintCommand(true);
		settings.getCustomizations().overrideInEnvironment("GREETING", "hello");
		RecordingControl control = new RecordingControl();
		BashConnector connector = new BashConnector(settings);
		connector.connect(control);
		connector.waitFor(new NullProgressMonitor());
		assertEquals(3, connector.getExitCode());
		waitForText(control, "hello\r\n");
		assertTrue(control.text().startsWith("> echo $GREETING; exit 3\r\n"));
		for (int i = 0; i < 100 && control.state != TerminalState.CLOSED; i++)
			Thread.sleep(50);
		assertEquals(TerminalState.CLOSED, control.state);
	}

	@Test
	public void interactiveShellGetsPathPrefixesAndPromptReportsExitValueAndDirectory() throws Exception {
		File dir = new File(System.getProperty("java.io.tmpdir")).getCanonicalFile();
		ConnectorSettings settings = settings(true);
		settings.setWorkingDir(dir.getPath());
		settings.getCustomizations().prefixToPath(new File("/opt/first"));
		RecordingControl control = new RecordingControl();
		BashConnector connector = new BashConnector(settings);
		connector.connect(control);
		OutputStream typed = connector.getTerminalToRemoteStream();
		typed.write("echo P=$PATH\rfalse\r".getBytes(StandardCharsets.UTF_8));
		typed.flush();
		// the user's ~/.bashrc may put its own entries ahead
		waitForText(control, "/opt/first" + File.pathSeparator);
		waitForText(control, "\033]0;WSIDLE1:" + dir.getPath() + "\007");
		typed.write("exit\r".getBytes(StandardCharsets.UTF_8));
		typed.flush();
		connector.waitFor(new NullProgressMonitor());
		assertTrue(connector.isTerminated());
	}

	@Test
	public void cancelingTheWaitEndsTheProcess() throws Exception {
		BashConnector connector = new BashConnector(settings(false, "sleep 30"));
		connector.connect(new RecordingControl());
		NullProgressMonitor monitor = new NullProgressMonitor();
		monitor.setCanceled(true);
		try {
			connector.waitFor(monitor);
			fail("expected cancellation");
		} catch (OperationCanceledException expected) {
		}
		for (int i = 0; i < 100 && !connector.isTerminated(); i++)
			Thread.sleep(50);
		assertTrue(connector.isTerminated());
	}

	/** As when connect could not start the shell: there is no process to wait on. */
	@Test(timeout = 10000)
	public void waitingOnAShellThatNeverStartedReturns() {
		BashConnector connector = new BashConnector(settings(false, "true"));
		connector.waitFor(new NullProgressMonitor());
		assertEquals(-1, connector.getExitCode());
	}
}
