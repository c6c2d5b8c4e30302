/*
 * Previews the active editor's target URL in one browser per workbench window, shown either as an
 * overlay composite inside the window shell or inside a separate detached shell. Part, page,
 * shell-move and preference events lead to verifyPosition, which runs verifyPositionNow at once
 * while the overlay is visible and otherwise defers it with asyncExec. verifyPositionNow picks the
 * editor's controller, resolves a URL (for CSS files it may use an equivalent page from the
 * browser), navigates, and sizes and places the overlay. For show-on-hover controllers, a polling
 * UI job watches the mouse and calls expand or collapse after a pause. Drag-resize steps move the
 * overlay's left edge within the controller's limits and save the result to instance preferences.
 */
package com.privavik.eclipse.server.ui.editor.preview;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.metrics.CodeMetricsProvider;
import com.privavik.eclipse.code.server.localserver.LocalServerController;
import com.privavik.eclipse.code.server.projects.LocalServeAuthorization;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.editor.CodeEditor;
import com.privavik.eclipse.code.ui.editor.preview.IPreviewController;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.WebIcon;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPageListener;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.progress.UIJob;

/**
 * Registered as a part listener on each page of the window and as a listener on the UI plugin's
 * instance preference node; dispose undoes both registrations.
 */
public class PreviewBrowser implements IPartListener, IEclipsePreferences.IPreferenceChangeListener {

	/**
	 * Milliseconds after the last side-by-side drag step before draggingDone saves the width.
	 */
	private static final int RESIZE_DRAG_PERSIST_DELAY = 500;

	/**
	 * Read at construction with a default of true and kept current by preferenceChange. When true,
	 * a new URL navigates the browser; when false, it only becomes the home URL.
	 */
	private static final String FOLLOW_EDITOR_SELECTION = "codemix.follow.editor.selection";

	private IWorkbenchWindow window;
	/**
	 * Set when verifyPositionNow first creates the composite and browser, and never reset, so
	 * later passes only reposition and resize.
	 */
	private boolean initializedAttachedComposite;
	/**
	 * Child of the window shell, so its bounds are in shell coordinates.
	 */
	private Composite browserAttachedComposite;
	/**
	 * Created on the first showDetached call and reused after that.
	 */
	private Shell browserDetachedShell;

	/**
	 * Polls every refreshInterval ms. entering and exiting hold a deadline (current time plus
	 * pauseTime), or -1 or 0 when idle, because the checks only test for values above 0. For
	 * example, with pauseTime 500, a cursor that enters at t=1000 sets entering to 1500, and
	 * expand runs on the first poll after 1500 if the cursor is still inside.
	 */
	private final class TrackMousePosition extends UIJob {
		private final int pauseTime;
		private final int refreshInterval;
		long entering;
		long exiting = -1;

		private TrackMousePosition(String name, int pauseTime,
				int refreshInterval) {
			super(name);
			this.pauseTime = pauseTime;
			this.refreshInterval = refreshInterval;
		}

		@Override
		public IStatus runInUIThread(IProgressMonitor monitor) {
			// Clearing trackingJob lets startTrackingFocus create a new job once a controller is
			// active again.
			if (activeController == null || disposed) {
				trackingJob = null;
				return Status.OK_STATUS;
			}

			// Rescheduling before the early returns keeps polling going whichever branch returns.
			schedule(refreshInterval);

			try {

				// Until the overlay exists, each poll does nothing but stays scheduled.
				if (browserAttachedComposite == null
						|| browserAttachedComposite.isDisposed()) {
					return Status.OK_STATUS;
				}

				Control focusControl = Display.getCurrent().getFocusControl();
				// Keyboard focus inside the browser makes its owning controller the active one.
				if (focusControl != null && browser != null && focusControl.equals(browser.getControl())) {
					activeController.activateIfNotActive();
				}

				// The overlay's area in display coordinates, compared with the cursor's display
				// position.
				Point xy = browserAttachedComposite.toDisplay(0, 0);
				Point size = browserAttachedComposite.getSize();
				Rectangle bounds = new Rectangle(xy.x, xy.y, size.x, size.y);

				boolean inShell = bounds.contains(Display.getCurrent()
						.getCursorLocation());

				// Entering phase: leaving cancels it, an already expanded overlay ends it, and a
				// passed deadline triggers expand. Otherwise it keeps waiting.
				if (entering > 0) {
					if (!inShell) {
						entering = -1;
						return Status.OK_STATUS;
					}

					// was entering but still here -- in editor
					if (expanded) {
						entering = -1;
						return Status.OK_STATUS;
					}

					// waited long enough but still here
					if (System.currentTimeMillis() > entering) {
						expand();
						entering = -1;
						return Status.OK_STATUS;
					}

					return Status.OK_STATUS;
				}

				// not expanded, and mouse has entered
				if (inShell && !expanded) {
					// A check must exist to ensure that if expand fails for whatever reason
					// that the browser doesn't return into a state where expanded is true but
					// we aren't calling expand again.
					entering = expanded ? -1 : System.currentTimeMillis()
							+ pauseTime;
					// A cursor inside a collapsed overlay starts the entering deadline; the next
					// polls decide whether to expand.
					return Status.OK_STATUS;
				}

				// was @ exiting point
				if (exiting > 0) {
					// Exiting phase: coming back inside cancels it; once the deadline passes with
					// the cursor still outside, the overlay collapses.
					if (inShell) {
						exiting = -1;
						return Status.OK_STATUS;
					}

					// waited long enough and still outside
					if (System.currentTimeMillis() > exiting) {
						collapse();
						exiting = -1;
						return Status.OK_STATUS;
					}

					return Status.OK_STATUS;
				}

				// The cursor is outside and no phase is running, so start the exit deadline.
				if (!inShell) {
					exiting = System.currentTimeMillis() + pauseTime;
				}

			} catch (Exception e) {
				// Errors are logged and polling continues.
				CodeUI.getDefault().log(e);
			}

			schedule(refreshInterval);

			return Status.OK_STATUS;
		}
	}

	/**
	 * verifyPosition runs immediately only while this is true and otherwise defers.
	 */
	private boolean browserVisible = false;
	/**
	 * Set by dispose; it stops verifyPosition and the tracking job.
	 */
	private boolean disposed = false;

	/**
	 * Controller whose URL is shown. clearPreview and closing its editor set it to null, which
	 * also ends the tracking job on its next poll.
	 */
	private PreviewController activeController;

	/**
	 * Created the first time verifyPositionNow shows a preview, so the public forwarding methods
	 * check for null.
	 */
	private BrowserWithNav browser;
	private UIJob trackingJob;

	/**
	 * While true, the overlay takes the controller's expanded rectangle instead of its overlay
	 * rectangle.
	 */
	private boolean expanded;
	/**
	 * Ensures at most one deferred verifyPositionNow is queued at a time.
	 */
	private boolean pendingVerify = false;
	/**
	 * Compared with each new URL to decide between navigating and only updating the home URL.
	 */
	private TargetURL lastURL;
	/**
	 * Compared by identity in partClosed to forget the URL of a closed editor.
	 */
	private PreviewController lastURLFrom;
	private boolean isFollowEditorSelection;

	private boolean showAttached = true;

	/**
	 * Exists only while checkResizeListener decides resizing is wanted.
	 */
	private DragResizeListener dragResizeListener;

	/**
	 * Values still to be saved from the last drag step; -1 means nothing to save. Each drag step
	 * sets one of them to a value and the other to -1.
	 */
	private int dragStopExpandSize;
	private double dragStopSbSPercent;

	/**
	 * Restarted on every side-by-side drag step, so it saves only after dragging pauses.
	 */
	private UIJob draggingPersistJob;

	private IPageListener pageListener;
	private ControlAdapter shellMoveListener;

	/**
	 * Must run on the UI thread, because verifyPosition uses Display.getCurrent(), which is null
	 * on other threads.
	 */
	public PreviewBrowser(IWorkbenchWindow window) {
		this.window = window;

		Shell shell = this.window.getShell();
		this.shellMoveListener = new ControlAdapter() {
			@Override
			public void controlMoved(ControlEvent e) {
				if (!browserVisible) {
					// only reposition once the attached composite is visible
					return;
				}

				verifyPositionNow();
			}
		};
		shell.addControlListener(this.shellMoveListener);

		// Pages that exist now get the part listener here; pageListener covers pages opened later.
		IWorkbenchPage[] pages = this.window.getPages();
		for (IWorkbenchPage page : pages) {
			page.addPartListener(this);
		}

		this.pageListener = new IPageListener() {
			@Override
			public void pageOpened(IWorkbenchPage page) {
				page.addPartListener(PreviewBrowser.this);
			}

			@Override
			public void pageClosed(IWorkbenchPage page) {

			}

			@Override
			public void pageActivated(IWorkbenchPage page) {

			}
		};
		this.window.addPageListener(this.pageListener);

		{
			// The listener must be removed from the same node in dispose or shutdown.
			IEclipsePreferences nodePrefs = InstanceScope.INSTANCE
					.getNode("com.privavik.eclipse.code.ui");
			nodePrefs.addPreferenceChangeListener(this);

			this.isFollowEditorSelection = nodePrefs.getBoolean(
					FOLLOW_EDITOR_SELECTION, true);
		}

		// The overlay is not visible yet, so this first check is deferred with asyncExec.
		verifyPosition();

	}

	/**
	 * Sets the disposed flag before disposing widgets. Disposing the attached composite also
	 * disposes its SWT children.
	 */
	public void dispose() {
		for (IWorkbenchPage page : this.window.getPages()) {
			page.removePartListener(this);
		}
		this.window.removePageListener(this.pageListener);
		Shell windowShell = this.window.getShell();
		if (windowShell != null && !windowShell.isDisposed()) {
			windowShell.removeControlListener(this.shellMoveListener);
		}
		this.disposed = true;

		if (this.browserDetachedShell != null) {
			this.browserDetachedShell.dispose();
			this.browserDetachedShell = null;
		}

		if (this.browserAttachedComposite != null) {
			this.browserAttachedComposite.dispose();
			this.browserAttachedComposite = null;

			this.browserVisible = false;
		}

		final IEclipsePreferences DEFAULTS = InstanceScope.INSTANCE
				.getNode("com.privavik.eclipse.code.ui");
		DEFAULTS.removePreferenceChangeListener(this);
	}

	/**
	 * Coalesces calls while hidden: three calls before the event loop runs queue only one
	 * verifyPositionNow.
	 */
	public void verifyPosition() {
		if (this.disposed) {
			return;
		}

		if (this.browserVisible) {
			verifyPositionNow();
		} else {
			if (!this.pendingVerify) {
				this.pendingVerify = true;
				Display.getCurrent().asyncExec(() -> verifyPositionNow());
			}
		}
	}

	private void verifyPositionNow() {
		// Cleared first so a call made during this pass can queue a new check.
		this.pendingVerify = false;

		// A null composite means it has not been created yet, and the pass goes on. A disposed one
		// stops it.
		if (this.browserAttachedComposite != null
				&& this.browserAttachedComposite.isDisposed()) {
			return;
		}

		if (this.window.getActivePage() == null) {
			return;
		}

		// Without an active editor there is nothing to preview.
		IEditorPart editor = this.window.getActivePage().getActiveEditor();
		if (editor == null) {
			clearPreview();
			return;
		}

		// if embedded in other shell, do not call us
		PreviewController controller = (PreviewController) editor
				.getAdapter(IPreviewController.class);

		// Used only to check whether the editor lives in this window's shell.
		Control editorControl = editor.getAdapter(Control.class);

		if (controller != null) {
			// if editor control shell is diff from our shell then we are not
			// displaying anything at all
			if (editorControl != null
					&& !editorControl.getShell().equals(this.window.getShell())) {
				// disable options to prevent clicks which cannot be render 
				controller.setToggleVisible(false);
				clearPreview();
				return;
			} else {
				// make sure controls are visible if we have an editor 
				controller.setToggleVisible(!controller.isSideBySideEditor());
			}
		}

		// The attached overlay is not used for side-by-side editors, or when no controller is
		// found.
		if (controller == null
				|| (isShowingAttached() && controller.isSideBySideEditor())) {
			clearPreview();
			return;
		}

		// The fallback is looked up only when switching to a controller that is not the active
		// one, and only for CSS files. fallbackURLConfigured receives true when the controller had
		// no URL at all before.
		TargetURL url = controller.getTargetURL();
		if (url == null || url.isFallback()) {
			// no usable URL; for CSS files try the browser's equivalent page

			boolean hadFallback = url != null;
			if (controller != this.activeController) {
				// the controller is not the active controller, so look to see
				// if the browser has an equivalent URL to use as a fallback

				IFile file = controller.codeEditor.getAdapter(IFile.class);
				if (this.window != null && file != null && "css".equalsIgnoreCase(file.getFileExtension())
						&& getBrowser() != null) {
					TargetURL fallback = getBrowser().getEquivalentURLFor(file);
					if (fallback != null) {
						fallback.flagAsFallback();
						TargetURLManager.getInstance().rememberLastFallbackURLFor(file, fallback);
						controller.fallbackURLConfigured(!hadFallback);
						url = fallback;
					}
				}
			}
		}

		// Also clears when the controller has preview turned off.
		if (url == null || !controller.isPreviewEnabled()) {
			// Protect against URLs which are not highly qualified even with
			// pulling fallback data.
			clearPreview();
			return;
		}

		// Leaving show-on-hover mode while expanded resets expansion and stops mouse tracking.
		if (!controller.isShowOnHover() && this.expanded) {
			// if we not supposed to be expanded, we clear it !
			this.expanded = false;
			if (this.trackingJob != null) {
				this.trackingJob.cancel();
				this.trackingJob = null;
			}
		}

		// While expanded, both rectangles are the expanded one.
		Rectangle collapsedPosition = expanded ? controller
				.getExpandedPosition() : controller.getOverlayPosition();
		Rectangle expandedPosition = controller.getExpandedPosition();

		// True when switching to a different controller than the one shown.
		boolean active = controller != this.activeController;
		if (active) {
			this.activeController = controller;
		}

		// A new URL navigates only when following the editor selection. The same URL navigates
		// only if following, switching controllers, and the browser has moved off its home URL; in
		// every other case only the home URL is updated.
		if (this.browser != null && !url.equals(this.lastURL)) {
			this.activeController.trackNavigation();
			if (this.isFollowEditorSelection) {
				this.browser.setUrl(url);
			} else {
				this.browser.setHomeUrl(url);
			}
		} else if (this.browser != null) {
			if (this.isFollowEditorSelection == false || !active
					|| this.browser.isOnHomeURL()) {
				// keep the current page and only update the home URL
				this.browser.setHomeUrl(url);
			} else {
				this.browser.setUrl(url);
			}
		}

		this.lastURL = url;
		this.lastURLFrom = this.activeController;
		// In detached mode the shell handles layout, so no overlay positioning is done.
		if (!this.showAttached) {
			return;
		}

		// The browser always keeps the expanded size while the composite may take the smaller
		// overlay rectangle, so a collapsed overlay shows only part of a browser of the same size.
		if (this.initializedAttachedComposite) {
			checkResizeListener(controller);

			if (!collapsedPosition.equals(this.browserAttachedComposite.getBounds())) {
				this.browserAttachedComposite.setBounds(collapsedPosition);
			}
			Point browserSize = new Point(expandedPosition.width, expandedPosition.height);
			if (!browserSize.equals(this.browser.getSize())) {
				this.browser.setSize(browserSize);
			}
			if (!this.browserVisible) {
				this.browserAttachedComposite.setVisible(true);
				this.browserVisible = true;
			}
			if (this.trackingJob == null) {
				startTrackingFocus();
			}
		} else {
			if (CodeCore.isEngineDebugLogEnabled()) {
				CodeCore.debug("[LivePreview] Creating Browser for previewing content");
			}

			this.initializedAttachedComposite = true;
			// Created hidden, then moved above the first child in the shell's z-order list so the
			// overlay draws on top of the workbench controls.
			this.browserAttachedComposite = new Composite(
					this.window.getShell(), SWT.NONE);
			this.browserAttachedComposite.setVisible(false);
			
			for (Control child : this.window.getShell().getChildren()) {
				this.browserAttachedComposite.moveAbove(child);
				break;
			}

			// WebKit is tried first; if creating it throws, the platform default browser is used.
			try {
				// prefer the WebKit browser
				this.browser = new BrowserWithNav(this,
						this.browserAttachedComposite,
						SWT.WEBKIT);
			} catch (Exception e) {
				// otherwise fall back to the default browser
				this.browser = new BrowserWithNav(this,
						this.browserAttachedComposite, SWT.NONE);
			}

			this.browser.setBounds(0, 0, expandedPosition.width,
					expandedPosition.height);

			// Page address used by setupAuthentication once the Loading job runs.
			String serverURL = LocalServerController.getInstance().getServerURL();
			final String loadingURL = serverURL + "/r/" + "starting" + "?_cmAuth="
					+ LocalServeAuthorization.getSecret();

			// Uses the controller's own target URL, not a fallback found above.
			this.lastURL = this.activeController.getTargetURL();
			this.lastURLFrom = this.activeController;

			// Wait for Authentication to come back prior to setting the reference URL
			this.browser.setUrl(TargetURL.newHTML(null, true, PreviewController.getLoadingHTML()));
			this.browser.blockTillAuthentiated();

			if (CodeCore.isEngineDebugLogEnabled()) {
				CodeCore.debug("[LivePreview] Blocking content until authenticated");
			}

			this.browser.setUrl(this.lastURL);

			UIJob job = new UIJob("Loading") {
				@Override
				public IStatus runInUIThread(IProgressMonitor monitor) {
					PreviewBrowser.this.browser.
						setupAuthentication(loadingURL, LocalServeAuthorization.getHeaderToInject());
					return Status.OK_STATUS;
				}
			};
			// System jobs are hidden from the progress UI.
			job.setSystem(true);
			job.schedule(500);

			this.browserAttachedComposite.setBounds(collapsedPosition);
			this.browserAttachedComposite.setVisible(true);
			if (CodeCore.isEngineDebugLogEnabled()) {
				CodeCore.debug("[LivePreview] Setting browser to be visible");
			}

			this.browserVisible = true;
			// Mouse tracking is needed only for show-on-hover controllers.
			if (this.activeController != null && this.activeController.isShowOnHover()) {
				startTrackingFocus();
			}

			checkResizeListener(controller);
		}
	}

	/**
	 * Resizing is wanted only with a browser in attached mode, and either when the controller is
	 * not show-on-hover or while the overlay is expanded. The listener is created or stopped to
	 * match.
	 */
	private void checkResizeListener(PreviewController controller) {
		boolean wantResize = this.browser != null && (!controller.isShowOnHover() || this.expanded) && this.showAttached;

		if (wantResize && this.dragResizeListener == null) {
			this.dragResizeListener = new DragResizeListener(this, this.browser);
		}

		if (!wantResize && this.dragResizeListener != null) {
			this.dragResizeListener.stop();
			this.dragResizeListener = null;
		}
	}

	private void clearPreview() {
		if (this.browser != null) {
			// The blank page is loaded only if the browser is not already on it, which avoids a
			// reload on repeated clears.
			TargetURL blank = TargetURL.emptyHTML(null, false);
			if (!blank.equals(this.browser.getActiveUrl())) {
				this.browser.setUrl(blank);
			}
		}
		this.activeController = null;

		if (this.browserVisible) {
			this.browserAttachedComposite.setVisible(false);
			this.browserVisible = false;
		}

		if (this.trackingJob != null) {
			this.trackingJob.cancel();
			this.trackingJob = null;
		}
	}

	/**
	 * Does nothing if a job is already running. Otherwise it starts with a 500 ms hover pause and
	 * 100 ms polling.
	 */
	private void startTrackingFocus() {
		if (this.trackingJob != null) {
			return;
		}

		int pauseTime = 500;
		int refreshInterval = 100;

		this.trackingJob = new TrackMousePosition("tracking", pauseTime,refreshInterval);
		this.trackingJob.setSystem(true);
		this.trackingJob.schedule(refreshInterval);
	}

	/**
	 * Does nothing if already expanded; otherwise it reruns positioning with the expanded
	 * rectangle.
	 */
	protected void expand() {
		if (this.expanded) {
			return;
		}

		this.expanded = true;
		verifyPositionNow();
	}

	/**
	 * Does nothing if already collapsed; otherwise it reruns positioning with the overlay
	 * rectangle.
	 */
	protected void collapse() {
		if (!this.expanded) {
			return;
		}

		this.expanded = false;
		verifyPositionNow();
	}

	@Override
	public void partActivated(IWorkbenchPart part) {
		if (part instanceof CodeEditor) {
			CodeEditor cs = (CodeEditor) part;
			PreviewController editorControl = (PreviewController) cs.getAdapter(IPreviewController.class);

			if (editorControl != null) {
				// A controller still being built is not checked yet; verification is retried on a
				// later turn of the event loop.
				if (editorControl.isCreating()) {
					Display.getDefault()
						.asyncExec(() -> verifyPosition());
					return;
				}
				if (editorControl.isShowingAttached() != isShowingAttached()) {
					// make sure the controller and us are in sync prior to turning on the
					// control action.
					editorControl.attachedModeChanged(isShowingAttached());
				}
			}
		}

		verifyPosition();
	}

	@Override
	public void partBroughtToTop(IWorkbenchPart part) {

	}

	/**
	 * Forgets the URL only when it came from the closed editor's controller, and rechecks only
	 * while the overlay is visible.
	 */
	@Override
	public void partClosed(IWorkbenchPart part) {
		// if the last URL came from the closed editor, clear it
		IPreviewController control = part
				.getAdapter(IPreviewController.class);

		if (control != null) {
			if (this.lastURLFrom == control) {
				this.lastURL = null;
				this.lastURLFrom = null;
				this.activeController = null;
			}
		}

		if (this.browserVisible) {
			verifyPosition();
		}
	}

	@Override
	public void partDeactivated(IWorkbenchPart part) {

	}

	@Override
	public void partOpened(IWorkbenchPart part) {

	}

	/**
	 * Each forwarding method does nothing before the browser is created.
	 */
	public void reloadIfNeeded(TargetURL targetURL) {
		if (this.browser != null) {
			this.browser.reloadIfURLIsCurrent(targetURL);
		}
	}

	public void updateMarkDown(TargetURL targetURL, String markDown) {
		if (this.browser != null) {
			this.browser.updateMarkDown(targetURL, markDown);
		}
	}

	public void scrollToLine(TargetURL targetURL, int lineNumber) {
		if (this.browser != null) {
			this.browser.scrollToLine(targetURL, lineNumber);
		}
	}

	/**
	 * Pushes the manager's global enabled flag to every code editor on every page. getPart(false)
	 * skips editors that have not been restored yet.
	 */
	public void changeToPreviewEnabled() {
		for (IWorkbenchPage page : this.window.getPages()) {
			for (IEditorReference reference : page.getEditorReferences()) {
				IWorkbenchPart part = reference.getPart(false);
				if (part instanceof CodeEditor) {
					IPreviewController control = ((CodeEditor) part)
						.getAdapter(IPreviewController.class);

					if (control != null) {
						control.changeToPreviewEnabled(PreviewBrowserManager.INSTANCE.isPreviewEnabled());
					}
				}
			}
		}
	}

	@Override
	public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
		// A removed key gives a null new value, which reads as false here.
		if (FOLLOW_EDITOR_SELECTION.equals(event.getKey())) {
			this.isFollowEditorSelection = "true"
				.equalsIgnoreCase((String) event.getNewValue());
		}
	}

	/**
	 * Requires the browser, the attached composite and the detached shell to exist, so it follows
	 * an earlier showDetached. It reparents the browser to the overlay and then repositions it.
	 */
	public void showAttached() {
		this.showAttached = true;
		this.browser.setParent(this.browserAttachedComposite);
		if (!this.browserDetachedShell.isDisposed()) {
			this.browserDetachedShell.setVisible(false);
		}

		if (this.activeController != null) {
			this.activeController.attachedModeChanged(true);
			checkResizeListener(this.activeController);
		}

		this.browser.setResizable(true);
		verifyPositionNow();
	}

	/**
	 * On first use the shell frames the expanded rectangle: 10 px left and right, 30 px above, 10
	 * px below. For example, (100,50,400,300) becomes (90,20,420,340) before conversion to display
	 * coordinates. This step needs an active controller.
	 */
	public void showDetached() {

		if (this.browserDetachedShell == null) {
			Rectangle bounds = this.activeController.getExpandedPosition();

			bounds.x -= 10;
			bounds.y -= 30;
			bounds.width += 20;
			bounds.height += 40;

			Point display = this.window.getShell().toDisplay(bounds.x, bounds.y);
			bounds.x = display.x;
			bounds.y = display.y;

			this.browserDetachedShell = new Shell(this.window.getShell(),
					SWT.ON_TOP | SWT.MAX | SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
			this.browserDetachedShell.addShellListener(new ShellAdapter() {
				@Override
				public void shellClosed(ShellEvent e) {
					// Closing the shell is vetoed and the browser is reattached instead, so the
					// shell is reused.
					e.doit = false;
					PreviewBrowser.this.browser.showAttached();
					PreviewBrowser.this.showAttached();
				}
			});

			this.browserDetachedShell.setBounds(bounds);
			FillLayout layout = new FillLayout();
			layout.marginWidth = 0;
			layout.marginHeight = 0;
			this.browserDetachedShell.setLayout(layout);
			final Image[] shellImages = new Image[] { WebIcon.lookupByID("ionicons:ios-eye", true).createImage(IconColor.blue, 128),
					WebIcon.lookupByID("ionicons:ios-eye", true).createImage(IconColor.blue, 64),
					WebIcon.lookupByID("ionicons:ios-eye", true).createImage(IconColor.blue, 32),
					WebIcon.lookupByID("ionicons:ios-eye", true).createImage(IconColor.blue, 16) };
			this.browserDetachedShell.setImages(shellImages);
			// The four icon images belong to the shell and are released when it is disposed.
			this.browserDetachedShell.addDisposeListener(e -> {
				for (Image image : shellImages) {
					image.dispose();
				}
			});
		}

		CodeMetricsProvider.record(CodeMetricsProvider.CodeMetricAction.LIVEPREVIEW$BROWSER$DETACHED);

		// Marking the overlay as not visible makes later verifyPosition calls defer.
		this.showAttached = false;
		this.browserVisible = false;
		this.browserAttachedComposite.setVisible(false);
		this.browser.setParent(this.browserDetachedShell);
		this.browserDetachedShell.layout(true);
		this.browserDetachedShell.setVisible(true);
		this.browser.setResizable(false);

		if (this.activeController != null) {
			this.activeController.attachedModeChanged(false);
			checkResizeListener(this.activeController);
		}
	}

	public boolean isShowingAttached() {
		return this.showAttached;
	}

	/**
	 * Resets focus only when it has moved elsewhere.
	 */
	public void refocusAfterLoad(Control refocusControl) {
		try {
			if (Display.getCurrent().getFocusControl() != refocusControl) {
				refocusControl.setFocus();
			}
		} catch (Exception e) {
			// refocusing is best effort
		}
	}

	/**
	 * Unlike dispose, it disposes the browser explicitly and leaves part, page and shell listeners
	 * as they are.
	 */
	public void shutdown() {
		if (this.trackingJob != null) {
			this.trackingJob.cancel();
			this.trackingJob = null;
		}

		InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.ui")
				.removePreferenceChangeListener(this);

		if (this.browser != null) {
			this.browser.dispose();
		}

		if (this.browserAttachedComposite != null) {
			this.browserAttachedComposite.dispose();
		}

		if (this.browserDetachedShell != null) {
			this.browserDetachedShell.dispose();
		}
	}

	public void windowsChanged() {
		if (this.activeController != null) {
			this.activeController.windowsChanged();
		}

		verifyPosition();
	}

	public void draggingStart() {
	}

	/**
	 * rx moves the overlay's left edge; a negative value widens it. Growth stops at
	 * constraints.max and shrinking at constraints.min, and 0 means no limit. For example, width
	 * 400, max 500 and rx -150 give w 550, so x becomes -100 and the width 500; width 300, min 250
	 * and rx 80 give w 220, so x becomes 50 and the width 250.
	 */
	public void draggingResize(int rx) {
		if (rx == 0) {
			return;
		}

		if (this.activeController == null) {
			// fail safe if something wrong, better fail than guess
			draggingDone();
			return;
		}

		Rectangle bounds = this.browserAttachedComposite.getBounds();
		Point browserSize = this.browser.getSize();

		DragConstraints constraints = this.activeController.getResizeConstraints();

		int x = rx;

		int w = bounds.width - x; // next w

		if (x < 0) {
			if (constraints.max > 0 && w > constraints.max) {
				x += w - constraints.max;
			}
		} else {
			if (constraints.min > 0 && w < constraints.min) {
				x -= constraints.min - w;
			}
		}

		// Already at the limit, so nothing changes.
		if (x == 0) {
			return;
		}

		bounds.x += x;
		bounds.width -= x;
		this.browserAttachedComposite.setBounds(bounds);

		
		// The browser width changes by the same amount as the overlay.
		browserSize.x -= x;
		this.browser.setSize(browserSize);
		
		// Hover mode keeps a pixel width; side-by-side keeps a percentage of constraints.width.
		// For example, width 600 of 1000 gives 60.
		if (constraints.expandOnHover) {
			// remember the new expanded width
			this.dragStopExpandSize = bounds.width;

			// flag clear of the side by side percentage
			this.dragStopSbSPercent = -1;

		} else {
			// remember the new side by side percentage
			this.dragStopExpandSize = -1;

			this.dragStopSbSPercent = (double) bounds.width / constraints.width * 100;
		}

		// Only side-by-side drags are saved by this debounce job.
		if (!constraints.expandOnHover) {
			if (this.draggingPersistJob == null) {
				this.draggingPersistJob = new UIJob("Persist Drag Event") {
					@Override
					public IStatus runInUIThread(IProgressMonitor monitor) {
						PreviewBrowser.this.draggingDone();
						return Status.OK_STATUS;
					}
				};
				this.draggingPersistJob.schedule(RESIZE_DRAG_PERSIST_DELAY);
			} else {
				this.draggingPersistJob.cancel();
				this.draggingPersistJob.schedule(RESIZE_DRAG_PERSIST_DELAY);
			}
		}
	}

	/**
	 * Widths are raised to at least 200 px and percentages kept between 20 and 80, so 15 becomes
	 * 20. The fields start at 0 and are reset to -1, so nothing is written twice. Errors from
	 * flush are ignored.
	 */
	public void draggingDone() {
		IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.ui");

		boolean flush = false;

		if (this.dragStopExpandSize > 0) {
			this.dragStopExpandSize = Math.max(this.dragStopExpandSize, 200);
			prefs.putInt("codemix.onhover.expanded", this.dragStopExpandSize);
			this.dragStopExpandSize = -1;
			flush = true;

		}

		if (this.dragStopSbSPercent > 0) {
			this.dragStopSbSPercent = Math.max(this.dragStopSbSPercent, 20);
			this.dragStopSbSPercent = Math.min(this.dragStopSbSPercent, 80);
			prefs.putDouble("codemix.sidebyside.percentage", this.dragStopSbSPercent);
			this.dragStopSbSPercent = -1;
			flush = true;
		}

		if (flush) {
			try {
				prefs.flush();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Null until the first preview creates the browser.
	 */
	public BrowserWithNav getBrowser() {
		return this.browser;
	}
}
