// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.core.model;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IRuntimeWorkingCopy;

/**
 * The delegate of a server runtime of a runtime type: the type's own settings (string attributes)
 * of one runtime.
 */
public abstract class RuntimeDelegate {

	private IRuntime runtime;
	private final Map<String, String> attributes = new HashMap<String, String>();

	/** Called by the runtime that owns this delegate. */
	public final void initialize(IRuntime newRuntime) {
		runtime = newRuntime;
		initialize();
	}

	protected void initialize() {
		// nothing by default
	}

	public IRuntime getRuntime() {
		return runtime;
	}

	/** The working copy this delegate edits, or null when it belongs to a saved runtime. */
	public IRuntimeWorkingCopy getRuntimeWorkingCopy() {
		return runtime instanceof IRuntimeWorkingCopy ? (IRuntimeWorkingCopy) runtime : null;
	}

	protected String getAttribute(String id, String defaultValue) {
		String value = attributes.get(id);
		return value != null ? value : defaultValue;
	}

	/** Sets a string attribute (null removes it). */
	protected void setAttribute(String id, String value) {
		if (value == null)
			attributes.remove(id);
		else
			attributes.put(id, value);
	}

	/** Called when the runtime goes away. */
	public void dispose() {
		// nothing by default
	}

	/** Told by the runtime when one of its own settings (such as its "location") changes: the delegate stores it as an attribute. */
	public final void runtimeAttributeChanged(String id, String value) {
		setAttribute(id, value);
	}
}
