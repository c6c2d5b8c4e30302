/*
 * Adapts the JSDT JavaScript debug target to this plugin's virtual machine. The constructor hands
 * the VM's own terminate and disconnect support to the superclass, and it touches the
 * HotSyncManager singleton when the VM supports hot sync. initialize() runs the inherited setup
 * inside a workspace runnable. underlyingScripts() scans every script the VM reports. It keeps
 * those whose resolved name equals the requested name, plus any whose URI path ends in a slash.
 */
package com.privavik.eclipse.javascript.debug.core.internal.jsdi.model;

import com.privavik.eclipse.javascript.debug.core.internal.jsdi.HotSyncManager;
import com.privavik.eclipse.javascript.debug.core.jsdi.IVirtualMachine;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.wst.jsdt.debug.core.jsdi.ScriptReference;
import org.eclipse.wst.jsdt.debug.internal.core.model.JavaScriptDebugTarget;
import org.eclipse.wst.jsdt.debug.internal.core.model.Script;

public class PrivavikJavaScriptDebugTarget extends JavaScriptDebugTarget {

	public PrivavikJavaScriptDebugTarget(IVirtualMachine vm,
			IProcess process, ILaunch launch) {
		super(vm, process, launch, vm.supportsTerminate(), vm.supportsDisconnect());
		if(vm.supportsHotSync()) {
			// Only the call itself matters here, because the returned instance is discarded.
			HotSyncManager.getInstance();
		}
	}
	
	@Override
	public void initialize() {
		try {
			// IWorkspace.run executes the superclass setup as one workspace operation, so resource
			// change notifications are batched until it finishes.
			ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable() {
				public void run(IProgressMonitor monitor) throws CoreException {
					PrivavikJavaScriptDebugTarget.super.initialize();
				}
			},  new NullProgressMonitor());
		} catch (CoreException e) {
			// initialize() cannot declare the checked CoreException, so it is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}
	
	public synchronized List underlyingScripts(String name) {
		List scripts = getVM().allScripts();
		if (scripts.isEmpty()) {
			// The shared immutable empty list is returned here, while the non-empty path returns a
			// fresh ArrayList, so callers must not add to the result.
			return Collections.EMPTY_LIST;
		}
		List byname = new ArrayList();
		Iterator iter = scripts.iterator();
		ScriptReference script = null;
		String sname;
		URI uri;
		while (iter.hasNext()) {
			script = (ScriptReference) iter.next();
			uri = script.sourceURI();
			sname = Script.resolveName(script.sourceURI());
			if(sname.equals(name)) {
				byname.add(script);
			}
			else {
				String path = getPathOfUri(uri);
				if (path.endsWith("/"))
				{
					byname.add(script);
				}
			}
		}
		return byname;
	}
	
    /**
     * Gets the path or scheme specific part of 'uri'
     * @param uri The URI to search
     * @return Path, scheme specific part, or an empty string
     */
    private String getPathOfUri(URI uri)
    {
        // java.net.URI returns a null path for opaque URIs, so the scheme-specific part is the
        // fallback. For example, "urn:a:b" yields "a:b" and "file:/x/y.js" yields "/x/y.js".
        return uri.getPath() != null ? uri.getPath() : uri.getSchemeSpecificPart() != null ? uri.getSchemeSpecificPart() : "";
    }
}
