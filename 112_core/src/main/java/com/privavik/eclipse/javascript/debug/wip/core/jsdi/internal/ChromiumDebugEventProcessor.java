package com.privavik.eclipse.javascript.debug.wip.core.jsdi.internal;

import com.privavik.eclipse.javascript.debug.core.jsdi.event.Event;
import com.privavik.eclipse.javascript.debug.core.jsdi.event.EventType;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.ChromiumVirtualMachine;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.model.ChromiumStackFrame;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.model.ChromiumThreadReference;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.model.IChromiumScriptReference;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.chromium.debug.core.model.JavascriptVmEmbedder;
import org.chromium.sdk.CallFrame;
import org.chromium.sdk.DebugContext;
import org.chromium.sdk.DebugEventListener;
import org.chromium.sdk.Script;
import org.eclipse.wst.jsdt.debug.core.jsdi.Location;

/**
 * Turns the events of a Chromium VM into debugger events, queued for retrieveEvent(). A suspension
 * at the first statement of a script that has just loaded (the VM is asked to break there) becomes
 * a RESUME_AFTER_SCRIPT_LOAD_SUSPEND event; when it is dispatched, the VM resumes unless
 * shouldResumeAfterScriptLoad says to stay.
 */
public abstract class ChromiumDebugEventProcessor implements DebugEventListener, JavascriptVmEmbedder.Listener {

	protected final ChromiumVirtualMachine machine;

	protected final ChromiumScriptManager scriptManager;

	private final LinkedBlockingQueue<Event> events = new LinkedBlockingQueue<Event>();

	private volatile Script lastLoadedScript;

	private volatile boolean disposed;

	public ChromiumDebugEventProcessor(ChromiumVirtualMachine machine, ChromiumScriptManager scriptManager) {
		this.machine = machine;
		this.scriptManager = scriptManager;
	}

	/**
	 * Waits up to timeout milliseconds; null when no event came.
	 */
	public Event retrieveEvent(int timeout) throws InterruptedException {
		return events.poll(timeout, TimeUnit.MILLISECONDS);
	}

	protected void queue(EventType type, Location location, Object data) {
		if (!disposed) {
			events.add(new Event(type, thread(), location, data));
		}
	}

	private ChromiumThreadReference thread() {
		List<ChromiumThreadReference> threads = machine.allThreads();
		return threads.isEmpty() ? null : threads.get(0);
	}

	public void scriptLoaded(Script newScript) {
		for (IChromiumScriptReference ref : scriptManager.addScript(newScript)) {
			queue(EventType.SCRIPT_LOAD, null, ref);
		}
		if (machine.getRequestProcessor() != null && machine.getRequestProcessor().isBreakOnFirstScriptStatement()) {
			lastLoadedScript = newScript;
		}
	}

	public void scriptCollected(Script script) {
		IChromiumScriptReference ref = scriptManager.removeScript(script);
		if (ref != null) {
			queue(EventType.SCRIPT_UNLOAD, null, ref);
		}
	}

	/**
	 * Announces a script reference that a source map brought in.
	 */
	public void sourceMapScriptLoaded(IChromiumScriptReference ref) {
		queue(EventType.SCRIPT_LOAD, null, ref);
	}

	public void suspended(DebugContext context) {
		ChromiumThreadReference thread = thread();
		thread.suspended(context);
		ChromiumStackFrame top = thread.frameCount() > 0 ? (ChromiumStackFrame) thread.frame(0) : null;
		Location location = top != null ? top.location() : null;
		Script loaded = lastLoadedScript;
		lastLoadedScript = null;
		if (!context.getBreakpointsHit().isEmpty()) {
			queue(EventType.BREAKPOINT, location, context.getBreakpointsHit());
		} else if (context.getState() == DebugContext.State.EXCEPTION) {
			queue(EventType.EXCEPTION, location, context);
		} else if (loaded != null && isIn(context, loaded)) {
			queue(EventType.RESUME_AFTER_SCRIPT_LOAD_SUSPEND, location, context);
		} else {
			queue(EventType.SUSPENDED, location, context);
		}
	}

	private static boolean isIn(DebugContext context, Script script) {
		List<? extends CallFrame> frames = context.getCallFrames();
		return !frames.isEmpty() && script.equals(frames.get(0).getScript());
	}

	/**
	 * Called while a RESUME_AFTER_SCRIPT_LOAD_SUSPEND event is dispatched: resumes the VM, or
	 * reports the suspension when the VM should stay there.
	 */
	public void resumeAfterScriptLoadRequest(Location location, Object data) {
		DebugContext context = (DebugContext) data;
		if (shouldResumeAfterScriptLoad(location, context)) {
			thread().resume();
		} else {
			queue(EventType.SUSPENDED, location, context);
		}
	}

	/**
	 * By default the VM stays only when it stopped on a breakpoint.
	 */
	protected boolean shouldResumeAfterScriptLoad(Location location, DebugContext context) {
		return context == null || context.getBreakpointsHit().isEmpty();
	}

	public void resumed() {
		thread().resumed();
		queue(EventType.RESUME, null, null);
	}

	public void disconnected() {
		queue(EventType.VM_DEATH, null, null);
	}

	public void closed() {
		queue(EventType.VM_DEATH, null, null);
	}

	public void reset() {
		queue(EventType.STATE_RESET, null, null);
	}

	public void dispose() {
		disposed = true;
		events.clear();
	}
}
