/*
 * Keeps a JSON array in ".webclipse/angular-ide.locations" under the user's home directory, with
 * one entry per install directory and workspace recording the launcher executable, the local
 * server port and a last-used time. prepareForCLIIntegration loads the array and updates the entry
 * matching both install and workspace. Failing that, it adopts an entry for this install that has
 * no workspace, or else appends a new entry, and then writes the whole array back.
 * removePortForCLIIntegration removes the port from the exact matching entry and writes only when
 * one was found. Both methods go through loadLocations and saveLocations, where a missing or
 * unreadable file reads as an empty array.
 */
package com.privavik.eclipse.code.angular.cli;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.privavik.eclipse.code.angular.AngularCorePlugin;
import com.privavik.eclipse.code.server.localserver.LocalServerController;
import com.privavik.eclipse.code.server.localserver.LocalServerCoreException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

public class NGCLIIntegrationService {

	/**
	 * Created eagerly, so every caller of getInstance shares this one object.
	 */
	private static NGCLIIntegrationService INSTANCE = new NGCLIIntegrationService();

	public static NGCLIIntegrationService getInstance() {
		return INSTANCE;
	}

	public void prepareForCLIIntegration() throws IOException,
			LocalServerCoreException {
		int port = LocalServerController.getInstance().getPort();

		File webclipseMetaDir = new File(System.getProperty("user.home"),
				".webclipse");
		webclipseMetaDir.mkdirs();
		File locationsFile = new File(webclipseMetaDir,
				"angular-ide.locations");

		JsonArray locations = loadLocations(locationsFile);

		// The install location in OS form is the key compared with each entry's "install" value.
		String installPath = new Path(Platform.getInstallLocation().getURL()
				.getPath()).toOSString();
		String exePath = System.getProperty("eclipse.launcher");
		String wsPath = ResourcesPlugin.getWorkspace().getRoot().getLocation()
				.toOSString();

		boolean set = false;
		// Index of an entry for this install that has no workspace; later such entries overwrite
		// earlier ones, and it is used only if no exact match is found.
		int looseIndex = -1;
		for (int i = 0; i < locations.size(); i++) {
			JsonObject candidate = locations.get(i).asObject();

			if (installPath.equals(candidate.getString("install", null))) {

				String wsCandidate = null;
				// If reading the workspace throws, wsCandidate stays null, so that entry counts as
				// loose rather than stopping the update.
				try {
					wsCandidate = candidate.getString("workspace", null);
				} catch (Exception e) {
					// ignore
				}

				if (wsCandidate == null) {
					looseIndex = i;
				}
				if (wsPath.equals(wsCandidate)) {
					setupLocation(port, exePath, candidate);
					locations.set(i, candidate);
					set = true;
					break;
				}
			}
		}

		// Example: the entries are {install:A} and {install:A, workspace:W2}, and the current
		// session is A with W1. Nothing matches exactly, so looseIndex is 0 and entry 0 gets
		// workspace W1 plus fresh data.
		if (!set && looseIndex >= 0) {
			JsonObject candidate = locations.get(looseIndex).asObject();
			candidate.set("workspace", wsPath);
			setupLocation(port, exePath, candidate);
			locations.set(looseIndex, candidate);
			set = true;
		}

		if (!set) {
			JsonObject extra = new JsonObject();
			extra.set("install", installPath);
			extra.set("workspace", wsPath);
			setupLocation(port, exePath, extra);
			locations.add(extra);
		}

		saveLocations(webclipseMetaDir, locationsFile, locations);
	}

	/**
	 * Overwrites executable, port and "used" (milliseconds since the epoch) on the given object in
	 * place; install and workspace are left to the caller.
	 */
	private void setupLocation(int port, String exePath, JsonObject obj) {
		obj.set("executable", exePath);
		obj.set("port", port);
		obj.set("used", System.currentTimeMillis());
	}

	/**
	 * Errors are logged and not thrown, so callers cannot tell whether the save happened.
	 */
	private void saveLocations(File webclipseMetaDir, File locationsFile,
			JsonArray locations) {
		try {
			// A temporary file of its own, as 126's service saves the same locations at start too; the
			// atomic rename replaces the file in one step (a replacing move deletes it first).
			File locationsNew = File.createTempFile("angular-ide.locations",
					".new", webclipseMetaDir);
			PrintWriter out = new PrintWriter(new BufferedWriter(
					new FileWriter(locationsNew)));
			try {
				locations.writeTo(out);
			} finally {
				out.close();
			}
			// PrintWriter swallows I/O errors, so checkError is the only way to see a failed
			// write; throwing here keeps a partial temp file from replacing the real one.
			if (out.checkError()) {
				throw new IOException("Could not write " + locationsNew);
			}
			// With ATOMIC_MOVE, a reader of the locations file sees either the old array or the
			// new one, never a half-written file.
			Files.move(locationsNew.toPath(), locationsFile.toPath(), StandardCopyOption.ATOMIC_MOVE);
		} catch (Exception e) {
			AngularCorePlugin.getDefault().log(e);
		}
	}

	/**
	 * The file is read only if it exists; a read or parse failure is logged and the empty array is
	 * returned, because the variable is reassigned only on success.
	 */
	private JsonArray loadLocations(File locationsFile) {
		JsonArray locations = new JsonArray();
		if (locationsFile.isFile()) {
			try {
				BufferedReader in = new BufferedReader(new FileReader(
						locationsFile));
				try {
					locations = JsonArray.readFrom(in);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				AngularCorePlugin.getDefault().log(e);
			}
		}
		return locations;
	}

	/**
	 * Only an entry matching both install and workspace is touched; it stays in the file with its
	 * "port" removed and "used" refreshed.
	 */
	public void removePortForCLIIntegration() {
		File webclipseMetaDir = new File(System.getProperty("user.home"),
				".webclipse");
		webclipseMetaDir.mkdirs();
		File locationsFile = new File(webclipseMetaDir,
				"angular-ide.locations");

		JsonArray locations = loadLocations(locationsFile);

		String installPath = new Path(Platform.getInstallLocation().getURL()
				.getPath()).toOSString();
		String wsPath = ResourcesPlugin.getWorkspace().getRoot().getLocation()
				.toOSString();

		boolean removed = false;
		for (int i = 0; i < locations.size(); i++) {
			JsonObject candidate = locations.get(i).asObject();

			if (installPath.equals(candidate.getString("install", null))) {
				if (wsPath.equals(candidate.getString("workspace", null))) {
					candidate.set("used", System.currentTimeMillis());
					candidate.remove("port");
					locations.set(i, candidate);
					removed = true;
					break;
				}
			}
		}

		// Nothing changed, so the file is not rewritten.
		if (!removed)
			return;

		saveLocations(webclipseMetaDir, locationsFile, locations);
	}
}
