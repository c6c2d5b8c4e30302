package com.privavik.eclipse.server.core.internal;

import java.util.HashMap;
import java.util.Map;

/**
 * Three-way merge of a launch's environment variables: the new defaults, with the user's edits
 * (what the current map changes against the saved defaults) applied on top. Any of the maps may
 * be null.
 */
public class EnvVarsMerger {

	private final Map<String, String> saved;
	private final Map<String, String> current;
	private final Map<String, String> next;

	public EnvVarsMerger(Map<String, String> saved, Map<String, String> current,
			Map<String, String> next) {
		this.saved = saved;
		this.current = current;
		this.next = next;
	}

	public Map<String, String> merge() {
		Map<String, String> result = next == null ? new HashMap<String, String>()
				: new HashMap<String, String>(next);
		if (current == null)
			return result;
		if (saved != null) {
			for (Map.Entry<String, String> e : saved.entrySet()) {
				if (!current.containsKey(e.getKey()))
					result.remove(e.getKey());
			}
		}
		for (Map.Entry<String, String> e : current.entrySet()) {
			String before = saved == null ? null : saved.get(e.getKey());
			if (before == null || !before.equals(e.getValue()))
				result.put(e.getKey(), e.getValue());
		}
		return result;
	}
}
