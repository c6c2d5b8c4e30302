package com.privavik.javascript.debug.breakpoints;

import com.privavik.eclipse.core.PrivavikCoreRTException;
import com.privavik.eclipse.core.vU;
import com.privavik.javascript.debug.JSDebugPlugin;
import com.privavik.javascript.debug.Messages;
import com.privavik.javascript.debug.model.JSScript;
import com.privavik.javascript.debug.sourcelookup.JSSourceLocator;
import com.privavik.javascript.debug.ui.JSLineBreakpointWorkbenchAdapter;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceRuleFactory;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.LineBreakpoint;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * A JavaScript line breakpoint backed by a workspace marker. The marker stores the line, the
 * target URL and a count of the formatted scripts it is installed in.
 */
public class JSLineBreakpoint extends LineBreakpoint {
	protected static final String JS_BREAKPOINT_INSTALLED_COUNT = "com.privavik.javascript.debug.breakpoint.installedCount"; //$NON-NLS-1$
	protected static final String JS_BREAKPOINT_URL = "com.privavik.javascript.debug.breakpoint.url"; //$NON-NLS-1$

	protected static final String AN_ERROR_OCCURRED = Messages.JSLineBreakpoint_message_url_error;
	public static final String JS_LINE_BREAKPOINT_ID = "com.privavik.javascript.debug.lineBreakpoint"; //$NON-NLS-1$
	public static final String JS_LINE_BREAKPOINT_MARKER_ID = "com.privavik.javascript.debug.lineBreakpointMarker"; //$NON-NLS-1$

	/**
	 * Verifies the license and the platform before a breakpoint is created.
	 * Subclasses may override this.
	 */
	protected void doChecks() throws CoreException {
		try {
			// If this returns false, the platform check is skipped and construction goes on. Its
			// runtime exception becomes a CoreException, so the constructor fails before any
			// marker exists.
			if (!vU.AP__111164asdfae2342fa(true))
				return;
		} catch (PrivavikCoreRTException ex) {
			throw new CoreException(JSDebugPlugin.createErrorStatus(ex.getMessage(), null));
		}

		if (!JSDebugPlugin.checkPlatform())
			throw new CoreException(JSDebugPlugin.createErrorStatus(
					Messages.JSLineBreakpoint_message_windowsAndLinuxOnly, null));
	}

	/**
	 * No checks run and no marker is created here, so a marker must be set with setMarker before
	 * the breakpoint is used.
	 */
	public JSLineBreakpoint() {
		super();
	}

	public JSLineBreakpoint(IResource resource, int lineNumber)
			throws CoreException, MalformedURLException {
		// toURL throws MalformedURLException when the location URI is not absolute or its scheme
		// has no URL handler.
		this(resource, resource.getLocationURI().toURL(), lineNumber);
	}

	/**
	 * Creates a JS line breakpoint, creates its marker on the given resource
	 * and registers it with the breakpoint manager.
	 * 
	 * @param resource
	 *            The resource where the marker will be created. If this
	 *            resource is of type {@link IWorkspaceRoot} then the breakpoint
	 *            can be installed in any script with the same url. See
	 *            {@link JSLineBreakpoint#getURL}
	 * @param url
	 *            The url, of any protocol, of the formatted script.
	 * @param lineNumber
	 *            The line number of the breakpoint.
	 */
	public JSLineBreakpoint(final IResource resource, final URL url,
			final int lineNumber) throws CoreException {
		super();
		// This runs before the workspace runnable, so a failed check throws from the constructor
		// without creating a marker or registering anything.
		doChecks();

		IWorkspaceRunnable wr = new IWorkspaceRunnable() {

			public void run(IProgressMonitor monitor) throws CoreException {
				IMarker marker = resource
						.createMarker(JSLineBreakpoint.JS_LINE_BREAKPOINT_MARKER_ID);
				setMarker(marker);
				String name = resource.getName();
				// On the workspace root the resource name says nothing, so the label uses the URL
				// instead. A query after the first character and anything from the first ';' are
				// cut off, e.g. ".../app.js?v=2" becomes ".../app.js".
				if (resource instanceof IWorkspaceRoot) {
					name = url.toExternalForm();
					int idx = name.indexOf('?');
					if (idx > 0)
						name = name.substring(0, idx);
					idx = name.indexOf(';');
					if (idx > -1)
						name = name.substring(0, idx);
				}
				String breakpointNameAndLineNumber = MessageFormat
						.format(
								Messages.JSLineBreakpoint_label_breakpointNameAndLineNumber,
								new Object[] {
										name,
										new Integer(lineNumber) });
				Map attributes = createAttributes(JS_LINE_BREAKPOINT_ID,
						breakpointNameAndLineNumber, lineNumber, url
								.toExternalForm());
				if (!url.getProtocol().equals("file")) //$NON-NLS-1$
					attributes.put(
							"org.eclipse.wst.sse.ui.extensions.breakpoint.path", url.toExternalForm()); //$NON-NLS-1$
				ensureMarker().setAttributes(attributes);

				// Registration comes last so that listeners only ever see a breakpoint whose
				// marker attributes are already set.
				DebugPlugin.getDefault().getBreakpointManager()
						.addBreakpoint(JSLineBreakpoint.this);
			}

		};
		// Marker creation, the attribute changes and registration run as one workspace operation
		// under the marker rule. Flag 0 means resource change events from it are not suppressed.
		ResourcesPlugin.getWorkspace().run(wr, getSchedulingRule(resource),
				0, null);
	}

	/**
	 * Returns whether this breakpoint can be installed in the given script.
	 * 
	 * @param script
	 *            A formatted script
	 * @return True iff a breakpoint can be installed in the formatted version
	 *         of script.
	 */
	public boolean canInstallIn(JSScript script) {
		IResource resource = getMarker().getResource();
		// A breakpoint on the workspace root matches only by exact URL string. Any other resource
		// must be the file that the current launch's source locator maps the script to.
		if (resource instanceof IWorkspaceRoot) {
			String url = getURL();
			if (url.equals(script.getURL()))
				return true;
		} else {
			JSSourceLocator sourceLocator = (JSSourceLocator) getLaunch()
					.getSourceLocator();
			Object element = sourceLocator.getSourceElement(script);
			if (element instanceof IAdaptable) {
				IFile iFile = ((IAdaptable) element)
						.getAdapter(IFile.class);
				if (JSDebugPlugin.DEBUG_BREAKPOINTS)
					System.out.println(MessageFormat.format(
							"Can install breakpoint: {0}", //$NON-NLS-1$
							new Object[] { new Boolean(resource.equals(iFile)) }));
				return resource.equals(iFile);
			}
		}
		return false;
	}

	/**
	 * Clears this breakpoint from the given script, using the line number of
	 * the delta if one is given, and decrements the installed count.
	 */
	public boolean uninstall(JSScript script, IMarkerDelta delta) {
		if (canInstallIn(script)) {
			// A non-null delta holds the attribute values from before the change, so a breakpoint
			// that moved is cleared from the line where it was installed.
			int lineNumber = readLineNumber(delta);
			if (script.isLineExecutable(lineNumber)) {
				script.clearBreakpointOnLine(lineNumber);
				modifyInstalledCounter(-1);
				return true;
			}
		}
		return false;
	}

	protected int getInstallLineNumber() throws CoreException {
		return getLineNumber();
	}

	public String getModelIdentifier() {
		return "com.privavik.javascript.debug"; //$NON-NLS-1$
	}

	/**
	 * @return The number of formatted scripts this breakpoint is installed in.
	 */
	public int getInstalledCount() {
		try {
			return ensureMarker().getAttribute(JS_BREAKPOINT_INSTALLED_COUNT, 0);
		} catch (DebugException e) {
			// -1 tells an unreadable marker apart from a real count of 0. modifyInstalledCount
			// clamps at 0, so an unreadable marker plus 1 gives 0, not 1.
			return -1;
		}
	}

	/**
	 * Increase/decrease this breakpoint's installed count by the given delta.
	 */
	public synchronized void modifyInstalledCount(int delta) {
		int count = getInstalledCount();
		count += delta;
		if (count < 0)
			count = 0;
		try {
			setAttribute(JS_BREAKPOINT_INSTALLED_COUNT, count);
		} catch (CoreException e) {
		}
	}

	/**
	 * @return True iff this breakpoint is installed in one or more scripts.
	 */
	public boolean isInstalled() {
		try {
			// ensureMarker throws rather than returning null when the marker is gone, so the catch
			// is the path that reports not installed.
			return ensureMarker() != null ? getInstalledCount() > 0 : false;
		} catch (DebugException e) {
			JSDebugPlugin.log("Marker does not exist", e);
			return false;
		}
	}

	public String getURL() {
		try {
			// When the attribute is absent or the marker cannot be read, the localized error text
			// is returned instead of a URL.
			return ensureMarker().getAttribute(JS_BREAKPOINT_URL, AN_ERROR_OCCURRED);
		} catch (DebugException e) {
			JSDebugPlugin.log("Could not retrieve marker", e); //$NON-NLS-1$
			return AN_ERROR_OCCURRED;
		}
	}
	
	protected Map createAttributes(String breakPointIdentifier,
			String breakpointNameAndLineNumber, int lineNumber, String urlString) {
		Map attributes = new HashMap();
		attributes.put(IMarker.LINE_NUMBER, new Integer(lineNumber));
		attributes.put(IMarker.MESSAGE, breakpointNameAndLineNumber);
		// This is the IBreakpoint.ID key. Every new breakpoint starts with an installed count of 0
		// and is persisted, so the marker is kept across sessions.
		attributes.put("org.eclipse.debug.core.id", breakPointIdentifier); //$NON-NLS-1$
		attributes.put(IBreakpoint.ENABLED, Boolean.TRUE);
		attributes.put(IBreakpoint.PERSISTED, Boolean.TRUE);
		attributes.put(JS_BREAKPOINT_INSTALLED_COUNT, new Integer(0));
		attributes.put(JS_BREAKPOINT_URL, urlString);
		attributes.put(
				"org.eclipse.wst.sse.ui.extensions.breakpoint.path", urlString); //$NON-NLS-1$
		return attributes;
	}

	public Object getAdapter(Class adapter) {
		if (IWorkbenchAdapter.class.equals(adapter))
			return new JSLineBreakpointWorkbenchAdapter();
		return super.getAdapter(adapter);
	}

	protected static ISchedulingRule getSchedulingRule(IResource resource) {
		// A null resource gives a null rule, and the workspace runnable then runs without a
		// scheduling rule.
		ISchedulingRule rule = null;
		if (resource != null) {
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			IResourceRuleFactory ruleFactory = workspace.getRuleFactory();
			rule = ruleFactory.markerRule(resource);
		}
		return rule;
	}

	protected void modifyInstalledCounter(final int delta) {
		// The count change and the change notification happen later on a job thread, not before
		// install or uninstall returns, so getInstalledCount read right after them may still show
		// the old value.
		new Job(Messages.JSLineBreakpoint_taskname_modifyJavaScriptBreakpoint) {
			protected IStatus run(IProgressMonitor monitor) {
				modifyInstalledCount(delta);
				DebugPlugin.getDefault().getBreakpointManager()
						.fireBreakpointChanged(JSLineBreakpoint.this);
				return Status.OK_STATUS;
			}

		}.schedule();
	}

	protected ILaunch getLaunch() {
		return JSDebugPlugin.getDefault().getCurrentJavaScriptLaunch();
	}

	protected int readLineNumber(IMarkerDelta delta) {
		if (delta == null) {
			try {
				return getInstallLineNumber();
			} catch (CoreException e) {
				JSDebugPlugin.log("Could not read installed line number.", e);
				return -1;
			}
		}
		// -1 is returned when the delta has no line attribute.
		return delta.getAttribute(IMarker.LINE_NUMBER, -1);
	}

	/**
	 * Installs this breakpoint in the given formatted script if it can be
	 * installed in it.
	 * 
	 * @param script
	 *            The formatted script to install the breakpoint in.
	 * @return True iff the breakpoint was installed and false otherwise.
	 */
	public boolean install(JSScript script) {
		if (canInstallIn(script)) {
			int lineNumber;
			try {
				lineNumber = getInstallLineNumber();
			} catch (CoreException e) {
				JSDebugPlugin.log(
						new StringBuffer(
								"Could not read line number of breakpoint: ") //$NON-NLS-1$
								.append(this).toString(), e);
				return false;
			}
			if (script.isLineExecutable(lineNumber)) {
				if (JSDebugPlugin.DEBUG_BREAKPOINTS)
					System.out.println(MessageFormat.format(
							"Installed breakpoint on line {0} of {1}", //$NON-NLS-1$
							new Object[] { new Integer(lineNumber), script }));
				script.setBreakpointOnLine(lineNumber);
				modifyInstalledCounter(1);
				return true;
			} else {
				if (JSDebugPlugin.DEBUG_BREAKPOINTS) {
					System.out.println(MessageFormat.format(
							"Line {0} is not executable", //$NON-NLS-1$
							new Object[] { new Integer(lineNumber) }));
					// In this debug output, executable lines run from the base line number to base
					// plus the line extent, inclusive at both ends.
					int first = script.getBaseLineNumber();
					System.out
							.println(MessageFormat.format(
									"Executable lines are [{0}, {1}]", //$NON-NLS-1$
									new Object[] {
											new Integer(first),
											new Integer(
													first
															+ script
																	.getLineExtent()) }));
				}
			}
		}
		return false;
	}

}
