package com.privavik.eclipse.code.ui.terminal.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The engine's task terminals as the code tooling reports them to Terminal+ (through its terminal
 * delegate): a task is found by its terminal while it runs and after it ended, until the terminal is
 * cleaned up or the engine disconnects.
 */
public class TerminalPlusServiceTest {

	private final TerminalPlusService service = TerminalPlusService.getInstance();

	@Test
	public void taskTerminalsAreKeptUntilCleanedUp() {
		service.taskStarted("build", 12);
		assertEquals("12", service.findTaskTerminalId("build"));
		service.taskEnded("build", 12);
		assertEquals("12", service.findTaskTerminalId("build"));

		// a later task in the same terminal replaces the earlier one
		service.taskStarted("test", 12);
		assertNull(service.findTaskTerminalId("build"));
		assertEquals("12", service.findTaskTerminalId("test"));

		service.cleanupIfTerminalTask(12);
		assertNull(service.findTaskTerminalId("test"));

		service.taskStarted("serve", 13);
		service.engineDisconnected();
		assertNull(service.findTaskTerminalId("serve"));
		// no Terminal+ view is open
		assertFalse(service.hasRunningTerminal());
	}
}
