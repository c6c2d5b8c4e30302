// Stand-in for the WTP validation framework (org.eclipse.wst.validation, served by no registry): data validators share during one validation run.
package org.eclipse.wst.validation;

import java.util.HashMap;
import java.util.Map;

public final class ValidationState {
	private final Map<String, Object> values = new HashMap<>();

	public Object get(String id) {
		return values.get(id);
	}

	public void put(String id, Object value) {
		values.put(id, value);
	}
}
