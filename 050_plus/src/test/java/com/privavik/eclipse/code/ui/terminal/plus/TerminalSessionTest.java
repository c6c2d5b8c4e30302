package com.privavik.eclipse.code.ui.terminal.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.Test;

/**
 * A terminal tab's title and state as the engine's title updates set them: shell prompts
 * ("WSIDLE:...") make the session idle, the prompt-start marker hides the titles that follow until
 * the next prompt, and project paths and the PROJECT_NAME placeholder show as the project's name.
 */
public class TerminalSessionTest {

	private static final IProject PROJECT = (IProject) Proxy.newProxyInstance(
			TerminalSessionTest.class.getClassLoader(), new Class<?>[] { IProject.class }, (proxy, method, args) -> {
				switch (method.getName()) {
				case "getLocation":
					return new Path("/ws/demo");
				case "getName":
					return "demo";
				case "hashCode":
					return 1;
				case "equals":
					return proxy == args[0];
				default:
					return null;
				}
			});

	private final TerminalSession session = new TerminalSession(PROJECT, "- - -", "7", null);

	/** Sets the title as the engine does and waits for the deferred title update to run. */
	private void engineTitle(String title) throws InterruptedException {
		session.setTitle(title);
		for (Job job : Job.getJobManager().find(null)) {
			if ("Update Terminal Title".equals(job.getName())) {
				job.join();
			}
		}
	}

	@Test
	public void promptsMakeTheSessionIdleAndTheMarkerHidesTitlesUntilTheNextPrompt() throws Exception {
		engineTitle("npm start");
		assertEquals("npm start", session.getTitle());
		assertEquals(ITerminalSession.State.RUNNING, session.getState());

		engineTitle("WSIDLE:bash");
		assertEquals("bash", session.getTitle());
		assertEquals(ITerminalSession.State.IDLE, session.getState());

		engineTitle(TerminalSession.PROMPT_START_FLAG_CMD + "; PS1=...");
		engineTitle("ls -la");
		assertEquals("bash", session.getTitle());

		engineTitle("WSIDLE:sh");
		engineTitle("ls -la");
		assertEquals("ls -la", session.getTitle());
		assertEquals(ITerminalSession.State.RUNNING, session.getState());
	}

	@Test
	public void projectPathsAndThePlaceholderShowTheProjectName() throws Exception {
		engineTitle("/ws/demo/src");
		assertEquals("demo/src", session.getTitle());
		engineTitle("PROJECT_NAME: watching PROJECT_NAME");
		assertEquals("demo: watching demo", session.getTitle());
	}

	@Test
	public void anIdleOverrideWinsOverTheTitleButNotOverAnEndedSession() {
		ITerminalSession.SessionChangedListener[] changed = new ITerminalSession.SessionChangedListener[1];
		int[] calls = { 0 };
		changed[0] = s -> calls[0]++;
		session.addListener(changed[0]);

		session.setOverrideIdle(true, true);
		assertEquals(ITerminalSession.State.IDLE, session.getState());
		session.setOverrideIdle(false, false);
		assertEquals(ITerminalSession.State.RUNNING, session.getState());
		assertEquals(1, calls[0]);

		session.setOverrideTitle("watching", true);
		assertEquals("watching", session.getTitle());
		session.dispose();
		assertEquals(ITerminalSession.State.DISPOSED, session.getState());
		assertTrue(calls[0] >= 3);
	}
}
