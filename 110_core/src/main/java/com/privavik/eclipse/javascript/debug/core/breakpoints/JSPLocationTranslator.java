package com.privavik.eclipse.javascript.debug.core.breakpoints;

import com.privavik.eclipse.javascript.debug.core.JSDebugCore;
import com.privavik.eclipse.javascript.debug.core.breakpoints.internal.JSPLocationTranslation;
import com.privavik.eclipse.javascript.debug.core.jsdi.model.IScriptReference;
import com.privavik.eclipse.javascript.debug.core.sourcelookup.JSScriptResolver;

import java.net.URI;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.wst.jsdt.debug.core.jsdi.ScriptReference;

/**
 * Translates breakpoint lines between JSP source files and the scripts
 * loaded in the VM. Translations are cached per script and dropped
 * when the script changes.
 */
public class JSPLocationTranslator implements ILocationTranslator {
	/**
	 * Weak keys let entries go once a script is no longer referenced elsewhere.
	 */
	private Map<ScriptReference, JSPLocationTranslation> map = new WeakHashMap<ScriptReference, JSPLocationTranslation>();
	
	public void scriptChanged(ScriptReference script) {
		map.remove(script);
	}

	/**
	 * Translate a line in a source file to a line in a VM script.
	 * @param script  The script to translate the line into the script's context.
	 * @param lineNumber  The line number in resource's source.
	 * @return The line number in the script.
	 */
	public int workspaceSourceToVm(ScriptReference script, int lineNumber) {
		JSPLocationTranslation t = getTranslation( script );
		if ( t != null )
		{
			return t.sourceToVm( lineNumber );
		}
		// Scripts without a translation keep their line number.
		return lineNumber;
	}
	
	
	/**
	 * Translate a line in a VM script to a line in a source file.
	 * @param script  The script in the VM.
	 * @param lineNumber  The line number in the script.
	 * @return The line in the source file or -1 if no translation can be made. 
	 */
	public int vmToWorkspaceSource(ScriptReference script, int lineNumber) {
		JSPLocationTranslation t = getTranslation( script );
		if ( t != null )
		{
			return t.vmToSource( lineNumber );
		}
		return lineNumber;
	}
	
	private JSPLocationTranslation getTranslation( ScriptReference script )
	{
		// Only IScriptReference instances whose URI looks like JSP get a translation.
		if ( !isJSP( script )
				|| !( script instanceof IScriptReference ) )
			return null;

		IScriptReference iScript = (IScriptReference) script;
		JSPLocationTranslation t = map.get(iScript);
		if (t == null) {
			try 
			{
				Object[] files = JSScriptResolver.getWorkspaceFiles(iScript);
				IFile file = null;
				if (files != null) { // searching for the first IFile
					for (Object f : files) {
						if (f instanceof IFile) {
							file = (IFile) f;
							break;
						}
					}
				}
				if (file != null && isJSP(file)) {	
					t = new JSPLocationTranslation(iScript, file); //will be empty if can't translate					
				}
							
			} catch (Exception e) {		
				//log, will have empty translation
				JSDebugCore.getDefault().log(e);
			}
			// Failures are cached as an empty mapping, so the workspace lookup is not retried
			// until scriptChanged.
			if (t == null) //nothing available, create empty mapping
				t = new JSPLocationTranslation();
			map.put(iScript, t);
		}
		return t;
	}
	
	private boolean isJSP(IFile script) {
		String name = script.getName();
		// A null name is treated as JSP.
		if (name == null || name.endsWith(".jsp") || name.endsWith(".jspx")) {
			return true;
		}
		return false;
	}
	
	private boolean isJSP(ScriptReference script) {
		URI uri = script.sourceURI();
		String uriPath = uri.getPath();
		// A null path or a path ending in "/" is also treated as JSP.
		if (uriPath == null || uriPath.endsWith(".jsp") || uriPath.endsWith(".jspx") || uriPath.endsWith("/")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return true;
		}
		return false;
	}
}
