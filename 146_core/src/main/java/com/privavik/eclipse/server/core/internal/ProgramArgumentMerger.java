package com.privavik.eclipse.server.core.internal;

import com.privavik.eclipse.core.JavaVMUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.debug.core.DebugPlugin;

/**
 * Three-way merge of a launch's argument line: the new default arguments, with the user's edits
 * (the difference between the saved default and the current line) applied on top. An argument the
 * user removed stays removed; one the user added or changed replaces the default argument with the
 * same key, or is appended.
 */
public class ProgramArgumentMerger {

	private final String saved;
	private final String current;
	private final String next;

	public ProgramArgumentMerger(String saved, String current, String next) {
		this.saved = saved;
		this.current = current;
		this.next = next;
	}

	/** The key two arguments share when one is a changed form of the other. */
	protected String key(String arg) {
		return arg;
	}

	public String merge() {
		List<String> savedArgs = split(saved);
		List<String> curArgs = split(current);
		List<String> result = new ArrayList<String>(split(next));
		for (String arg : savedArgs) {
			if (!curArgs.contains(arg))
				result.remove(arg);
		}
		for (String arg : curArgs) {
			if (savedArgs.contains(arg))
				continue;
			int at = indexOfKey(result, key(arg));
			if (at >= 0)
				result.set(at, arg);
			else if (!result.contains(arg))
				result.add(arg);
		}
		// Joined as the server behaviour joins the default arguments, so the two compare equal.
		return JavaVMUtility.stringArrayToString(result.toArray(new String[result.size()]));
	}

	private int indexOfKey(List<String> args, String key) {
		for (int i = 0; i < args.size(); i++) {
			if (key(args.get(i)).equals(key))
				return i;
		}
		return -1;
	}

	private static List<String> split(String line) {
		if (line == null || line.trim().length() == 0)
			return new ArrayList<String>();
		return new ArrayList<String>(Arrays.asList(DebugPlugin.parseArguments(line)));
	}
}
