/*
 * Keeps a static registry from file paths to IChangeHandler instances so other code can look up
 * the handler for a path and ask every registered one to revalidate. Registration takes a File,
 * while lookups take a String converted with Paths.get, so a lookup matches only when both produce
 * equal Path objects.
 */
package com.privavik.eclipse.code.core.engine;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.engine.api.IChangeHandler;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class ChangeHandlerManager {

	private final static Map<Path, IChangeHandler> handlers = new HashMap<>();

	private ChangeHandlerManager() {
	}

	public static void addHandler(File file, IChangeHandler handler) {
		Path path = file.toPath();
		CodeCore.appendToEngineDebugLog("[Change Handler] Registering handler for " + path);
		// A second handler for the same path replaces the first.
		handlers.put(path, handler);
	}

	public static IChangeHandler getHandler(String path) {
		return handlers.get(Paths.get(path));
	}

	public static void removeHandler(File path) {
		Path fpath = path.toPath();
		// When engine debug logging is on, the removal is logged with the current stack trace to
		// show which caller dropped the handler.
		if (CodeCore.isEngineDebugLogEnabled()) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			pw.println("[Change Handler] Removing handler for " + fpath);
			for (StackTraceElement s : Thread.currentThread().getStackTrace()) {
				pw.println("  " + s);
			}
			pw.flush();
			CodeCore.appendToEngineDebugLog(sw.toString());
		}
		handlers.remove(fpath);
	}

	public static boolean hasHandler(String path) {
		return handlers.containsKey(Paths.get(path));
	}

	public static void triggerValidationForEditors() {
		for (IChangeHandler next : handlers.values()) {
			next.triggerValidation();
		}
	}
}
