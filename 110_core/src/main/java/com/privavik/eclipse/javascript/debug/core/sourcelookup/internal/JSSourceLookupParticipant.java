/*
 * Maps debugger objects to source names and adds a fallback when the normal lookup finds nothing:
 * a file that DebugTargetSourceManager loads from the debug target. Names taken from stack frames
 * and scripts are URL-decoded as UTF-8 so that escaped characters match workspace paths. If
 * decoding fails, the error is logged and the raw text is used.
 */
package com.privavik.eclipse.javascript.debug.core.sourcelookup.internal;

import com.privavik.eclipse.javascript.debug.core.JSDebugCore;
import com.privavik.eclipse.javascript.debug.core.sourcelookup.DebugTargetSourceManager;

import java.net.URLDecoder;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupParticipant;
import org.eclipse.wst.jsdt.debug.core.model.IJavaScriptStackFrame;
import org.eclipse.wst.jsdt.debug.core.model.IScript;

public class JSSourceLookupParticipant extends AbstractSourceLookupParticipant 
{
	public Object[] findSourceElements(Object object) throws CoreException 
	{
		Object[] result = super.findSourceElements(object);
		
		// Only an empty result from the containers triggers the fallback; if that also returns
		// null, the empty array is returned unchanged.
		if (result.length == 0)
		{
			IFile f = DebugTargetSourceManager.getInstance().loadDebugTargetScriptSource(object);
			if (f != null) result = new Object[]{ f };
		}
		
		return result;
	}
	
	public String getSourceName(Object object) throws CoreException 
	{
		if (object instanceof IJavaScriptStackFrame) 
		{
			String path = ((IJavaScriptStackFrame)object).getSourcePath();
			if (path != null) {
			    try {
			        // For example, a path such as app%20main.js becomes app main.js; a malformed
			        // escape throws, and the undecoded path is returned after logging.
			        return URLDecoder.decode(path, "UTF-8");
			    } catch (Exception e) {
			        JSDebugCore.getDefault().log(e);
			        return path;
			    }
			} else {
			    return null;
			}
		} 

		if (object instanceof IScript)
		{
		    try {
		        return URLDecoder.decode(((IScript)object).sourceURI().toString(), "UTF-8");
		    } catch (Exception e) {
		        JSDebugCore.getDefault().log(e);
		        return ((IScript)object).sourceURI().toString();
		    }
		}
		
		// A String passes through unchanged as its own name; any other object type gets null,
		// meaning no name.
		if (object instanceof String) return (String)object;
		
		return null;
	}
}
