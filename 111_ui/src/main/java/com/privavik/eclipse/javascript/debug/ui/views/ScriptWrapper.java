/*
 * Wraps a debugger script, reads its ScriptReference through reflection and builds wrappers for
 * that reference's nested scripts. It also supplies the name, file name, source URI and ordering
 * that the explorer tree uses. Each child wrapper gets a new Script bound to the parent's debug
 * target, so setScript builds the whole subtree at once.
 */
package com.privavik.eclipse.javascript.debug.ui.views;

import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.javascript.debug.core.jsdi.model.IScriptReference;
import com.privavik.eclipse.javascript.debug.ui.JSDebugUI;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.URIUtil;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.wst.jsdt.debug.core.jsdi.ScriptReference;
import org.eclipse.wst.jsdt.debug.core.model.IScript;
import org.eclipse.wst.jsdt.debug.internal.core.model.JavaScriptDebugTarget;
import org.eclipse.wst.jsdt.debug.internal.core.model.Script;

/**
 * Script Wrapper, that exposes child script references in the hierarchy, so
 * that the hierarchy information can be used to handle content duplication and
 * updates.
 */
public class ScriptWrapper implements Comparable<ScriptWrapper> {

	/**
	 * Private 'script' field of Script, made accessible once at class load; if the lookup fails,
	 * the error is logged and the field stays null.
	 */
	private static Field SCRIPT_REF_FIELD;
	static {
		try {
			SCRIPT_REF_FIELD = Script.class.getDeclaredField("script");
			SCRIPT_REF_FIELD.setAccessible(true);
		} catch (Exception e) {
			JSDebugUI.getDefault().log(e);
		}
	}

	/**
	 * Any failure, including a null field or a value that is not a ScriptReference, is rethrown
	 * unchecked.
	 */
	public static ScriptReference getScriptReference(IScript script) {
		try {
			return (ScriptReference) SCRIPT_REF_FIELD.get(script);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private IScript script;
	private ScriptReference scriptReference;
	private List<ScriptWrapper> children;

	public ScriptWrapper(IScript script) {
		setScript(script);
	}

	public IScript getScript() {
		return script;
	}

	public ScriptReference getScriptReference() {
		return scriptReference;
	}

	public void setScript(IScript script) {
		this.script = script;
		this.scriptReference = getScriptReference(script);
		this.children = new ArrayList<ScriptWrapper>();
		// Children come only from references that implement IScriptReference, built recursively
		// through the constructor; the list is rebuilt and made read-only on every call.
		if (scriptReference instanceof IScriptReference) {
			for (IScriptReference child : ((IScriptReference) scriptReference)
					.getChildren()) {
				children.add(new ScriptWrapper(new Script(
						(JavaScriptDebugTarget) ((IDebugElement) this.script)
								.getDebugTarget(), child)));
			}
		}
		this.children = Collections.unmodifiableList(children);
	}

	public List<ScriptWrapper> getChildren() {
		return children;
	}

	/**
	 * Returns null for a source URI ending in '/', which the explorer sorter uses to put such
	 * entries first; without a script, this method and getName fall back to Object.toString.
	 */
	public String getFileName() {
		if (script != null) {
			URI sourceURI = script.sourceURI();
			if (sourceURI.toString().endsWith("/")) {
				return null;
			}
			return getName();
		} else {
			return super.toString();
		}
	}

	public String getName() {
		if (script != null) {
			URI sourceURI = script.sourceURI();
			// When URIUtil.lastSegment gives null, the last path segment of the scheme-specific
			// part is tried instead.
			String name = URIUtil.lastSegment(sourceURI);
			if (name == null) {
				name = new Path(sourceURI.getSchemeSpecificPart()).lastSegment();
			}
			return name;
		} else {
			return super.toString();
		}
	}

	@Override
	public String toString() {
		return getName();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes by source URI, or by the script itself when the URI is null.
		result = prime * result + ((script == null) ? 0 : script.sourceURI() == null ? script.hashCode() : script.sourceURI()
				.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ScriptWrapper other = (ScriptWrapper) obj;
		if (script == null) {
			if (other.script != null)
				return false;
		} else if (script instanceof Comparable) {
			// Scripts that are Comparable are equal when compareTo returns 0; others use equals.
			if (((Comparable) script).compareTo(other.script) != 0)
				return false;
		} else if (!script.equals(other.script))
			return false;
		return true;
	}

	/**
	 * A null name on either side counts as "".
	 */
	public int compareTo(ScriptWrapper wrapper) {
		return PlatformUtil.emptyIfNull(getName()).compareTo(
				PlatformUtil.emptyIfNull(wrapper.getName()));
	}

	public String getSourceURI() {
		if (script != null) {
			return script.sourceURI().toString();
		} else {
			return null;
		}
	}

}
