// Stand-in for the JavaScript debugger of the JavaScript development tools (org.eclipse.wst.jsdt.debug.core),
// which no registry serves: only the members the parts call.
package org.eclipse.wst.jsdt.debug.core.model;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.wst.jsdt.debug.core.jsdi.ScriptReference;

/**
 * Maps scripts of the engine to workspace files; contributed under the extension point scriptResolvers.
 */
public interface IScriptResolver {
	boolean matches(ScriptReference script, IPath path);
	IFile getFile(ScriptReference script);
}
