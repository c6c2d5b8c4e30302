package com.privavik.eclipse.code.ui.terminal.plus.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.Gson;
import com.privavik.eclipse.code.core.engine.model.ViperInitialTerminalEnvironment;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The command line a bash terminal starts with, as the engine hands it over for a task: it is
 * split into the shell's arguments, the run-command switch first and the command after it.
 */
public class TerminalInitializerJobTest {

	/** Outside a running platform Platform.getOS() answers from this property. */
	@BeforeClass
	public static void setOs() {
		if (System.getProperty("osgi.os") == null) {
			System.setProperty("osgi.os", "linux");
		}
	}

	@Test
	public void aCommandWithAQuotedArgumentAfterPlainWordsKeepsAllItsWords() {
		ViperInitialTerminalEnvironment environment = new Gson().fromJson(
				"{\"environment\":{\"PTYSHELLCMDLINE\":\"-c npm run \\\"my script\\\"\"}}",
				ViperInitialTerminalEnvironment.class);

		assertFalse(TerminalInitializerJob.isInteractiveShell(environment, true));

		Map<String, String> env = environment.getEnvironment();
		assertEquals("-c", env.get("PTYSHELLARG0"));
		assertEquals("npm run \"my script\"", env.get("PTYSHELLARG1"));
	}
}
