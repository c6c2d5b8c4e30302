package com.privavik.javascript.debug.model;

import com.privavik.javascript.debug.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IRegisterGroup;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IVariable;
import org.mozilla.xpcom.jsdIProperty;
import org.mozilla.xpcom.jsdIScript;
import org.mozilla.xpcom.jsdIStackFrame;

/**
 * One frame of the suspended JavaScript thread. Its line, function, script and variables are read
 * from the debugger's frame while the thread is suspended (JSThread.setFrames builds the frames
 * then); the variables are "this" followed by the properties of the frame's scope.
 */
public class JSStackFrame extends JSDebugElement implements IStackFrame {
	private final jsdIStackFrame frame;
	private final JSThread thread;
	private final int lineNumber;
	private final String functionName;
	private final String url;
	private final long scriptTag;
	private IVariable[] variables;

	public JSStackFrame(JSDebugTarget target, jsdIStackFrame frame, JSThread thread) {
		super(target);
		this.frame = frame;
		this.thread = thread;
		this.lineNumber = (int) frame.getLine();
		this.functionName = frame.getFunctionName();
		jsdIScript script = frame.getScript();
		this.url = script == null ? null : script.getFileName();
		this.scriptTag = script == null ? -1 : script.getTag();
	}

	/** The tag of the script this frame runs in, by which the script manager knows the script. */
	public long getScriptTag() {
		return scriptTag;
	}

	/** The URL of the script this frame runs in. */
	public String getURL() {
		return url;
	}

	public IThread getThread() {
		return thread;
	}

	public IVariable[] getVariables() throws DebugException {
		if (variables == null) {
			syncCommunicate(new Runnable() {
				public void run() {
					List result = new ArrayList();
					result.add(new JSThisVariable(getJSDebugTarget(), frame.getThisValue()));
					for (Iterator i = getProperties(frame.getScope()).iterator(); i.hasNext();)
						result.add(new JSVariable(getJSDebugTarget(), (jsdIProperty) i.next()));
					variables = (IVariable[]) result.toArray(new IVariable[result.size()]);
				}
			});
		}
		return variables == null ? new IVariable[0] : variables;
	}

	public boolean hasVariables() throws DebugException {
		return true;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public int getCharStart() throws DebugException {
		return -1;
	}

	public int getCharEnd() throws DebugException {
		return -1;
	}

	/** "function (url)" with the frame's function name, or the anonymous-function label. */
	public String getName() throws DebugException {
		if (functionName == null || functionName.length() == 0)
			return MessageFormat.format(Messages.JSStackFrame_anonymousFunction_label, new Object[] { String.valueOf(url) });
		return MessageFormat.format(Messages.JSStackFrame_function_label, new Object[] { functionName, String.valueOf(url) });
	}

	public IRegisterGroup[] getRegisterGroups() throws DebugException {
		return new IRegisterGroup[0];
	}

	public boolean hasRegisterGroups() throws DebugException {
		return false;
	}

	public boolean canStepInto() {
		return thread.canStepInto();
	}

	public boolean canStepOver() {
		return thread.canStepOver();
	}

	public boolean canStepReturn() {
		return thread.canStepReturn();
	}

	public boolean isStepping() {
		return thread.isStepping();
	}

	public void stepInto() throws DebugException {
		thread.stepInto();
	}

	public void stepOver() throws DebugException {
		thread.stepOver();
	}

	public void stepReturn() throws DebugException {
		thread.stepReturn();
	}

	public boolean canResume() {
		return thread.canResume();
	}

	public boolean canSuspend() {
		return thread.canSuspend();
	}

	public boolean isSuspended() {
		return thread.isSuspended();
	}

	public void resume() throws DebugException {
		thread.resume();
	}

	public void suspend() throws DebugException {
		thread.suspend();
	}

	public boolean canTerminate() {
		return thread.canTerminate();
	}

	public boolean isTerminated() {
		return thread.isTerminated();
	}

	public void terminate() throws DebugException {
		thread.terminate();
	}
}
