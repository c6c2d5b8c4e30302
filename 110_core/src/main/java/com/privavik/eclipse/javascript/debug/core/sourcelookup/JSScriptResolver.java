/*
 * Tells the WST JavaScript debugger whether a loaded script corresponds to a workspace file. It
 * asks the launch's source lookup director for every matching source element and checks whether
 * the file is among them; getFile returns null.
 */
package com.privavik.eclipse.javascript.debug.core.sourcelookup;

import com.privavik.eclipse.javascript.debug.core.JSDebugCore;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.ISourceLocator;
import org.eclipse.debug.core.sourcelookup.ISourceLookupDirector;
import org.eclipse.wst.jsdt.debug.core.jsdi.ScriptReference;
import org.eclipse.wst.jsdt.debug.core.jsdi.VirtualMachine;
import org.eclipse.wst.jsdt.debug.core.model.IScriptResolver;
import org.eclipse.wst.jsdt.debug.internal.core.model.Script;

/**
 * Provides WTP JavaScript debugger with workspace location mappings.
 */
public class JSScriptResolver implements IScriptResolver {

	@Override
	public boolean matches(ScriptReference script, IPath path) {
		try {
			IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(
					path);
			// Paths without an existing workspace file never match, and the lookup is skipped.
			if (!file.exists())
				return false;
			Object[] files = getWorkspaceFiles(script);
			if (files != null) {
				for (Object candidate : files) {
					if (file.equals(candidate))
						return true;
				}
			}
			return false;
		} catch (Exception e) {
			JSDebugCore.getDefault().log(e);
			return false;
		}

	}

	@Override
	public IFile getFile(ScriptReference script) {
		return null;
	}

	public static Object[] getWorkspaceFiles(ScriptReference script) throws CoreException {
		VirtualMachine vm = script.virtualMachine();
		// A null return here, or when the VM has no launch or the launch's source locator is not a
		// lookup director, means no candidates, which matches treats as false.
		if (!(vm instanceof IAdaptable))
			return null;
		ILaunch launch = ((IAdaptable)vm).getAdapter(ILaunch.class); 
		if (launch == null)
			return null;
		ISourceLocator sourceLocator = launch.getSourceLocator();
		if (sourceLocator instanceof ISourceLookupDirector) {
			ISourceLookupDirector director = (ISourceLookupDirector)sourceLocator;
			boolean dups = director.isFindDuplicates();
			try {
				// Duplicates are switched on so that all candidates are returned; the finally
				// block restores the director's previous setting even if the lookup throws.
				director.setFindDuplicates(true);
				return ((ISourceLookupDirector)sourceLocator).findSourceElements(new Script(null, script));
			} finally {
				director.setFindDuplicates(dups);
			}
		}
		return null;
	}
}
