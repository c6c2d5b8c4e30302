package com.privavik.eclipse.server.core.console;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.eclipse.debug.core.model.IStreamMonitor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A log file rolled over (shorter than before) is read again from its start. */
public class LogFilesProxyTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static void await(IStreamMonitor monitor, String contents) throws InterruptedException {
		for (int i = 0; i < 50 && !monitor.getContents().equals(contents); i++) {
			Thread.sleep(100);
		}
		assertEquals(contents, monitor.getContents());
	}

	@Test
	public void aRolledLogIsReadFromItsStart() throws Exception {
		File log = tmp.newFile("SystemOut.log");
		Files.write(log.toPath(), "old line that is long\n".getBytes());
		LogFilesProxy proxy = new LogFilesProxy(log, null);
		try {
			IStreamMonitor out = proxy.getOutputStreamMonitor();
			Files.write(log.toPath(), "one\n".getBytes(), StandardOpenOption.APPEND);
			await(out, "one\n");
			Files.write(log.toPath(), "new\n".getBytes(), StandardOpenOption.TRUNCATE_EXISTING);
			await(out, "one\nnew\n");
		} finally {
			proxy.close();
		}
	}
}
