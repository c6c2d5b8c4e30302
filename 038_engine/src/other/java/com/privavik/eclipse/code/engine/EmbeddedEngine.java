/*
 * Starts, watches and stops a Windows engine executable, and clears out leftover engine processes
 * before each start. run() checks that the executable exists, then loops. In each pass,
 * findOrphanedEngines() reads the process table through findProcesses() and collects parentless
 * engine processes plus their descendants, and killOrphans() ends them with taskkill. After up to
 * three cleanup rounds the engine is launched, and the Process and its native handle are stored in
 * two fields that isRunning() and stop() read.
 */
package com.privavik.eclipse.code.engine;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.engine.app.AbstractEngine;
import com.privavik.eclipse.code.core.engine.app.EngineManager;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;

@SuppressWarnings("restriction")
public class EmbeddedEngine extends AbstractEngine {

	private static final String APP_FRAGMENT_ID = "com.privavik.eclipse.code.engine.app.win32.x86_64";
	private static final String EXEC_NAME = EngineManager.getName() + ".exe";
	/**
	 * Both thresholds come from system properties and fall back to 240 and 128 when the property
	 * is absent or not an integer.
	 */
	private static final int PATH_THRESHOLD_EXEC = Integer.getInteger("codemix.engine.path.threshold.exec", 240);
	private static final int PATH_THRESHOLD_WORKSPACE = Integer.getInteger("codemix.engine.path.threshold.workspace", 128);

	private long processHandleID;
	private Process processHandle;

	@Override
	public boolean run() {
		File root = getRootLocation();
		File execFile = new File(root, EXEC_NAME);
		if (!execFile.exists()) {
			CodeCore.getDefault().log("Failed to launch engine. File not found: " + execFile.getAbsolutePath(),
					IStatus.ERROR);
			return false;
		}
		// make sure we don't have orphaned processes
		int cleanupRetries = 3;
		// Each pass lists processes again. A non-empty result costs one retry and repeats the
		// loop; once the retries are used up, the leftovers are logged and the launch goes ahead
		// anyway.
		while (true) {
			Set<Integer> pids = findOrphanedEngines();
			if (!pids.isEmpty()) {
				if (cleanupRetries > 0) {
					CodeCore.getDefault().log("Detected orphaned CodeMix engine processes; cleaning up.", IStatus.INFO);
					killOrphans(pids);
					cleanupRetries--;
					try {
						// Arbitrary sleep to give taskkill a chance to complete. 
						// Wait a total of 15 seconds.
						Thread.sleep(5*1000); 
					} catch (Exception e) {
						// ignore
					}
					continue;
				} else {
					CodeCore.getDefault().log("Unable to remove orphaned processes; " + "processes left around "
							+ pids + ". Manually removing these processes may help functionality.");
				}
			}
			// once the check passes, fall through and start the engine
			try {
				List<String> commands = new ArrayList<>();
				commands.add(normalizeExecutablePath(execFile));
				commands.addAll(getViperVSCodeParams());
				commands.add(getWorkspacePathParam());
				Process process = executeAndMonitorProcess(commands);
				processHandle = process;

				// Get Windows OS's native process handle
				try {
					// The native handle is read from a private field named handle by reflection.
					// Any failure is logged and leaves -1, so stop() then relies on destroy()
					// alone.
					Field handleField = process.getClass().getDeclaredField("handle");
					handleField.setAccessible(true);
					processHandleID = (Long) handleField.get(process);
				} catch (Exception e) {
					CodeCore.getDefault().log(e);
					processHandleID = -1;
				}

				return true;
			} catch (Exception e) {
				CodeCore.getDefault().log(e);
				return false;
			}
		}
	}

	private void killOrphans(Set<Integer> pids) {
		// For pids 64 and 70 this builds taskkill /F /PID 64 /PID 70, which forces every listed
		// process to end in one call.
		List<String> params = new ArrayList<>(pids.size() + 1);
		params.add("taskkill");
		params.add("/F");
		for (Integer pid : pids) {
			params.add("/PID");
			params.add(String.valueOf(pid));
		}
		try {
			executeCommand(params);
		} catch (Exception e) {
			CodeCore.getDefault().log("Unable to kill orphaned processes", e);
		}
	}

	@Override
	public boolean isRunning() {
		if (processHandle != null && processHandle.isAlive()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean stop() {
		if (isRunning()) {
			// The pid comes from the native handle, and /T extends the kill to the engine's child
			// processes before destroy() is called.
			if (processHandleID != -1) {
				try {
					executeCommand(new String[] { "taskkill", "/PID", String.valueOf(getPIDFor(processHandleID)), "/F",
							"/T" });
				} catch (Exception e) {
					CodeCore.getDefault().log(e);
				}
			}
			try {
				processHandle.destroy();
			} catch (Exception e) {
				// ignore
			}
			processHandle = null;
			processHandleID = -1;
		}
		// Both fields were just cleared, so this reports false after a stop.
		return isRunning();
	}

	private long getPIDFor(long handl) {
		Kernel32 kernel = Kernel32.INSTANCE;
		W32API.HANDLE handle = new W32API.HANDLE();
		// The raw handle value is wrapped as a constant pointer so kernel32 can resolve it to a
		// process id.
		handle.setPointer(Pointer.createConstant(handl));
		return kernel.GetProcessId(handle);
	}

	@Override
	public String getAppFragmentId() {
		return APP_FRAGMENT_ID;
	}

	protected String normalizeExecutablePath(File file) {
		return normalizePath(file, PATH_THRESHOLD_EXEC);
	}

	protected String normalizeWorkspacePath(File file) {
		return normalizePath(file, PATH_THRESHOLD_WORKSPACE);
	}

	/**
	 * For a path over the threshold, getMaxPath() first trims it to a prefix that fits MAX_PATH.
	 * That prefix is converted to its short form in a 256-char buffer, the tail is appended, and
	 * the result is checked again. With the exec threshold of 240, a 250-character path needs no
	 * cut, so needcut equals path and the short form is returned directly. An empty result or any
	 * exception falls back to the unchanged absolute path.
	 */
	private String normalizePath(File file, int threshold) {
		String path = file.getAbsolutePath();
		try {
			if (path.length() <= threshold) {
				return path;
			}
			// if path longer than MAX_PATH, we need to first 
			// check if can cut some part off before attempting short path
			// or extended syntax methods
			String needcut = getMaxPath(path);
			char[] cutpath = new char[256];
			Kernel32.INSTANCE.GetShortPathName(needcut, cutpath, 256);
			String shortPath = Native.toString(cutpath);
			if (shortPath == null || shortPath.isEmpty()) {
				CodeCore.getDefault().log("Failed to obtain a short path for: " + file.getAbsolutePath());
				return path;
			} else if (needcut.length() == path.length()){ // no more to cut before converting to less than threshold
				return shortPath;
			} else {
				// modify the path to use the prepended short path of the cut portion
				return normalizePath(new File(shortPath, path.substring(needcut.length())), threshold);
			}
		} catch (Exception e) {
			CodeCore.getDefault().log("Failed to obtain a short path for: " + file.getAbsolutePath(), e);
			// fall back to default behavior
			return path;
		}
	}

	/**
	 * For a 300-character path the excess is 41. If the last segment has 30 characters and the one
	 * before it 20, the excess goes 41, 11, -9, so two segments are dropped and the prefix
	 * returned has 248 characters.
	 */
	private String getMaxPath(String path) {
		// MAX_PATH = 260 - terminating NUL char (1 char)
		if (path.length() > 259) {
			int path_reduction = path.length() - 259;
			IPath old_path = new Path(path);
			while (path_reduction > 0) {
				path_reduction = path_reduction - old_path.lastSegment().length();
				old_path = old_path.removeLastSegments(1);
			}
			return old_path.toFile().getAbsolutePath();
		} else {
			return path;
		}
	}


	/**
	 * One row of the process listing: pid, parent pid and executable path.
	 */
	private class ProcessDetails {
		int pid;
		int ppid;
		String comm;
	}

	/**
	 * Roots are engine processes whose parent pid is absent from the listing. The loop then adds
	 * descendants one generation at a time, searching only children of the previous round's new
	 * pids, and stops when a round finds none. For example, engine 64 with missing parent 880 is a
	 * root, and its child 70 joins in the first round.
	 */
	private Set<Integer> findOrphanedEngines() {
		// currently we only know how to find 
		// orphaned processes on windows
		{
			Set<Integer> orphanedRoots = new TreeSet<>();
			Map<Integer, ProcessDetails> pids = findProcesses();
			for (ProcessDetails d : pids.values()) {
				if (d.comm.contains(EXEC_NAME)) {
					if (!pids.containsKey(d.ppid)) {
						// engine running without a parent
						// this is an orphan
						orphanedRoots.add(d.pid);
					}
				}
			}
			Set<Integer> pidsTofind = new HashSet<>(orphanedRoots);
			while (!pidsTofind.isEmpty()) {
				Set<Integer> pstofind = new HashSet<>();
				for (ProcessDetails d : pids.values()) {
					if (pidsTofind.contains(d.ppid)) {
						if (!orphanedRoots.contains(d.pid)) {
							pstofind.add(d.pid);
							orphanedRoots.add(d.pid);
						}
					}
				}
				pidsTofind = pstofind;
			}
			return orphanedRoots;
		}
	}

	private Map<Integer, ProcessDetails> findProcesses() {
		// wmic prints a fixed-width table under a header row; stderr is merged into the same
		// stream.
		ProcessBuilder pb = new ProcessBuilder("wmic", "process", "get", "executablepath,parentprocessid,processid");
		pb.redirectErrorStream(true);
		Map<Integer, ProcessDetails> pids = new HashMap<>();
		try {
			Process p = pb.start();
			try {
				p.getOutputStream().close();
				try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
					String line = r.readLine();
					if (line == null) {
						return pids;
					}
					line = line.toLowerCase();
					// this is a somewhat crude and non-robust way of parsing the output
					// of the wmic process get output to obtain the pid, ppid, executable path tuples
					// it assumes the output is always as below (whitespace added)
					// ExecutablePath      ParentProcessId  ProcessId
					// C:\..}\CodeMix.exe         880           64           
					int offsetCommand = line.indexOf("executablepath");
					// Searching ten characters past each header start keeps processid from
					// matching inside parentprocessid, where it sits six characters in.
					int offsetPPID = line.indexOf("parentprocessid", offsetCommand + 10);
					int offsetPID = line.indexOf("processid", offsetPPID + 10);
					if (offsetCommand == -1 || offsetPPID == -1 || offsetPID == -1) {
						CodeCore.getDefault().log(
								"Unable to parse process list when looking for orphaned CodeMix engine processes.",
								IStatus.INFO);
						return pids;
					}
					while ((line = r.readLine()) != null) {
						// Each row is sliced at the header's column offsets. Shorter rows, such as
						// blank lines, are skipped, and a repeated pid overwrites the earlier
						// entry.
						if (line.length() > offsetPID) {
							try {
								ProcessDetails d = new ProcessDetails();
								d.pid = Integer.parseInt(line.substring(offsetPID).trim());
								d.ppid = Integer.parseInt(line.substring(offsetPPID, offsetPID).trim());
								d.comm = line.substring(offsetCommand, offsetPPID).trim();
								pids.put(d.pid, d);
							} catch (Exception e) {
								CodeCore.getDefault().log("Unable to parse processes from [" + line + "]", e);
								// ignore
							}
						}
					}
				}
			} finally {
				// The wmic process is forcibly ended on every exit path, including the early
				// returns.
				p.destroyForcibly();
			}
		} catch (Exception e) {
			CodeCore.getDefault().log(e);
		}
		if (pids.isEmpty()) {
			CodeCore.getDefault().log("Unable to find any processes when looking for orphans.", IStatus.INFO);
		}
		return pids;
	}

}
