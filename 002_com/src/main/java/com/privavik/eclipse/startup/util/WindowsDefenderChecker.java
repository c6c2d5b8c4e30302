package com.privavik.eclipse.startup.util;

import com.privavik.eclipse.startup.StartupPlugin;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;

/**
 * On Windows, checks in the background whether Defender real-time scanning covers the chosen
 * workspace, which slows builds down, and logs a warning naming the folder to exclude.
 */
public class WindowsDefenderChecker {

	private static final String QUERY = "$p=Get-MpPreference; if (-not $p.DisableRealtimeMonitoring) { $p.ExclusionPath }"
			+ " else { 'DISABLED' }";

	public static void checkWindowsDefenderIfNeeded(File workspaceDir) {
		if (!Platform.OS_WIN32.equals(Platform.getOS()) || workspaceDir == null) {
			return;
		}
		Job.create("Checking Windows Defender", monitor -> {
			String output = query();
			if (output != null && isScanned(output, workspaceDir)) {
				StartupPlugin.log("Windows Defender scans the workspace " + workspaceDir
						+ "; excluding it from real-time scanning makes builds faster.", IStatus.WARNING);
			}
		}).schedule();
	}

	/**
	 * The output lists the excluded paths one a line, or reads DISABLED when scanning is off.
	 */
	static boolean isScanned(String output, File workspaceDir) {
		if (output.trim().equals("DISABLED")) {
			return false;
		}
		String dir = workspaceDir.getAbsolutePath().toLowerCase();
		for (String line : output.split("\\R")) {
			String excluded = line.trim().toLowerCase();
			if (!excluded.isEmpty() && (dir.equals(excluded) || dir.startsWith(excluded.endsWith("\\") ? excluded : excluded + "\\"))) {
				return false;
			}
		}
		return true;
	}

	private static String query() {
		try {
			Process p = new ProcessBuilder("powershell", "-NoProfile", "-Command", QUERY).redirectErrorStream(true).start();
			CompletableFuture<byte[]> out = CompletableFuture.supplyAsync(() -> {
				try {
					return p.getInputStream().readAllBytes();
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			});
			if (!p.waitFor(15, TimeUnit.SECONDS) || p.exitValue() != 0) {
				p.destroy();
				return null;
			}
			return new String(out.get(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}
