/*
 * Finds executables on the system path and runs command lines, either returning their output or
 * checking that they succeed. Every command runs in the system temp directory through
 * executeInThread. That method merges stderr into stdout, collects the output on a reader thread,
 * and throws when the exit code is not zero. execute, validateExecutable and getExecutableOutput
 * each run it on a new thread and wait for it, then return its result or rethrow its exception.
 * Outside Windows, the child process gets its PATH from the engine service when that value arrives
 * within two seconds.
 */
package com.privavik.eclipse.code.core.util;

import com.privavik.eclipse.code.core.engine.EngineService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.Platform;

public class ExecutableLocator {

	/**
	 * Runs where.exe on Windows and which elsewhere, keeps only the last line of output, and
	 * returns it only if that path exists. Any failure, including a non-zero exit code, gives
	 * null. Example: "C:\a\x.exe\r\nC:\b\x.exe\r\n" is trimmed, the last '\n' is found, and
	 * "C:\b\x.exe" is kept. With one line, lastIndexOf gives -1 and the whole trimmed text is
	 * used.
	 */
	public static String getExecutablePath(String executable) {
		String[] command = new String[] { "win32".equals(Platform.getOS()) ? "where.exe" : "which", executable }; //$NON-NLS-1$ //$NON-NLS-2$
		File workarea = new File(System.getProperty("java.io.tmpdir")); //$NON-NLS-1$

		if (!workarea.exists()) {
			return null;
		}

		try {
			String path = execute(workarea, command);
			int loc = path.trim().lastIndexOf('\n');
			path = path.substring(loc + 1).trim();

			File execPath = new File(path);
			return execPath.exists() ? path : null;
		} catch (Throwable e) {
			return null;
		}
	}

	public static String getOSExecutablesDirectory() {
		if ("win32".equals(Platform.getOS())) {
			// Returns the ProgramFiles environment variable, which is null if it is not set.
			return System.getenv("ProgramFiles");
		} else {
			return "/usr/bin"; //$NON-NLS-1$
		}
	}

	/**
	 * Returns true when the command exits with code 0 and throws otherwise, with the output in the
	 * exception message. The output itself is discarded.
	 */
	public static boolean validateExecutable(String... command) throws Exception {

		File workarea = new File(System.getProperty("java.io.tmpdir")); //$NON-NLS-1$
		final Exception[] exception = new Exception[1];
		final String[] result = new String[1];

		Thread t = new Thread(() -> {
			try {
				result[0] = executeInThread(workarea, command);
			} catch (Exception e) {
				exception[0] = e;
			}
		});

		t.start();
		t.join();

		if (exception[0] != null) {
			throw exception[0];
		}

		return true;
	}

	public static String getExecutableOutput(String... command) throws Exception {

		File workarea = new File(System.getProperty("java.io.tmpdir")); //$NON-NLS-1$
		final Exception[] exception = new Exception[1];
		final String[] result = new String[1];

		Thread t = new Thread(() -> {
			try {
				result[0] = executeInThread(workarea, command);
			} catch (Exception e) {
				exception[0] = e;
			}
		});

		t.start();
		t.join();

		if (exception[0] != null) {
			throw exception[0];
		}

		return result[0];
	}

	private static String execute(File workarea, String... command) throws Exception {
		final Exception[] exception = new Exception[1];
		final String[] result = new String[1];

		Thread t = new Thread(() -> {
			try {
				result[0] = executeInThread(workarea, command);
			} catch (Exception e) {
				exception[0] = e;
			}
		});

		t.start();
		t.join();

		if (exception[0] != null) {
			throw exception[0];
		}

		return result[0];
	}

	/**
	 * Runs the command to completion and returns its combined stdout and stderr, decoded with the
	 * platform charset.
	 */
	private static String executeInThread(File workarea, String... command) throws Exception {
		String pathVar = getPathEnvironmentVar();

		ProcessBuilder builder = new ProcessBuilder(command);

		if (!"win32".equals(Platform.getOS())) { //$NON-NLS-1$
			Map<String, String> environment = builder.environment();
			if (pathVar != null && environment != null) {
				environment.put("PATH", pathVar); //$NON-NLS-1$
			}
		}

		builder.directory(workarea);

		builder.redirectErrorStream(true);

		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		Process p = builder.start();
		final InputStream in = p.getInputStream();
		// Reads the output on its own thread, so the child process cannot stall on a full pipe
		// while waitFor waits. The loop ends at end of stream, or on a zero-byte read once the
		// process has exited. Read errors end it silently.
		Thread t = new Thread(() -> {
			try {
				int numread;
				byte[] buffer = new byte[1024];
				while ((numread = in.read(buffer)) >= 0) {
					if (numread == 0 && !p.isAlive())
						break;
					synchronized (out) {
						out.write(buffer, 0, numread);
					}
				}
			} catch (Exception e) {
			}
		});

		t.start();

		try {
			p.waitFor();
			// After the process exits, the reader gets at most five more seconds to finish.
			// Interruptions are swallowed, and exitValue then throws if the process is still
			// running.
			t.join(5000);
		} catch (Exception e) {
		}

		int exitValue = p.exitValue();

		if (exitValue != 0) {
			throw new Exception("Unexpected exit code [" + p.exitValue() + "]:\n" + new String(out.toByteArray()));
		}

		// Locks the buffer because the reader thread may still be writing if the join above timed
		// out.
		synchronized (out) {
			return new String(out.toByteArray());
		}

	}

	/**
	 * Waits up to two seconds for the engine's PATH value. A timeout or any other error gives
	 * null, and the child process then keeps the inherited PATH.
	 */
	private static String getPathEnvironmentVar() {
		String pathEnvVar = null;
		try {
			pathEnvVar = EngineService.getEngine().getPathEnv().get(2, TimeUnit.SECONDS);
		} catch (Exception e) {
		}
		return pathEnvVar;
	}

}
