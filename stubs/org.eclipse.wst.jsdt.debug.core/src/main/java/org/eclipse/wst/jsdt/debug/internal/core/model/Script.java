// Stand-in for the JavaScript debugger of the JavaScript development tools (org.eclipse.wst.jsdt.debug.core),
// which no registry serves: only the members the parts call.
package org.eclipse.wst.jsdt.debug.internal.core.model;

import java.net.URI;

import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.wst.jsdt.debug.core.jsdi.ScriptReference;
import org.eclipse.wst.jsdt.debug.core.model.IScript;
import org.eclipse.wst.jsdt.debug.core.model.JavaScriptDebugModel;

/**
 * Debug-model element for a script of the engine.
 */
public class Script extends DebugElement implements IScript {

	private final ScriptReference script;

	public Script(JavaScriptDebugTarget target, ScriptReference script) {
		super(target);
		this.script = script;
	}

	public String getModelIdentifier() {
		return JavaScriptDebugModel.MODEL_ID;
	}

	public URI sourceURI() {
		return script.sourceURI();
	}

	public String source() {
		return script.source();
	}

	/**
	 * The name a script is known by: the last segment of its URI path, or the whole URI when the path
	 * has none.
	 */
	public static String resolveName(URI uri) {
		String path = uri.getPath();
		if (path != null) {
			String trimmed = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
			int slash = trimmed.lastIndexOf('/');
			String last = trimmed.substring(slash + 1);
			if (!last.isEmpty())
				return last;
		}
		return uri.toString();
	}
}
