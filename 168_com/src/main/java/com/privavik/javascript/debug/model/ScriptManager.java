package com.privavik.javascript.debug.model;

import com.privavik.javascript.debug.JSDebugPlugin;
import com.privavik.javascript.debug.breakpoints.JSLineBreakpoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IMarkerDelta;
import org.mozilla.xpcom.Mozilla;
import org.mozilla.xpcom.jsdIScript;
import org.mozilla.xpcom.jsdIScriptHook;
import org.mozilla.xpcom.nsISupports;

/**
 * Keeps the scripts that the browser's debugger service has loaded, by their tag, for one debug
 * target. A script without a function name is the top-level script of its URL; a function script
 * is the child of the top-level script of the same URL. Each new script is offered the target's
 * breakpoints; a destroyed one has its breakpoints cleared.
 */
public class ScriptManager implements jsdIScriptHook {
	private final JSDebugTarget target;
	private final Map scripts = new HashMap();
	private final Map topLevelScripts = new HashMap();

	public ScriptManager(JSDebugTarget target) {
		this.target = target;
	}

	/** Starts listening to the debugger service for scripts being created and destroyed. */
	public void start() {
		target.getDebuggerService().setScriptHook(this);
	}

	/** Stops listening and forgets every script. */
	public void stop() {
		if (target.getDebuggerService() != null)
			target.getDebuggerService().setScriptHook(null);
		clearAllScripts();
	}

	/** Forgets every script, as when the page navigates away. */
	public synchronized void clearAllScripts() {
		scripts.clear();
		topLevelScripts.clear();
	}

	public void onScriptCreated(jsdIScript script) {
		JSScript jsScript;
		synchronized (this) {
			String url = script.getFileName();
			String functionName = script.getFunctionName();
			if (functionName == null || functionName.length() == 0) {
				JSTopLevelScript topLevel = new JSTopLevelScript(target, script);
				topLevelScripts.put(url, topLevel);
				jsScript = topLevel;
			} else {
				JSTopLevelScript parent = (JSTopLevelScript) topLevelScripts.get(url);
				jsScript = new JSScript(target, script, parent);
				if (parent != null)
					parent.addChild(jsScript);
			}
			scripts.put(Long.valueOf(script.getTag()), jsScript);
		}
		if (JSDebugPlugin.DEBUG_SCRIPT_LIFECYCLE)
			System.out.println("Script created: " + jsScript.getLabel()); //$NON-NLS-1$
		target.handleScriptCreated(jsScript);
	}

	public void onScriptDestroyed(jsdIScript script) {
		JSScript jsScript;
		synchronized (this) {
			jsScript = (JSScript) scripts.remove(Long.valueOf(script.getTag()));
			if (jsScript == null)
				return;
			if (jsScript.getParent() instanceof JSTopLevelScript)
				((JSTopLevelScript) jsScript.getParent()).removeChild(jsScript);
			else if (jsScript instanceof JSTopLevelScript && topLevelScripts.get(jsScript.getURL()) == jsScript)
				topLevelScripts.remove(jsScript.getURL());
		}
		if (JSDebugPlugin.DEBUG_SCRIPT_LIFECYCLE)
			System.out.println("Script destroyed: " + jsScript.getLabel()); //$NON-NLS-1$
		target.handleScriptDestroyed(jsScript);
	}

	/** The script that the given frame runs in, or null when it is not known. */
	public synchronized JSScript getScript(JSStackFrame frame) {
		return (JSScript) scripts.get(Long.valueOf(frame.getScriptTag()));
	}

	/** Installs the breakpoint in each known script it belongs to. */
	public void installBreakpoint(JSLineBreakpoint breakpoint) {
		for (Iterator i = getScripts().iterator(); i.hasNext();)
			target.installBreakpoint(breakpoint, (JSScript) i.next());
	}

	/** Clears the breakpoint from each known script it was installed in. */
	public void uninstallBreakpoint(JSLineBreakpoint breakpoint, IMarkerDelta delta) {
		for (Iterator i = getScripts().iterator(); i.hasNext();)
			target.uninstallBreakpoint(breakpoint, (JSScript) i.next(), delta);
	}

	private synchronized List getScripts() {
		return new ArrayList(scripts.values());
	}

	public nsISupports queryInterface(String iid) {
		return Mozilla.queryInterface(this, iid);
	}
}
