/*
 * Maintains angular-ide.locations, a JSON array in the webclipse storage directory that lists
 * Eclipse install and workspace pairs with the launcher path, local server port and last-used
 * time. prepareForCLIIntegration adds or refreshes the entry for the running install and workspace
 * with the current port. removePortForCLIIntegration stamps that entry's time and removes its
 * port. Both read the whole file with loadLocations, edit the array in memory and write it back
 * through saveLocations, which logs errors reading or writing the file rather than throwing them.
 */
package com.privavik.eclipse.modernweb.angular2.core.cli;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.privavik.eclipse.modernweb.angular2.core.Angular2CorePlugin;
import com.privavik.eclipse.modernweb.common.core.ModernWebCorePlugin;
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
	 * A single eager instance holding no state, so every call re-reads the file.
	 */
	private static NGCLIIntegrationService INSTANCE = new NGCLIIntegrationService();

	public static NGCLIIntegrationService getInstance() {
		return INSTANCE;
	}

	public void prepareForCLIIntegration() throws IOException, LocalServerCoreException {
		// Fetched first, so a LocalServerCoreException from the server leaves the file untouched.
		int port = LocalServerController.getInstance().getPort();

		File webclipseMetaDir = ModernWebCorePlugin.getWebclipseStorage();
		File locationsFile = new File(webclipseMetaDir, "angular-ide.locations"); //$NON-NLS-1$
		JsonArray locations = loadLocations(locationsFile);
		String installPath = new Path(Platform.getInstallLocation().getURL().getPath()).toOSString();
		String exePath = System.getProperty("eclipse.launcher"); //$NON-NLS-1$
		String wsPath = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();
		boolean matched = false;
		// Index of the last entry for this install that lacks a workspace; it is claimed only if
		// no exact install and workspace match turns up.
		int looseIndex = -1;
		for (int i = 0; i < locations.size(); i++) {
			JsonObject candidate = locations.get(i).asObject();
			if (installPath.equals(candidate.getString("install", null))) { //$NON-NLS-1$
				String wsCandidate = null;
				// getString throws when "workspace" holds a non-string value; that case is treated
				// like a missing workspace, so the entry counts as loose.
				try {
					wsCandidate = candidate.getString("workspace", null); //$NON-NLS-1$
				} catch (Exception e) {
				}
				if (wsCandidate == null)
					looseIndex = i;
				if (wsPath.equals(wsCandidate)) {
					setupLocation(port, exePath, candidate);
					locations.set(i, candidate);
					matched = true;
					break;
				}
			}
		}
		// Example: with entries [{install:I}] and no entry for workspace W, entry 0 is claimed and
		// given workspace W, so later runs match it exactly.
		if (!matched && looseIndex >= 0) {
			JsonObject candidate = locations.get(looseIndex).asObject();
			candidate.set("workspace", wsPath); //$NON-NLS-1$
			setupLocation(port, exePath, candidate);
			locations.set(looseIndex, candidate);
			matched = true;
		}
		// Otherwise a new entry is appended, so one install used with two workspaces ends up with
		// two entries.
		if (!matched) {
			JsonObject extra = new JsonObject();
			extra.set("install", installPath); //$NON-NLS-1$
			extra.set("workspace", wsPath); //$NON-NLS-1$
			setupLocation(port, exePath, extra);
			locations.add(extra);
		}
		saveLocations(webclipseMetaDir, locationsFile, locations);
	}

	private void setupLocation(int port, String exePath, JsonObject obj) {
		obj.set("executable", exePath); //$NON-NLS-1$
		obj.set("port", port); //$NON-NLS-1$
		// Millisecond timestamp of this update.
		obj.set("used", System.currentTimeMillis()); //$NON-NLS-1$
	}

	private void saveLocations(File webclipseMetaDir, File locationsFile, JsonArray locations) {
		try {
			// A temporary file of its own, as 028's service saves the same locations at start too; the
			// atomic rename replaces the file in one step (a replacing move deletes it first).
			File locationsNew = File.createTempFile("angular-ide.locations", ".new", webclipseMetaDir); //$NON-NLS-1$ //$NON-NLS-2$
			PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(locationsNew)));
			try {
				locations.writeTo(out);
			}
			finally {
				out.close();
			}
			// PrintWriter swallows I/O errors, so checkError is the only sign the write failed; it
			// still reports errors after close.
			if (out.checkError()) {
				throw new IOException("Could not write " + locationsNew); //$NON-NLS-1$
			}
			// Where the file system cannot rename atomically this throws, the exception is logged
			// like any other, and the existing file is left as it was.
			Files.move(locationsNew.toPath(), locationsFile.toPath(), StandardCopyOption.ATOMIC_MOVE);
		} catch (Exception e) {
			Angular2CorePlugin.getDefault().log(e);
		}
	}

	private JsonArray loadLocations(File locationsFile) {
		JsonArray locations = new JsonArray();
		// A missing file yields an empty array; a file that cannot be read or parsed is logged and
		// also yields the empty array.
		if (locationsFile.isFile()) {
			try {
				BufferedReader in = new BufferedReader(new FileReader(locationsFile));
				try {
					locations = JsonArray.readFrom(in);
				}
				finally {
					in.close();
				}
			}
			catch (Exception e) {
				Angular2CorePlugin.getDefault().log(e);
			}
		}
		return locations;
	}

	public void removePortForCLIIntegration() {
		File webclipseMetaDir = ModernWebCorePlugin.getWebclipseStorage();
		File locationsFile = new File(webclipseMetaDir, "angular-ide.locations"); //$NON-NLS-1$
		JsonArray locations = loadLocations(locationsFile);
		String installPath = new Path(Platform.getInstallLocation().getURL().getPath()).toOSString();
		String wsPath = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();
		boolean matched = false;
		for (int i = 0; i < locations.size(); i++) {
			JsonObject candidate = locations.get(i).asObject();
			// Only an exact install and workspace pair matches; loose entries without a workspace
			// are left alone.
			if (installPath.equals(candidate.getString("install", null)) && wsPath.equals(candidate.getString("workspace", null))) {
				candidate.set("used", System.currentTimeMillis()); //$NON-NLS-1$
				candidate.remove("port"); //$NON-NLS-1$
				locations.set(i, candidate);
				matched = true;
				break;
			}
		}
		// When no entry matches, nothing is written, so this path never creates the file.
		if (!matched) {
			return;
		}
		saveLocations(webclipseMetaDir, locationsFile, locations);
	}
}
