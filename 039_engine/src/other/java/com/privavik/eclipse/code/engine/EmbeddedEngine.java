/*
 * Launches and stops a macOS Electron engine app found under the root location, keeping the
 * started process's handle and a PID read from it by reflection. Before launch, `run` lists
 * processes with `ps`, picks engine processes whose parent is PID 1 plus all their descendants,
 * and kills them with one `kill -9`. `stop` snapshots the engine's process tree, destroys the
 * handle, then `kill -9`s every PID in that snapshot. The user data directories are named from a
 * base32 SHA-256 hash of the state location path, cut short to respect a path length limit.
 */
package com.privavik.eclipse.code.engine;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.engine.app.AbstractEngine;
import com.privavik.eclipse.code.core.engine.app.EngineManager;
import com.google.common.base.Charsets;
import com.google.common.hash.Hashing;
import com.google.common.io.BaseEncoding;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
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

@SuppressWarnings("restriction")
public class EmbeddedEngine extends AbstractEngine {

	private static final String APP_NAME = EngineManager.getName() + ".app";
	/**
	 * Executable inside the app bundle, resolved against `getRootLocation()` in `run`.
	 */
	private static final String EXEC_NAME = APP_NAME + "/Contents/MacOS/Electron";

	/**
	 * Eclipse fragment bundle ID.
	 */
	private static final String APP_FRAGMENT_ID = "com.privavik.eclipse.code.engine.app.macos";

	/**
	 * One parsed row of `ps` output.
	 */
	private class ProcessDetails {
		int pid;
		int ppid;
		String comm;
	}

	/**
	 * Root of the tree that `stop` kills; set to -1 after a stop.
	 */
	private int processID;
	private Process processHandle;

	@Override
	public boolean isRunning() {
		if (processHandle != null && processHandle.isAlive())
			return true;
		return false;
	}

	@Override
	public boolean run() {
		final File execFile = new File(getRootLocation(), EXEC_NAME);
		if (!execFile.exists()) {
			CodeCore.getDefault().log("Failed to launch engine. File not found: " + execFile.getAbsolutePath(),
					IStatus.ERROR);
			return false;
		}
		// Cleanup runs before launch, so only engines left parented by PID 1 are killed, not the
		// one about to start.
		Set<Integer> orphans = findOrphanedEngines();
		if (!orphans.isEmpty()) {
			CodeCore.getDefault().log("Detected orphaned CodeMix engine processes; cleaning up.", IStatus.INFO);
			killOrphans(orphans);
		}
		try {
			List<String> params = new ArrayList<String>();
			params.add(normalizeExecutablePath(execFile));
			params.addAll(getViperVSCodeParams());
			params.add(getWorkspacePathParam());

			final Process p = executeAndMonitorProcess(params);

			// Reads the private `pid` field of the process implementation; any reflection failure
			// goes to the catch, and `run` returns false.
			Field f = p.getClass().getDeclaredField("pid");
			f.setAccessible(true);

			processID = (Integer) f.get(p);
			processHandle = p;
			return true;
		} catch (Exception e) {
			CodeCore.getDefault().log(e);
		}
		return false;
	}

	/**
	 * Sends all PIDs in one `kill -9` call and waits for it to finish; failures are logged, never
	 * thrown.
	 */
	private void killOrphans(Set<Integer> orphans) {
		List<String> killCommand = new ArrayList<String>(orphans.size() + 1);
		killCommand.add("/bin/kill");
		killCommand.add("-9");
		for (Integer pid : orphans)
			killCommand.add(String.valueOf(pid));
		ProcessBuilder builder = new ProcessBuilder(killCommand);
		builder.redirectErrorStream(true);
		try {
			Process p = builder.start();
			p.waitFor();
		} catch (Exception e) {
			CodeCore.getDefault().log("Unable to kill orphaned processes", e);
		}
	}

	@Override
	public String getAppFragmentId() {
		return APP_FRAGMENT_ID;
	}

	@Override
	public boolean stop() {
		if (isRunning()) {
			// Taken before `destroy`, while the children are still listed under `processID`, so
			// the whole tree can be killed afterwards.
			List<String> cmd = extractAllChildProcessIDs();
			try {
				processHandle.destroy();
			} catch (Exception e) {
				// ignore
			}
			if (!cmd.isEmpty()) {
				cmd.add(0, "/bin/kill");
				cmd.add(1, "-9");
				executeCommand(cmd);
			}
			processHandle = null;
			processID = -1;
		}
		// Reports the state after stopping, so a successful stop returns false.
		return isRunning();
	}

	private Set<Integer> findOrphanedEngines() {
		Set<Integer> orphans = new TreeSet<Integer>();
		Map<Integer, ProcessDetails> processes = findProcesses();
		for (ProcessDetails proc : processes.values()) {
			// Matches on the command text containing the app name, then keeps only processes whose
			// parent is PID 1.
			if (proc.comm.contains(APP_NAME)) {
				// only those parented by PID 1
				if (proc.ppid != 1)
					continue;
				orphans.add(proc.pid);
			}
		}
		// Adds descendants one generation per pass; the `contains` check keeps PIDs unique, and
		// the loop ends when a pass finds no new child.
		Set<Integer> parendIds = new HashSet<Integer>(orphans);
		while (!parendIds.isEmpty()) {
			Set<Integer> newParendIds = new HashSet<Integer>();
			for (ProcessDetails proc : processes.values()) {
				if (parendIds.contains(proc.ppid)) {
					if (!orphans.contains(proc.pid)) {
						newParendIds.add(proc.pid);
						orphans.add(proc.pid);
					}
				}
			}
			parendIds = newParendIds;
		}
		return orphans;
	}

	private Map<Integer, ProcessDetails> findProcesses() {
		// Requests only three columns, so the command is whatever follows the second field and may
		// contain spaces.
		ProcessBuilder builder = new ProcessBuilder("/bin/ps", "-xo", "pid,ppid,comm");
		builder.redirectErrorStream(true);

		Map<Integer, ProcessDetails> processes = new HashMap<Integer, ProcessDetails>();

		try {
			Process p = builder.start();
			try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
					OutputStream in = p.getOutputStream()) {
			// discard header line
			String line = r.readLine();
			while (true) {
				line = r.readLine();
				if (line == null)
					break;
				// For example, "  123     1 /Apps/X.app/Contents/MacOS/Electron" gives pid 123,
				// ppid 1 and the rest as comm; a row with fewer than three fields is skipped, and
				// a bad number is logged and skipped.
				line = line.trim();
				try {
					int loc = line.indexOf(' ');
					if (loc > 0) {
						ProcessDetails details = new ProcessDetails();
						details.pid = Integer.parseInt(line.substring(0, loc).trim());
						line = line.substring(loc + 1).trim();
						loc = line.indexOf(' ');
						if (loc > 0) {
							details.ppid = Integer.parseInt(line.substring(0, loc).trim());
							details.comm = line.substring(loc + 1).trim();
							processes.put(details.pid, details);
						}
					}
				} catch (Exception e) {
					CodeCore.getDefault().log("Unable to parse processes from [" + line + "]", e);
				}
			}
			}
		} catch (IOException e) {
			CodeCore.getDefault().log(e);
		}
		return processes;
	}

	private List<String> extractAllChildProcessIDs() {
		Map<Integer, ProcessDetails> processes = findProcesses();
		// Inverts the table into parent to children lists so the tree can be walked downward from
		// `processID`.
		Map<Integer, List<Integer>> parentToChildren = new HashMap<Integer, List<Integer>>();
		for (ProcessDetails proc : processes.values()) {
			List<Integer> children = parentToChildren.get(proc.ppid);
			if (children == null) {
				children = new ArrayList<Integer>();
				parentToChildren.put(proc.ppid, children);
			}
			children.add(proc.pid);
		}

		List<String> pids = new ArrayList<String>();
		expandIDs(pids, processID, parentToChildren);
		return pids;
	}

	/**
	 * Depth-first, parent before children, so if 10 has children 11 and 12, and 11 has child 13,
	 * the list is 10, 11, 13, 12; the root is always added.
	 */
	private void expandIDs(List<String> pids, int ppid, Map<Integer, List<Integer>> parentToChildren) {
		pids.add(String.valueOf(ppid));
		List<Integer> children = parentToChildren.get(ppid);
		if (children == null) {
			return;
		}
		for (Integer next : children) {
			expandIDs(pids, next, parentToChildren);
		}
	}

	@Override
	protected File getUserDataDirFor(IPath stateLocation) {
		String hashString = BaseEncoding.base32()
				.encode(Hashing.sha256().hashString(stateLocation.toFile().getAbsolutePath(), Charsets.UTF_8).asBytes());
		String path = System.getProperty("user.home") + "/Library/Application Support/CodeMix/";
		// Keeps only enough hash characters for the whole path to be at most 78 characters; a
		// 46-character base keeps 32.
		String pathname = path + hashString.toString().substring(0, Math.min(hashString.length(), 78 - path.length()));
		File file = new File(pathname);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	@Override
	protected File getLegacyUserDataDirFor(IPath stateLocation) {
		String hashString = BaseEncoding.base32()
				.encode(Hashing.sha256().hashString(stateLocation.toFile().getAbsolutePath(), Charsets.UTF_8).asBytes());
		// Same scheme under the engine name with an 83-character limit, and the directory is not
		// created.
		String path = System.getProperty("user.home") + "/Library/Application Support/" + EngineManager.getName()
				+ "/";
		String pathname = path + hashString.toString().substring(0, Math.min(hashString.length(), 83 - path.length()));
		return new File(pathname);
	}
}
