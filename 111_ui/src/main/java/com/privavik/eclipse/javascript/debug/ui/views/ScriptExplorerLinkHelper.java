/*
 * Links the script explorer with editors in both directions. findSelection turns an editor input
 * into a workspace-relative path. It then searches every JavaScript debug target of all launches
 * for a loaded script that the resolution manager matches to that path, and returns the first hit
 * as a selection, or null. activateEditor goes the other way: for a single selected ScriptWrapper
 * it looks up the script's source through its launch's source locator. It then brings an already
 * open editor for that input to the front and never opens a new one.
 */
package com.privavik.eclipse.javascript.debug.ui.views;

import com.privavik.eclipse.javascript.debug.ui.JSDebugUI;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.URIUtil;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.sourcelookup.ISourceLookupResult;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.navigator.ILinkHelper;
import org.eclipse.wst.jsdt.debug.core.jsdi.ScriptReference;
import org.eclipse.wst.jsdt.debug.core.model.IJavaScriptDebugTarget;
import org.eclipse.wst.jsdt.debug.internal.core.JavaScriptDebugPlugin;
import org.eclipse.wst.jsdt.debug.internal.core.model.JavaScriptDebugTarget;
import org.eclipse.wst.jsdt.debug.internal.core.model.Script;

@SuppressWarnings("restriction")
public class ScriptExplorerLinkHelper implements ILinkHelper {

	public ScriptExplorerLinkHelper() {
	}

	@SuppressWarnings("restriction")
	public IStructuredSelection findSelection(IEditorInput editorInput) {
		
		IPath path = null;
		if (editorInput instanceof IFileEditorInput) {
			IFileEditorInput ieditorInput = (IFileEditorInput) editorInput;
			IFile file = ieditorInput.getFile();
			path = file.getFullPath();
		} else if (editorInput instanceof IPathEditorInput) {
			IPathEditorInput pathEditorInput = (IPathEditorInput)editorInput;
			path = pathEditorInput.getPath();
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			IPath wsLocation = workspace.getRoot().getLocation();
			// Example: a path /home/u/ws/proj/a.js with a workspace location /home/u/ws becomes
			// proj/a.js, the same form as the full path of an IFile.
			path = path.makeRelativeTo(wsLocation);
		}
		
		if (path != null) {
			ILaunchManager launchManager = DebugPlugin.getDefault()
					.getLaunchManager();
			// Targets are gathered from all launches first and then searched in launch order.
			List<IJavaScriptDebugTarget> suitableTargets = new ArrayList<IJavaScriptDebugTarget>();
			ILaunch launches[] = launchManager.getLaunches();
			for (ILaunch launch : launches) {
				for (IDebugTarget debugTarget : launch.getDebugTargets()) {
					if (debugTarget instanceof IJavaScriptDebugTarget) {
						suitableTargets.add((IJavaScriptDebugTarget)debugTarget);
					}
				}
			}
			
			for (IJavaScriptDebugTarget target : suitableTargets) {
				try {
					// The name resolved from the path narrows each target to its scripts with that
					// name. A malformed URI is logged and the search moves on to the next target.
					URI uri = URIUtil.fromString(path.toString());
					String name = Script.resolveName(uri);
					List<?> scriptRefs = ((JavaScriptDebugTarget)target).underlyingScripts(name);
					for ( Iterator<?> iter = scriptRefs.iterator(); iter.hasNext(); ) {
						ScriptReference script = (ScriptReference) iter.next(); 
						// A matching name alone is not enough; the resolution manager checks the
						// whole path, and the first script that passes is selected.
						if (JavaScriptDebugPlugin.getResolutionManager().matches(script, path)) {
							return new StructuredSelection(script);
						}
					}
				} catch (URISyntaxException e) {
					JSDebugUI.getDefault().log(e);
				}
				
			}
		}
		
		// Null is returned for unrecognised input types and whenever no loaded script matches.
		return null;
	}

	public void activateEditor(IWorkbenchPage workbenchPage,
			IStructuredSelection structuredSelection) {
		// Empty and multi-element selections are ignored.
		if (structuredSelection.size() == 1) {
			Object data = structuredSelection.getFirstElement();
			if (data instanceof ScriptWrapper) {
				Script script = (Script) ( (ScriptWrapper) data ).getScript();
				ISourceLookupResult result = DebugUITools.lookupSource(script,
						script.getDebugTarget().getLaunch()
								.getSourceLocator());
				if (result != null) {
					IEditorInput input = result.getEditorInput();
					IEditorPart editor = workbenchPage.findEditor(input);
					// Only an editor that is already open is activated; a missing editor leaves
					// the page unchanged.
					if (editor != null)
						workbenchPage.bringToTop(editor);
				}
			}
		}
	}

}
