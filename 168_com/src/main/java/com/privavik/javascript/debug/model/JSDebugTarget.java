/*
 * Connects an embedded Mozilla browser's JavaScript debugger service to the Eclipse debug model as
 * a single debug target with exactly one thread. Eclipse breakpoint, preference and browser
 * location events arrive through listeners and are passed to the ScriptManager and to the debugger
 * service's hooks, mostly inside Runnables handed to syncCommunicate. Suspend, resume and step
 * requests work by setting the shared JSDebugTargetState under stateLock and then arming or
 * clearing the interrupt hook or leaving the ExecutionHook's nested event loop. The constructor
 * must finish before other calls, and terminate unregisters everything and nulls the service,
 * hook, browser and thread fields, so later calls see a terminated target.
 */
package com.privavik.javascript.debug.model;

import com.privavik.javascript.debug.JSDebugPlugin;
import com.privavik.javascript.debug.Messages;
import com.privavik.javascript.debug.breakpoints.JSLineBreakpoint;

import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IEclipsePreferences.IPreferenceChangeListener;
import org.eclipse.core.runtime.preferences.IEclipsePreferences.PreferenceChangeEvent;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.IBreakpointManagerListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStep;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.MozillaBrowser;
import org.mozilla.xpcom.Mozilla;
import org.mozilla.xpcom.jsdIDebuggerService;
import org.mozilla.xpcom.nsIChannel;
import org.mozilla.xpcom.nsIComponentManager;
import org.mozilla.xpcom.nsIIOService;
import org.mozilla.xpcom.nsIInputStream;
import org.mozilla.xpcom.nsIObserver;
import org.mozilla.xpcom.nsIPrefBranch;
import org.mozilla.xpcom.nsIScriptableInputStream;
import org.mozilla.xpcom.nsIWebBrowser;

/**
 * Acts as its own breakpoint listener and breakpoint-manager listener, so breakpoint additions,
 * changes, removals and global enablement changes all come through methods of this class.
 */
public class JSDebugTarget extends JSDebugElement implements IDebugTarget,
		IStep, IBreakpointManagerListener {

	private nsIWebBrowser browser;
	private jsdIDebuggerService debuggerService;
	private ILaunch launch;
	private String name;
	private JSThread thread;
	/**
	 * Written only under stateLock through setState, but getState reads it without that lock.
	 */
	private JSDebugTargetState state;
	/**
	 * Time in milliseconds recorded by every doResume call and returned by getResumeStart.
	 */
	private long start;
	/**
	 * Goes up only when JSLineBreakpoint.install reports success and down only when uninstall
	 * does, so it counts successful operations rather than distinct breakpoints.
	 */
	private int installedBreakpointsCount;
	private MozillaBrowser debugBrowser;
	protected ExecutionHook executionHook;
	private Object stateLock;
	/**
	 * Stays false while the constructor runs and becomes true only after the creation event has
	 * been fired.
	 */
	public boolean initialized;
	private ScriptManager scriptManager;

	private IPreferenceChangeListener preferenceChangeListener;
	private LocationListener locationListener;

	/**
	 * The order matters: getDebuggerService fills the debuggerService field before
	 * installExecutionHookIfEnabled reads it, and executionHook must be created before those
	 * calls, or each enabled preference would install a null hook.
	 */
	public JSDebugTarget(ILaunch launch, MozillaBrowser browser) {
		super(null);
		JSDebugPlugin.getDefault().setCurrentJavaScriptLaunch(launch);
		initialized = false;
		stateLock = new Object();
		debugBrowser = browser;
		this.launch = launch;
		this.browser = debugBrowser.getWebBrowser();
		installedBreakpointsCount = 0;
		// The target starts in RESUMED because the page is already running when debugging begins.
		setState(JSDebugTargetState.RESUMED);
		thread = new JSThread(this);
		scriptManager = new ScriptManager(this);
		DebugPlugin.getDefault().getBreakpointManager().addBreakpointListener(
				this);
		DebugPlugin.getDefault().getBreakpointManager()
				.addBreakpointManagerListener(this);
		
		IEclipsePreferences preferences = JSDebugPlugin.getPreferences();
		preferences.addPreferenceChangeListener(getPreferenceChangeListener());

		debugBrowser.addLocationListener(getLocationListener());

		// The local variable hides the field, but getDebuggerService has already stored the same
		// service in the field, which later methods rely on.
		jsdIDebuggerService debuggerService = getDebuggerService();

		nsIObserver observer = (nsIObserver) Mozilla.getInstance()
				.getComponentManager().createInstance(
						"2fd6b7f6-eb8c-4f32-ad26-113f2c02d0fe",
						null,
						"{db242e01-e4d9-11d2-9dde-000064657374}");

		// Creates an observer component through the component manager and calls observe with a
		// null subject and empty topic and data strings.
		observer.observe(null, "", ""); //$NON-NLS-1$ //$NON-NLS-2$
		scriptManager.start();
		disableJava();
		debuggerService.setFlags(1L);
		executionHook = new ExecutionHook(this);
		debuggerService.setBreakpointHook(executionHook);
		// Each of the three break preferences is applied once here, and after that the preference
		// listener reapplies a key whenever it changes.
		this.installExecutionHookIfEnabled("breakOnDebuggerKeyword"); //$NON-NLS-1$
		this.installExecutionHookIfEnabled("breakOnError"); //$NON-NLS-1$
		this.installExecutionHookIfEnabled("breakOnException"); //$NON-NLS-1$


		fireCreationEvent();
		initialized = true;

	}

	/**
	 * Built lazily and cached, so terminate can remove the very instance that was added in the
	 * constructor.
	 */
	private LocationListener getLocationListener() {
		if (locationListener == null) {
			locationListener = new LocationListener() {

				public void changing(LocationEvent event) {
					// Clears all known scripts as soon as navigation begins, so scripts from the
					// old page are gone before the new page loads.
					scriptManager.clearAllScripts();
				}

				public void changed(LocationEvent event) {
				}
			};
		}
		return locationListener;
	}

	/**
	 * Cached like the location listener, so removePreferenceChangeListener in terminate receives
	 * the same object that was registered.
	 */
	private IPreferenceChangeListener getPreferenceChangeListener() {
		if (preferenceChangeListener == null) {
			preferenceChangeListener = new IPreferenceChangeListener() {

				public void preferenceChange(PreferenceChangeEvent event) {
					installExecutionHookIfEnabled(event.getKey());
				}
			};
		}
		return preferenceChangeListener;
	}

	/**
	 * Maps a preference key to one debugger-service hook: breakOnDebuggerKeyword to the debugger
	 * hook, breakOnError to the debug hook and breakOnException to the throw hook. If the
	 * preference is false or missing, null is passed and that hook is cleared, and any other key
	 * changes nothing. For example, turning breakOnException off calls setThrowHook(null).
	 */
	protected void installExecutionHookIfEnabled(String key) {

		IEclipsePreferences preferences = JSDebugPlugin.getPreferences();

		
		boolean set = preferences.getBoolean(key, false);
		
		ExecutionHook hook = null;
		if (set) {
			hook = executionHook;
		}
		if (key.equals("breakOnDebuggerKeyword")) { //$NON-NLS-1$
			debuggerService.setDebuggerHook(hook);
		} else if (key.equals("breakOnError")) { //$NON-NLS-1$
			debuggerService.setDebugHook(hook);
		} else if (key.equals("breakOnException")) { //$NON-NLS-1$
			debuggerService.setThrowHook(hook);
		}
	}

	public boolean isInitialized() {
		return initialized;
	}

	public long getResumeStart() {
		return start;
	}

	// @see org.eclipse.debug.core.model.IDebugElement#getDebugTarget()
	public IDebugTarget getDebugTarget() {
		return this;
	}

	// @see org.eclipse.debug.core.model.IDebugTarget#getProcess()
	public IProcess getProcess() {
		return null;
	}

	// @see org.eclipse.debug.core.model.IDebugElement#getLaunch()
	public ILaunch getLaunch() {
		return launch;
	}

	// @see org.eclipse.debug.core.model.IDebugTarget#getThreads()
	public IThread[] getThreads() throws DebugException {
		// thread is set to null by terminate, so afterwards this returns an empty array rather
		// than an array holding null.
		if (thread == null) {
			return new IThread[0];
		}
		return new IThread[] { thread };
	}

	// @see org.eclipse.debug.core.model.IDebugTarget#hasThreads()
	public boolean hasThreads() throws DebugException {
		if (thread != null) {
			return true;
		}
		return false;
	}

	// @see org.eclipse.debug.core.model.IDebugTarget#getName()
	public String getName() throws DebugException {
		// Computed once and cached: it starts as the localized title, is replaced by the launch
		// configuration's "url" attribute when that attribute exists, and keeps the title if
		// reading the attribute fails.
		if (name == null) {
			name = Messages.JSDebugTarget_javaScriptDebugger_title;
			ILaunchConfiguration launchConfiguration = getLaunch()
					.getLaunchConfiguration();
			try {
				name = launchConfiguration.getAttribute("url", name); //$NON-NLS-1$
			} catch (CoreException e) {
				JSDebugPlugin.log("Could not read URL attribute of launch configuration.", e); //$NON-NLS-1$
			}
		}
		return name;
	}

	// @see org.eclipse.debug.core.model.IDebugTarget#supportsBreakpoint(org.eclipse.debug.core.model.IBreakpoint)
	public boolean supportsBreakpoint(IBreakpoint breakpoint) {
		return breakpoint instanceof JSLineBreakpoint;
	}

	// @see org.eclipse.debug.core.model.ITerminate#canTerminate()
	public boolean canTerminate() {
		return getState().canTerminate();
	}

	// @see org.eclipse.debug.core.model.ITerminate#isTerminated()
	public boolean isTerminated() {
		if (getState() == JSDebugTargetState.TERMINATED) {
			return true;
		}
		return false;
	}

	// @see org.eclipse.debug.core.model.ITerminate#terminate()
	public void terminate() throws DebugException {
		// Returns quietly when the state forbids termination, so calling terminate twice does
		// nothing the second time.
		if (!this.canTerminate()) {
			return;
		}
		JSDebugPlugin.getDefault().setCurrentJavaScriptLaunch(null);
		syncCommunicate(new Runnable() {

			public void run() {
				scriptManager.stop();
				// Each doResume call leaves one nested event loop level, so the loop runs until
				// the depth reaches zero, for example three calls when the target is paused three
				// levels deep.
				while (getNestedEventLoopDepth() > 0) {
					doResume();
				}

				IEclipsePreferences preferences = JSDebugPlugin.getPreferences();
				preferences
						.removePreferenceChangeListener(getPreferenceChangeListener());
				preferenceChangeListener = null;

				if (browser != null) {
					
					browser = null;
				}

				// Every hook is cleared before off() is called, and the finally block nulls the
				// service and executionHook even if a setter throws, so getNestedEventLoopDepth
				// returns 0 afterwards.
				if (debuggerService != null) {
					try {
						debuggerService.setInterruptHook(null);
						debuggerService.setBreakpointHook(null);
						debuggerService.setScriptHook(null);
						debuggerService.setDebuggerHook(null);
						debuggerService.setDebugHook(null);
						debuggerService.setThrowHook(null);
						debuggerService.off();
					} finally {
						debuggerService = null;
						executionHook = null;
					}
				}

				DebugPlugin.getDefault().getBreakpointManager()
						.removeBreakpointListener(JSDebugTarget.this);
				DebugPlugin.getDefault().getBreakpointManager()
						.removeBreakpointManagerListener(JSDebugTarget.this);

				// The location listener is removed only while the browser widget still exists,
				// because removing a listener from a disposed widget is not attempted.
				if (debugBrowser != null && !debugBrowser.isDisposed()) {
					debugBrowser.removeLocationListener(locationListener);
					locationListener = null;
				}

				if (debugBrowser != null) {
					debugBrowser = null;
				}

				// Done before the state becomes TERMINATED so that no breakpoint keeps an
				// installed count from this session.
				resetBreakpointCounts();
				thread = null;
				setState(JSDebugTargetState.TERMINATED);
				fireTerminateEvent();
			}
		});
	}

	protected int getNestedEventLoopDepth() {
		if (executionHook == null) { // we may have terminated last target, and
						// stopped the Mozilla debug service
			return 0;
		}
		return executionHook.getNestedEventLoopDepth();
	}

	/**
	 * Brings every JS breakpoint's installed count back to zero by adding its negation, for
	 * example a count of 3 is changed by -3.
	 */
	private void resetBreakpointCounts() {
		IBreakpoint[] bps = getAllJSBreakpoints();
		for (int i = 0; i < bps.length; i++) {
			JSLineBreakpoint bp = (JSLineBreakpoint) bps[i];
			if (bp.getInstalledCount() > 0) {
				bp.modifyInstalledCount(-1 * bp.getInstalledCount());
			}
		}
	}

	/**
	 * Returns without doing anything while the breakpoint manager is globally disabled, and
	 * otherwise lets the ScriptManager decide which loaded scripts receive the breakpoint.
	 */
	protected void installBreakpoint(final JSLineBreakpoint breakpoint) {

		if (!DebugPlugin.getDefault().getBreakpointManager().isEnabled()) {
			return;
		}

		syncCommunicate(new Runnable() {

			public void run() {
				scriptManager.installBreakpoint(breakpoint);
			}

		});

	}

	/**
	 * Unlike installBreakpoint, this does not check global enablement, so breakpoints are still
	 * removed after the manager has been disabled.
	 */
	protected void uninstallBreakpoint(final JSLineBreakpoint breakpoint,
			final IMarkerDelta delta) {
		syncCommunicate(new Runnable() {

			public void run() {
				scriptManager.uninstallBreakpoint(breakpoint, delta);
			}

		});
	}

	// @see org.eclipse.debug.core.model.ISuspendResume#canResume()

	public boolean canResume() {
		return getState().canResume();
	}

	// @see org.eclipse.debug.core.model.ISuspendResume#canSuspend()

	public boolean canSuspend() {
		return getState().canSuspend();
	}

	public boolean isSuspended() {
		return getState().isSuspended();
	}

	/**
	 * Looks up the Mozilla debugger service by contract ID only on the first call, and again after
	 * terminate has nulled the field.
	 */
	public jsdIDebuggerService getDebuggerService() {
		if (debuggerService == null) {
		debuggerService =  (jsdIDebuggerService) getServiceManager()
				.getServiceByContractID(
						"@mozilla.org/js/jsd/debugger-service;1",
						"{9dd9006a-4e5e-4a80-ac3d-007fb7335ca4}");
		}
		return debuggerService;
	}

	// @see org.eclipse.debug.core.model.ISuspendResume#resume()

	public void resume() throws DebugException {
		if (!canResume()) {
			return;
		}
		syncCommunicate(new Runnable() {

			public void run() {
				// Holding stateLock keeps the RESUMING, RESUMED sequence from interleaving with a
				// step request. The interrupt hook is cleared first so a suspend that was
				// requested but has not yet taken effect cannot stop the resumed script.
				synchronized (stateLock) {
					setState(JSDebugTargetState.RESUMING);
					fireChangeEvent(DebugEvent.STATE);
					debuggerService.setInterruptHook(null);
					doResume();
					setState(JSDebugTargetState.RESUMED);
					fireResumeEvent(DebugEvent.CLIENT_REQUEST);
					getThread().fireResumeEvent(DebugEvent.CLIENT_REQUEST);

				}
			}

		});

	}

	/**
	 * Shared by resume, the step methods and terminate. It records the resume time, drops the
	 * thread's breakpoint data from the last stop and leaves exactly one nested event loop level,
	 * but only when the target is paused inside one.
	 */
	private void doResume() {
		if (JSDebugPlugin.DEBUG_THREADS) {
			JSDebugPlugin.printThreadDebugMessage(this, "doResume()"); //$NON-NLS-1$
		}

		start = System.currentTimeMillis();
		if (thread != null) {
			thread.clearBreakpointData();
		}

		if (getNestedEventLoopDepth() > 0) {
			if (executionHook != null) {
				executionHook.exitNestedEventLoop(debuggerService);
			}
		}
	}

	// @see org.eclipse.debug.core.model.ISuspendResume#suspend()

	public void suspend() throws DebugException {
		if (!canSuspend()) {
			return;
		}
		syncCommunicate(new Runnable() {

			// This only marks the target as SUSPENDING and arms the interrupt hook with
			// executionHook; the suspended state is not set here.
			public void run() {
				setState(JSDebugTargetState.SUSPENDING);
				fireChangeEvent(DebugEvent.STATE);
				debuggerService.setInterruptHook(executionHook);
			}
		});
	}

	// @see org.eclipse.debug.core.model.IDisconnect#canDisconnect()

	public boolean canDisconnect() {
		return false;
	}

	// @see org.eclipse.debug.core.model.IDisconnect#disconnect()

	public void disconnect() throws DebugException {
	}

	// @see org.eclipse.debug.core.model.IDisconnect#isDisconnected()

	public boolean isDisconnected() {
		return false;
	}

	// @see org.eclipse.debug.core.model.IMemoryBlockRetrieval#supportsStorageRetrieval()

	public boolean supportsStorageRetrieval() {
		return false;
	}

	// @see org.eclipse.debug.core.model.IMemoryBlockRetrieval#getMemoryBlock(long,
	// long)

	public IMemoryBlock getMemoryBlock(long startAddress, long length)
			throws DebugException {
		return null;
	}

	/**
	 * Only JSLineBreakpoint instances are handled; other breakpoint types are ignored, which
	 * matches supportsBreakpoint.
	 */
	public void breakpointAdded(IBreakpoint breakpoint) {
		if (breakpoint instanceof JSLineBreakpoint) {
			installBreakpoint((JSLineBreakpoint) breakpoint);
		}
	}

	/**
	 * Acts only when a delta is given and the ENABLED attribute has flipped: old false and new
	 * true installs the breakpoint, old true and new false uninstalls it, and any other attribute
	 * change is ignored.
	 */
	public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
		if (breakpoint instanceof JSLineBreakpoint) {
			IMarker marker = breakpoint.getMarker();
			boolean enabled = marker.getAttribute(IBreakpoint.ENABLED, false);
			
			if (delta != null) {
				boolean oldEnabled = delta.getAttribute(IBreakpoint.ENABLED, false);
				if (enabled != oldEnabled) {
					if (enabled) {
						installBreakpoint((JSLineBreakpoint) breakpoint);
					} else {
						uninstallBreakpoint((JSLineBreakpoint) breakpoint, delta);
					}
				}
			}
		}
	}

	public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
		if (breakpoint instanceof JSLineBreakpoint) {
			uninstallBreakpoint((JSLineBreakpoint) breakpoint, delta);
		}
	}

	/**
	 * Sets the "security.enable_java" preference of the Mozilla preference service to 0.
	 */
	private void disableJava() {
		nsIPrefBranch preferenceBranch = (nsIPrefBranch) getServiceManager()
				.getServiceByContractID("@mozilla.org/preferences-service;1",
						"{56c35506-f14b-11d3-99d3-ddbfac2ccf65}");
		preferenceBranch.setBoolPref("security.enable_java", 0);
	}

	public nsIWebBrowser getWebBrowser() {
		return browser;
	}

	public JSThread getThread() {
		return thread;
	}

	public boolean canStepInto() {
		return getState().canStepInto();
	}

	public boolean canStepOver() {
		return getState().canStepOver();
	}

	public boolean canStepReturn() {
		return getState().canStepReturn();
	}

	public boolean isStepping() {
		return getState().isStepping();
	}

	public void stepInto() throws DebugException {
		if (!canStepInto())
			return;
		// The Runnable cannot throw a checked exception, so a failure from initializeStep is
		// stored in this one-element array and rethrown here once syncCommunicate returns.
		final DebugException[] exception = new DebugException[1];
		syncCommunicate(new Runnable() {

			public void run() {
				synchronized (stateLock) {
					try {
						executionHook.initializeStep();
					} catch (DebugException e) {
						exception[0] = e;
						return;
					}
					// The step state is set and the interrupt hook armed before doResume, so
					// execution is already set to be interrupted for the step when the nested loop
					// exits.
					setState(JSDebugTargetState.STEPPING_INTO);
					debuggerService.setInterruptHook(executionHook);
					doResume();
					fireResumeEvent(DebugEvent.STEP_INTO);
					getThread().fireResumeEvent(DebugEvent.STEP_INTO);
				}
			}

		});
		if (exception[0] != null) {
			throw exception[0];
		}

	}

	public void stepOver() throws DebugException {
		if (!canStepInto())
			return;
		// Same pattern as stepInto, differing only in the STEPPING_OVER state and the STEP_OVER
		// event detail.
		final DebugException[] exception = new DebugException[1];
		syncCommunicate(new Runnable() {

			public void run() {
				synchronized (stateLock) {
					try {
						executionHook.initializeStep();
					} catch (DebugException e) {
						exception[0] = e;
						return;
					}
					setState(JSDebugTargetState.STEPPING_OVER);
					debuggerService.setInterruptHook(executionHook);
					doResume();
					fireResumeEvent(DebugEvent.STEP_OVER);
					getThread().fireResumeEvent(DebugEvent.STEP_OVER);
				}
			}

		});
		if (exception[0] != null) {
			throw exception[0];
		}
	}

	public void stepReturn() throws DebugException {
		if (!canStepInto())
			return;
		// Same pattern as stepInto, differing only in the STEPPING_RETURN state and the
		// STEP_RETURN event detail.
		final DebugException[] exception = new DebugException[1];
		syncCommunicate(new Runnable() {

			public void run() {
				synchronized (stateLock) {
					try {
						executionHook.initializeStep();
					} catch (DebugException e) {
						exception[0] = e;
						return;
					}
					setState(JSDebugTargetState.STEPPING_RETURN);
					debuggerService.setInterruptHook(executionHook);
					doResume();
					fireResumeEvent(DebugEvent.STEP_RETURN);
					getThread().fireResumeEvent(DebugEvent.STEP_RETURN);
				}
			}

		});
		if (exception[0] != null) {
			throw exception[0];
		}
	}

	public void setState(JSDebugTargetState state) {
		synchronized (stateLock) {
			this.state = state;
		}
	}

	public JSDebugTargetState getState() {
		return state;
	}

	/**
	 * Returns only the breakpoints registered under the "com.privavik.javascript.debug" model
	 * identifier, and later casts to JSLineBreakpoint assume that every one of them has that type.
	 */
	private IBreakpoint[] getAllJSBreakpoints() {
		IBreakpointManager breakpointManager = DebugPlugin.getDefault()
				.getBreakpointManager();
		return breakpointManager
				.getBreakpoints("com.privavik.javascript.debug"); //$NON-NLS-1$
	}

	/**
	 * Called when a new script is loaded, and tries every JS breakpoint against it; the
	 * per-breakpoint checks in installBreakpoint skip disabled ones.
	 */
	public void handleScriptCreated(JSScript script) {
		IBreakpoint[] breakpoints = getAllJSBreakpoints();
		for (int i = 0; i < breakpoints.length; i++) {
			JSLineBreakpoint breakpoint = (JSLineBreakpoint) breakpoints[i];
			this.installBreakpoint(breakpoint, script);
		}
	}

	public void installBreakpoint(final JSLineBreakpoint breakpoint, JSScript script) {
		if (JSDebugPlugin.DEBUG_BREAKPOINTS) {
			try {
				System.out.println(MessageFormat.format(
						"Installing breakpoint in {0} on line {1}", new Object[] {breakpoint.getURL(),
								new Integer(breakpoint.getLineNumber()) }));
			} catch (CoreException e) {
			}
		}

		// A breakpoint is installed only when both the manager and the breakpoint are enabled. If
		// reading the breakpoint's enablement fails, the error is logged and installation goes
		// ahead.
		if (!DebugPlugin.getDefault().getBreakpointManager().isEnabled()) {
			return;
		}

		try {
			if (!breakpoint.isEnabled()) {
				return;
			}
		} catch (CoreException e) {
			JSDebugPlugin.log("Could not read breakpoint enablement.", e); //$NON-NLS-1$
		}

		if (breakpoint.install(script)) {
			installedBreakpointsCount++;
		}
	}

	public void uninstallBreakpoint(final JSLineBreakpoint breakpoint, JSScript jsScript,
			final IMarkerDelta delta) {

		if (JSDebugPlugin.DEBUG_BREAKPOINTS) {
			System.out.println(MessageFormat.format(
					"Uninstalling breakpoint: {0}", new Object[] { breakpoint }));
		}

		// The counter is decremented only when uninstall reports that something was actually
		// removed.
		if (breakpoint.uninstall(jsScript, delta)) {
			installedBreakpointsCount--;
		}
	}

	public void handleScriptDestroyed(JSScript script) {
		script.clearAllBreakpoints();
	}

	/**
	 * Collects every JS breakpoint that canInstallIn reports as valid for the script behind the
	 * given stack frame. When no script is found, an error is logged and the loop still runs with
	 * a null script.
	 */
	public JSLineBreakpoint[] getBreakpoints(JSStackFrame theFrame) {
		IBreakpoint[] allBreakpoints = getAllJSBreakpoints();
		List breakpoints = new ArrayList();
		JSScript script = scriptManager.getScript(theFrame);
		if (script == null) {
			JSDebugPlugin.log("Could not locate script for frame:", new RuntimeException()); //$NON-NLS-1$
		}

		for (int i = 0; i < allBreakpoints.length; i++) {
			JSLineBreakpoint breakpoint = (JSLineBreakpoint) allBreakpoints[i];
			if (breakpoint.canInstallIn(script)) {
				breakpoints.add(breakpoint);
			}
		}

		return (JSLineBreakpoint[]) breakpoints
				.toArray(new JSLineBreakpoint[breakpoints.size()]);
	}

	public Object getStateLock() {
		return stateLock;
	}

	/**
	 * Ignored once the target has terminated. Otherwise every JS breakpoint is installed or
	 * uninstalled with a null delta, and installBreakpoint itself still skips breakpoints that are
	 * disabled.
	 */
	public void breakpointManagerEnablementChanged(boolean theEnabled) {
		if (getState().isTerminated()) {
			return; // ignore this in the terminated state
		}

		IBreakpoint[] breakpoints = getAllJSBreakpoints();
		for (int i = 0; i < breakpoints.length; i++) {
			JSLineBreakpoint breakpoint = (JSLineBreakpoint) breakpoints[i];
			if (theEnabled) {
				this.installBreakpoint(breakpoint);	
			} else {
				this.uninstallBreakpoint(breakpoint, null);
			}
		}
	}

	public ScriptManager getScriptManager() {
		return scriptManager;
	}
	
	/**
	 * Linear scan returning the first installed breakpoint whose URL and line both match, or null.
	 * A breakpoint whose attributes cannot be read is logged and skipped.
	 */
	public JSLineBreakpoint getInstalledBreakpoint(String url, int lineNumber){
		IBreakpoint[] breakpoints = getAllJSBreakpoints();
		for (int i=0;i<breakpoints.length;i++){
			JSLineBreakpoint breakpoint = (JSLineBreakpoint)breakpoints[i];
			try {
				if (breakpoint.isInstalled() && url.equals(breakpoint.getURL()) && lineNumber==breakpoint.getLineNumber()){
					return breakpoint;
				}
			} catch (CoreException e) {
				JSDebugPlugin.log("Could not read line number.", e);
			}
		}
		return null;
	}
	
	/**
	 * Returns null once the target has terminated. Otherwise it opens a Mozilla channel on the
	 * URL's external form with load flags 512 and wraps a scriptable stream over it together with
	 * the channel in MozillaInputStreamWrapper.
	 */
	public InputStream getInputStream(URL url){
		if (isTerminated())
			return null;
		
		if (JSDebugPlugin.DEBUG_CACHE){
			System.out.println(new StringBuffer("Reading cache for ").append(url));
		}
		try {
			nsIComponentManager componentManager = Mozilla.getInstance().getComponentManager();
			nsIIOService service = (nsIIOService) componentManager.createInstanceByContractID("@mozilla.org/network/io-service;1", null, "{bddeda3f-9020-4d12-8c70-984ee9f7935e}");
			nsIChannel channel = service.newChannel(url.toExternalForm(), null, null);
			channel.setLoadFlags(512L);
			nsIInputStream inputStream = channel.open();
			nsIScriptableInputStream scriptableInputStream = (nsIScriptableInputStream) componentManager.createInstanceByContractID("@mozilla.org/scriptableinputstream;1", null, "{a2a32f90-9b90-11d3-a189-0050041caf44}");
			scriptableInputStream.init(inputStream);
	
			return new MozillaInputStreamWrapper(scriptableInputStream, channel);
		} finally {
			// Runs in a finally block, so the "Read cache" debug line is printed even when opening
			// the channel throws.
			if (JSDebugPlugin.DEBUG_CACHE){
				System.out.println(new StringBuffer("Read cache for ").append(url));
			}
		}
	}


}
