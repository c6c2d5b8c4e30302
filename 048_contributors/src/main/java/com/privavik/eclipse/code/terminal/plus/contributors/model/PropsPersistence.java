package com.privavik.eclipse.code.terminal.plus.contributors.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores environment variable settings as text, one "KEY=value" line each, in order. A line
 * without "=" is a variable with a null value (it drops an earlier setting). Backslashes and line
 * breaks in keys and values are escaped as \\, \n and \r.
 */
public class PropsPersistence {

	public static ArrayList<KeyValue> loadEnvProps(String text) {
		ArrayList<KeyValue> result = new ArrayList<KeyValue>();
		for (String line : text.split("\\r?\\n")) {
			if (line.isEmpty()) {
				continue;
			}
			int eq = line.indexOf('=');
			if (eq < 0) {
				result.add(new KeyValue(unescape(line), null));
			} else {
				result.add(new KeyValue(unescape(line.substring(0, eq)), unescape(line.substring(eq + 1))));
			}
		}
		return result;
	}

	/**
	 * Entries without a key, such as a row added and left empty, are not stored.
	 */
	public static String saveEnvProps(List<KeyValue> props) {
		StringBuilder text = new StringBuilder();
		for (KeyValue prop : props) {
			if (prop.getKey() == null || prop.getKey().trim().isEmpty()) {
				continue;
			}
			text.append(escape(prop.getKey().trim()).replace("=", ""));
			if (prop.getValue() != null) {
				text.append('=').append(escape(prop.getValue()));
			}
			text.append('\n');
		}
		return text.toString();
	}

	private static String escape(String s) {
		return s.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
	}

	private static String unescape(String s) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				char n = s.charAt(++i);
				out.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n);
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}
}
