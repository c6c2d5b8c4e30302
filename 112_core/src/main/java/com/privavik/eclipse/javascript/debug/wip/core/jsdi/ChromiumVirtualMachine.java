/*
 * Adapts a Chromium SDK JavaScript VM connection to the JSDI virtual machine model, with each
 * subclass supplying its own debug event processor. The constructor builds the single thread
 * reference and the script manager, asks the subclass for an event processor, attaches the
 * connector with that processor, and then initializes the script manager. Events leave the
 * processor's queue through the event provider and enter the base dispatch loop. Before each
 * dispatch, state resets are passed to the script manager and script-load resume requests go back
 * to the processor. Only one thread is ever reported, and breakpoint updates are refused.
 */
package com.privavik.eclipse.javascript.debug.wip.core.jsdi;

import com.privavik.eclipse.javascript.debug.core.jsdi.AbstractJSVirtualMachine;
import com.privavik.eclipse.javascript.debug.core.jsdi.event.Event;
import com.privavik.eclipse.javascript.debug.core.jsdi.event.EventType;
import com.privavik.eclipse.javascript.debug.core.jsdi.event.IEventProvider;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.internal.ChromiumDebugEventProcessor;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.internal.ChromiumRequestProcessor;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.internal.ChromiumScriptManager;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.model.ChromiumThreadReference;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.model.IChromiumScriptReference;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.values.JSBooleanValue;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.values.JSNullValue;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.values.JSNumberValue;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.values.JSStringValue;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.values.JSUndefinedValue;

import java.util.Collections;
import java.util.List;

import org.chromium.debug.core.model.JavascriptVmEmbedder;
import org.chromium.sdk.JavascriptVm;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.wst.jsdt.debug.core.breakpoints.IJavaScriptBreakpoint;
import org.eclipse.wst.jsdt.debug.core.jsdi.BooleanValue;
import org.eclipse.wst.jsdt.debug.core.jsdi.NullValue;
import org.eclipse.wst.jsdt.debug.core.jsdi.NumberValue;
import org.eclipse.wst.jsdt.debug.core.jsdi.StringValue;
import org.eclipse.wst.jsdt.debug.core.jsdi.UndefinedValue;

public abstract class ChromiumVirtualMachine extends AbstractJSVirtualMachine {

	/**
	 * The embedder returned by attaching the connector; its getJavascriptVm gives the SDK VM used
	 * for version, detach and the subclass casts.
	 */
	protected final JavascriptVmEmbedder jsVm;

	/**
	 * The only thread reference; resume and suspend delegate to it.
	 */
	protected final ChromiumThreadReference thread;

	protected final ChromiumDebugEventProcessor eventProcessor;

	protected final ChromiumScriptManager scriptManager;
	
	private final boolean sourceMapsEnabled;

	public ChromiumVirtualMachine(ILaunch launch, IProcess process,
			JavascriptVmEmbedder.VmConnector con, boolean isRemote, boolean supportsDisconnect,
			boolean sourceMapsEnabled) throws CoreException {
		// The base receives !isRemote third and isRemote fifth, so a local launch and a remote
		// attach pass opposite values in those two slots.
		super(launch, process, !isRemote, supportsDisconnect, isRemote);
		this.sourceMapsEnabled = sourceMapsEnabled;
		
		// The thread and script manager are built before createDebugEventProcessor because
		// subclasses pass scriptManager into their processor; built later, it would still be null
		// there.
		this.thread = new ChromiumThreadReference(this);

		this.scriptManager = new ChromiumScriptManager(this);
		eventProcessor = createDebugEventProcessor();
		// The same processor object fills both listener arguments of attach.
		jsVm = con.attach(eventProcessor, eventProcessor);

		// Runs last, once jsVm is assigned and the event processor exists.
		this.scriptManager.initialize();
	}

	@Override
	public void beforeEventDispatch(Event event) {
		super.beforeEventDispatch(event);

		// Base handling has already run; only these two event types get extra work, and every
		// other type passes through unchanged.
		switch (event.getEventType()) {
		case STATE_RESET:
			this.scriptManager.stateReset();
			break;

		case RESUME_AFTER_SCRIPT_LOAD_SUSPEND:
			// Hands the event's location and data to the processor, which carries out the resume
			// this event type asks for.
			this.eventProcessor.resumeAfterScriptLoadRequest(
					event.getLocation(), event.getData());
			break;

		default:
			break;
		}
	}

	/**
	 * Called from this constructor before any subclass field is assigned, so implementations may
	 * use only state the base has set by then, such as scriptManager.
	 */
	protected abstract ChromiumDebugEventProcessor createDebugEventProcessor();

	public JavascriptVmEmbedder getJavascriptVmEmbedder() {
		return jsVm;
	}
	
	public JavascriptVm getJavascriptVm() {
		return jsVm.getJavascriptVm();
	}
	
	public boolean sourceMapsEnabled() {
		return sourceMapsEnabled;
	}
	
	public void sourceMapScriptLoaded(IChromiumScriptReference ref) {
		eventProcessor.sourceMapScriptLoaded(ref);
	}

	@Override
	protected IEventProvider createEventProvider() {
		// The provider reads eventProcessor at each call rather than capturing it, and passes the
		// timeout straight through.
		return new IEventProvider() {
			@Override
			public Event retrieveEvent(int timeout) throws InterruptedException {
				return eventProcessor.retrieveEvent(timeout);
			}
		};
	}
	
	@Override
	public ChromiumRequestProcessor getRequestProcessor() {
		// The cast throws ClassCastException if the subclass's createRequestProcessor returned
		// something other than a ChromiumRequestProcessor.
		return (ChromiumRequestProcessor)super.getRequestProcessor();
	}

	@Override
	public void resume() {
		thread.resume();
	}

	@Override
	public void suspend() {
		thread.suspend();
	}

	@Override
	public String name() {
		return jsVm.getTargetName();
	}

	@Override
	public String description() {
		return name();
	}

	@Override
	public String version() {
		return jsVm.getJavascriptVm().getVersion().toString();
	}

	@Override
	public List<ChromiumThreadReference> allThreads() {
		// Always the single thread created in the constructor, in an immutable list.
		return Collections.singletonList(thread);
	}

	@Override
	public List<IChromiumScriptReference> allScripts() {
		return scriptManager.getScripts();
	}

	public ChromiumScriptManager getScriptManager() {
		return scriptManager;
	}

	@Override
	public void dispose() {
		// Detaches the SDK VM first, then releases the event processor.
		jsVm.getJavascriptVm().detach();
		eventProcessor.dispose();
	}

	@Override
	public boolean canUpdateBreakpoints() {
		// Callers should check this first, since updateBreakpoint always throws.
		return false;
	}

	@Override
	public void updateBreakpoint(IJavaScriptBreakpoint breakpoint) {
		throw new UnsupportedOperationException();
	}

	@Override
	public UndefinedValue mirrorOfUndefined() {
		return new JSUndefinedValue(this);
	}
	
	@Override
	public NullValue mirrorOfNull() {
		return new JSNullValue(this);
	}
	
	@Override
	public BooleanValue mirrorOf(boolean bool) {
		return new JSBooleanValue(this, bool);
	}
	
	@Override
	public NumberValue mirrorOf(Number number) {
		return new JSNumberValue(this, number);
	}
	
	@Override
	public StringValue mirrorOf(String string) {
		return new JSStringValue(this, string);
	}

}
