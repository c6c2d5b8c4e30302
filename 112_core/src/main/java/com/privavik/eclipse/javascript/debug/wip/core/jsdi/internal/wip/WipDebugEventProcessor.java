/*
 * Routes browser console events from the Chromium SDK into the IDE's virtual console, and decides
 * when to resume after a script loads. The constructor finds the console through the machine's
 * IProcess adapter and registers this object as its writer. After that, consoleMessageAdded and
 * consoleMessagesCleared forward to the console; when no console was found, each of these calls
 * does nothing. Stack-trace frames are rewritten through the machine's script manager, so each
 * frame shows a workspace or source-mapped URI and position instead of the raw VM one.
 */
package com.privavik.eclipse.javascript.debug.wip.core.jsdi.internal.wip;

import com.privavik.eclipse.core.console.IVirtualConsole;
import com.privavik.eclipse.core.console.IVirtualConsoleWriter;
import com.privavik.eclipse.javascript.debug.core.breakpoints.ILocationTranslator;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.ChromiumVirtualMachine;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.internal.ChromiumDebugEventProcessor;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.internal.ChromiumScriptManager;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.model.ChromiumLocation;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.model.IChromiumScriptReference;

import java.util.List;

import org.chromium.sdk.DebugContext;
import org.chromium.sdk.wip.events.ConsoleEventsListener;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.wst.jsdt.debug.core.jsdi.Location;
import org.eclipse.wst.jsdt.debug.core.jsdi.ScriptReference;

/**
 * Implements a debug event processor for Chromium.
 */
public class WipDebugEventProcessor extends ChromiumDebugEventProcessor implements ConsoleEventsListener, IVirtualConsoleWriter {

	/**
	 * Stays null when the machine has no IProcess adapter or the process has no IVirtualConsole,
	 * so each use checks for null first.
	 */
	private IVirtualConsole console;

	public WipDebugEventProcessor(ChromiumVirtualMachine machine,
			ChromiumScriptManager scriptManager) {
		super(machine, scriptManager);
		
		IProcess process = (IProcess) machine.getAdapter(IProcess.class);
		if (process != null) {
			this.console = process.getAdapter(IVirtualConsole.class);
			if (console != null) {
				this.console.contentAppended("<connected to browser tab console>\n", 1);
				console.registerWriter(this);
			}
		}
	}

	@Override
	protected boolean shouldResumeAfterScriptLoad(Location location, DebugContext context) {
		if (!((IChromiumScriptReference)location.scriptReference()).isScriptFile() && !super.shouldResumeAfterScriptLoad(location, context))
			return false;
		return true;
	}
	
	@Override
	public void consoleMessageAdded(String message, int severity,
			List<StackTraceElement> stackTrace) {
		if (console != null) {
			// Messages that have a stack trace and a severity of 4 or higher get one "at" line per
			// frame. All other messages only get a trailing newline added when it is missing, so
			// consecutive messages never share a line.
			if (stackTrace != null && severity >= 4) {
				// if this console message has details of the stacktrace
				// show it in the stacktrace format
				message = formatStackTrace(message, stackTrace);
			} else if (!message.endsWith("\n")){
				message = message + "\n";
			}
			console.contentAppended(message, severity);
		}
	}
	
	private String formatStackTrace(String message, List<StackTraceElement> stackTrace) {
		StringBuilder res = new StringBuilder();
		res.append(message);
		res.append('\n');
		for (StackTraceElement el : stackTrace) {
			res.append("    at ");
			if (el.functionName() != null && !el.functionName().isEmpty())
				res.append(el.functionName());
			else
				res.append("<anonymous function>");
			// Frame positions start as the raw VM values and are replaced below when the frame's
			// script belongs to the debugged VM.
			long lineNumber = el.lineNumber();
			long columnNumber = el.columnNumber();
			res.append(" (");
			if (el.script() != null) {
				//it is a script from the debugged vm
				ScriptReference ref = machine.getScriptManager().getScriptReference(el.script());
				if (ref instanceof IChromiumScriptReference) {
					IChromiumScriptReference csRef = (IChromiumScriptReference)ref;
					Location loc = csRef.getSourceLocation((int)lineNumber, (int)columnNumber, null);
					ref = loc.scriptReference();
					lineNumber = loc.lineNumber();
					// Only a ChromiumLocation carries a column; for other Location types the VM
					// column is kept.
					if (loc instanceof ChromiumLocation) {
						columnNumber = ((ChromiumLocation)loc).columnNumber();
					}
				} else {
					// For references that are not Chromium references, only the line is
					// translated; the column stays as the VM reported it.
					ILocationTranslator translator = machine.getLocationTranslator();
					if (translator != null) {
						lineNumber = translator.vmToWorkspaceSource(ref, (int)lineNumber);
					}
				}
				res.append(ref.sourceURI().toString());
			} else {
				// Frames without a VM script are printed by their URL with untranslated positions.
				res.append(el.url());
			}
			res.append(':');
			res.append(lineNumber);
			res.append(':');
			res.append(columnNumber);
			res.append(")\n");
		}
		return res.toString();
	}

	@Override
	public void consoleMessagesCleared() {
		if (console != null)
			console.contentCleared();
	}

	public void write(String text) {
		// text written to the console is not forwarded to the browser
	}
}
