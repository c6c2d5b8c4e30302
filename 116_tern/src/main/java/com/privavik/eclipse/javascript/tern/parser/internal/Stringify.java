/*
 * Renders nested Maps and Lists as indented JSON-like text, two spaces per level, for display. The
 * private constructor builds the whole text into the buffer at once, and toString returns it, so
 * object() is the only entry point. An object met again while still being printed shows as
 * <recursive>.
 */
package com.privavik.eclipse.javascript.tern.parser.internal;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Stringify {

	private int indent;
	private StringBuilder sb = new StringBuilder();
	private Set<Object> stringified;

	public static String object(Object object) {
		return new Stringify(object).toString();
	}

	private Stringify(Object o) {
		indent = 0;
		stringified = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
		stringify(o);
	}
	
	@Override
	public String toString() {
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	void stringify(Object o) {
		// Only objects on the current path are tracked, since they are removed at the end. Shared
		// references that don't form a cycle are printed in full each time. Membership uses
		// object identity.
		if (stringified.contains(o)) {
			sb.append("<recursive>");
			return;
		}
		stringified.add(o);
		if (o instanceof Map) {
			sb.append("{");
			if (!((Map<String, Object>) o).isEmpty()) {
				indent++;
				sb.append('\n');
				for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
					indent();
					sb.append('"');
					sb.append(e.getKey());
					sb.append("\": ");
					stringify(e.getValue());
					sb.append("\n");
				}
				indent--;
				indent();
			} else {
				// An empty map prints as "{ }" and an empty list as "[ ]".
				sb.append(' ');
			}
			sb.append("}");
		} else if (o instanceof List) {
			sb.append("[");
			if (!((List<Object>) o).isEmpty()) {
				sb.append('\n');
				indent++;
				for (Object ch : (List<Object>) o) {
					indent();
					stringify(ch);
					// Every list element, the last one included, is followed by a comma, while map
					// entries get none, so the output is not strict JSON.
					sb.append(",\n");
				}
				indent--;
				indent();
			} else {
				sb.append(' ');
			}
			sb.append(']');
		} else if (o instanceof String) {
			// Strings are quoted only when nested: object("a") gives a, while a list holding "a"
			// prints it as "a" inside brackets. Quotes inside strings are not escaped.
			if (indent > 0) {
				sb.append('"');
			}
			sb.append(o);
			if (indent > 0) {
				sb.append('"');
			}
		} else {
			sb.append(o);
		}
		stringified.remove(o);
	}

	private void indent() {
		for (int i = 0; i < indent * 2; i++) {
			sb.append(' ');
		}
	}

}
