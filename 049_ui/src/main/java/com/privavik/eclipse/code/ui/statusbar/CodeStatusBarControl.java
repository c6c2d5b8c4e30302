/*
 * Shows the engine state in the status bar as a notice icon plus a clickable label, and keeps both
 * in step with engine state changes. stateChanged is the entry point: it records the state, starts
 * or cancels a startup-warning job, replaces the engine-status notice with one built from icon,
 * tooltip and importance, forwards the state to the popup content and recolours the label. The
 * warning job and the "not ready yet" callback both call stateChanged again on the UI thread, so
 * the icon and importance can change without a new engine event. Icons are built once per state
 * variant and kept in a cache.
 */
package com.privavik.eclipse.code.ui.statusbar;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.api.EngineState;
import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.notice.CodeMixNoticeStatusBarControl;
import com.privavik.eclipse.code.ui.notice.Notice;
import com.privavik.eclipse.code.ui.notice.NoticeService;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.IconImageDescriptor;
import com.privavik.eclipse.code.webicons.StandardIconDefinition;
import com.privavik.eclipse.code.webicons.WebIcon;
import com.privavik.eclipse.code.webicons.XY;
import com.privavik.eclipse.intro.popups.animation.CloseAnimationService;
import com.privavik.eclipse.intro.popups.content.IPopupContent;
import com.privavik.eclipse.intro.popups.service.ControlPopupTarget;
import com.privavik.eclipse.intro.popups.service.PopupService;
import com.privavik.eclipse.intro.popups.service.UpAndRightPopupLayout;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.StatusLineLayoutData;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.json.simple.JSONObject;

public class CodeStatusBarControl extends Composite {

	private static final String CODEMIX_ENGINE_STATUS_NOTICE_ID = "codemix.engine.status";
	private static final String CODEMIX_EVERGREEN_STATUS_NOTICE_ID = "codemix.evergreen.status";
	private static final int ERROR_DISPLAY_TIMEOUT = 60000;
	/**
	 * Delay in milliseconds (30 s) after entering STARTING or RESTARTING before the warning job
	 * checks whether startup is still in progress.
	 */
	private static final int ENGINE_STARTUP_WARNING_TIMEOUT = 30000;

	/**
	 * Non-null while a check is scheduled or about to call stateChanged again, which stops
	 * stateChanged from scheduling a second job.
	 */
	private Job warnAboutEngineStartupJob = null;
	/**
	 * Set by the job once startup outlasts the timeout, raising importance by one and turning the
	 * starting and restarting icons orange; cleared when a new job is scheduled or a pending job
	 * is cancelled on CONNECTED.
	 */
	private boolean warnAboutEngineStartupTimeout = false;

	private Label label;
	private Color labelColorNotice;
	private Color labelColorConnected;
	private CodeMixNoticeStatusBarControl codemixNoticeControl;
	/**
	 * Created lazily by the first notice that asks for popup content and then shared by every
	 * later notice, so stateChanged can push updates to the single instance.
	 */
	protected EngineStatePopupContent engineStatusContent;

	private GridLayout mainLayout;

	/**
	 * Starts at ABOUT_TO_BE_STARTED so the constructor can publish a notice before any engine
	 * event; the warning job also reads it from a worker thread.
	 */
	private EngineState currentEngineState = EngineState.ABOUT_TO_BE_STARTED;

	/**
	 * Keyed by state name plus flag suffixes, e.g. "STARTINGtrue" after a startup timeout,
	 * "CONNECTEDfalse" for connected but not ready, "CONNECTEDtruetrue" when both flags are true.
	 */
	private Map<String, ImageDescriptor> cachedDescriptors = new HashMap<>();

	public CodeStatusBarControl(Composite parent) {
		super(parent, SWT.NONE);
		
		mainLayout = GridLayoutFactory.fillDefaults().numColumns(3).spacing(3, 0).extendedMargins(3, 3, 0, 0).create();
		setLayout(mainLayout);
		// Publishes the initial ABOUT_TO_BE_STARTED notice before the notice control and the label
		// are created.
		updateNotice(CODEMIX_ENGINE_STATUS_NOTICE_ID, getNoticeForEngineStatus(currentEngineState));

		codemixNoticeControl = new CodeMixNoticeStatusBarControl(this);
		codemixNoticeControl
				.setLayoutData(GridDataFactory.fillDefaults().indent(2, 0).grab(false, true).create());
		
		label = new Label(this, SWT.NONE);
		label.setText("CodeMix");
		label.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));
		// On the dark theme the label is forced to white, and this colour is then captured below
		// as the notice colour.
		if (PlatformUIUtil.isEclipseDarkTheme()) {
			label.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		}
		// The label anchors popups: it is registered under the same target id that the click
		// handler passes to showPopup, and it also serves as the close-animation target.
		ControlPopupTarget target = new ControlPopupTarget(label, new UpAndRightPopupLayout());
		target.setMargins(4, 22, 2, 1);
		CloseAnimationService.getInstance().setAnimationTargetProvider(target);
		PopupService.getInstance().registerTarget("codemix.statusbar", target);
		label.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				Notice notice = NoticeService.getInstance().getCurrentNotice();
				// An IMMEDIATE notice is performed directly and removed only if perform returns
				// true; with no notice or any other mode the history popup opens instead.
				if (notice != null && notice.getMode() == Notice.NoticePopupMode.IMMEDIATE) {
					boolean goAway = notice.perform();
					if (goAway)
						NoticeService.getInstance().removeNotice(notice);
				} else
					PopupService.getInstance().showPopup("popup.history", "codemix.statusbar", false);
			}
		});
		labelColorNotice = label.getForeground();
		// Connected state uses a dimmed label color blended toward the background
		Color c1 = label.getForeground();
		Color c2 = label.getBackground();
		// Blends each channel 60% foreground and 40% background, truncated; e.g. foreground 0 on
		// background 240 gives 96.
		labelColorConnected = new Color(getDisplay(),
				(int) (c1.getRed() * 0.6 + c2.getRed() * 0.4), (int) (c1.getGreen() * 0.6 + c2.getGreen() * 0.4),
				(int) (c1.getBlue() * 0.6 + c2.getBlue() * 0.4));
		
		// Size hint for the status line: preferred width plus 14 pixels, height at least 16; a
		// preferred size of 80x14 gives 94x16.
		StatusLineLayoutData layoutData = new StatusLineLayoutData();
		Point size = this.computeSize(-1, -1);
		layoutData.widthHint = size.x + 14;
		layoutData.heightHint = Math.max(16, size.y);
		setLayoutData(layoutData);
	}
	
	/**
	 * Icon, tooltip and importance are computed once here, so a later change of the timeout flag
	 * or readiness only shows after stateChanged builds a fresh notice under the same id.
	 */
	private Notice getNoticeForEngineStatus(final EngineState sessionState) {
		final ImageDescriptor imageDescriptor = getStateImage(sessionState);
		final String tooltip = getStateTooltip(sessionState);
		final int importance = getStatusImportance(sessionState);
		return new Notice(CODEMIX_ENGINE_STATUS_NOTICE_ID, importance, tooltip) {
						
			@Override
			public ImageDescriptor getIconDescriptor() {
				return imageDescriptor;
			}
			
			@Override
			public boolean perform() {
				// Returning false keeps the notice registered if it is ever performed.
				return false;
			}
			
			@Override
			public void displayed() {
			}
			
			@Override
			public IPopupContent createPopupContentProvider() {
				if (engineStatusContent == null)
					engineStatusContent = new EngineStatePopupContent();
				return engineStatusContent;
			}
			
			@Override
			public NoticePopupMode getMode() {
				// Only DISCONNECTED and STARTING offer the state popup content; RESTARTING and
				// every other state return NONE.
				switch (sessionState) {
				case DISCONNECTED:
				case STARTING:
					return NoticePopupMode.SHOW_CONTENT;
				default:
					return NoticePopupMode.NONE;
				}
			}
		};
	}
	

	/**
	 * Touches SWT widgets, so it must run on the UI thread; the internal callers reach it through
	 * asyncExec. The state is recorded before the disposed check so the warning job still reads
	 * the latest value.
	 */
	public void stateChanged(EngineState sessionState) {
		currentEngineState = sessionState;
		if (codemixNoticeControl.isDisposed())
			return;

		// A RESTARTING that arrives while a job is already pending does not restart the timer.
		if (warnAboutEngineStartupJob == null && (EngineState.STARTING == sessionState || EngineState.RESTARTING == sessionState)) {
			warnAboutEngineStartupTimeout = false;
			warnAboutEngineStartupJob = new StartupWarningJob();
			warnAboutEngineStartupJob.schedule(ENGINE_STARTUP_WARNING_TIMEOUT);
		} else if (warnAboutEngineStartupJob != null && EngineState.CONNECTED == sessionState) {
			warnAboutEngineStartupJob.cancel();
			warnAboutEngineStartupJob = null;
			warnAboutEngineStartupTimeout = false;
		}
		// The notice is rebuilt on every call, even for an unchanged state, so changes to the flag
		// or to readiness reach the status bar.
		updateNotice(CODEMIX_ENGINE_STATUS_NOTICE_ID, getNoticeForEngineStatus(sessionState));

		if (engineStatusContent != null)
			engineStatusContent.onEngineStateChange(sessionState);

		label.setForeground(sessionState == EngineState.CONNECTED ? labelColorConnected : labelColorNotice);
	}


	/**
	 * A system job, so it is kept out of the user-visible progress reporting.
	 */
	private final class StartupWarningJob extends Job {
		public StartupWarningJob() {
			super("Engine Startup Timeout Warning");
			setSystem(true);
			setUser(false);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// When the engine has already left startup, clearing the reference lets the next
			// STARTING or RESTARTING schedule a fresh job.
			if (currentEngineState != EngineState.STARTING && currentEngineState != EngineState.RESTARTING) {
				warnAboutEngineStartupJob = null;
				return Status.CANCEL_STATUS;
			}

			// Set before posting to the UI thread so that the rebuilt notice picks up the raised
			// importance and orange icon.
			warnAboutEngineStartupTimeout = true;

			// The reference is cleared only after stateChanged has run, so that call cannot
			// schedule a second job.
			Display.getDefault().asyncExec(() -> {
				stateChanged(currentEngineState);
				warnAboutEngineStartupJob = null;
			});
			
			return Status.OK_STATUS;
		}
	}

	/**
	 * An IllegalAccessException from the notice service is logged rather than thrown, so the rest
	 * of stateChanged still runs.
	 */
	private void updateNotice(String id, final Notice notice) {
		try {
			NoticeService.getInstance().updateNotice(id, notice);
		} catch (IllegalAccessException e) {
			CodeUI.getDefault().log(e);
		}
	}
	private String getStateTooltip(EngineState sessionState) {
		switch (sessionState) {
		case ABOUT_TO_BE_STARTED:
			return "The CodeMix Engine is about to be started";
		case STARTING:
			return "The CodeMix Engine is starting up";
		case CONNECTED:
		    // For CONNECTED the text depends on engine readiness; the default case reuses the
		    // connected text.
		    if (EngineService.getEngine().isReady()) {
	            return "The CodeMix Engine is connected";
		    } else {
                return "The CodeMix Engine is initializing language services";
		    }
		case DISCONNECTED:
			return "The CodeMix Engine is not connected";
		case RESTARTING:
			return "The CodeMix Engine is restarting";
		default:
			return "The CodeMix Engine is connected";
		}
	}
	
	/**
	 * E.g. STARTING gives 30, or 31 after the timeout; RESTARTING gives 40 or 41; DISCONNECTED
	 * 100; CONNECTED and unknown states 0.
	 */
	private int getStatusImportance(EngineState sessionState) {
		switch (sessionState) {
		case ABOUT_TO_BE_STARTED:
			return 20;
		case STARTING:
			return 30 + (warnAboutEngineStartupTimeout ? 1 : 0);
		case RESTARTING:
			return 40 + (warnAboutEngineStartupTimeout ? 1 : 0);
		case DISCONNECTED:
			return 100;
		case CONNECTED:
		default:
			return 0;
		}
	}
	
	
	private ImageDescriptor getStateImage(EngineState sessionState) {
		String cacheKey = sessionState.toString();
		String icon;
		IconColor foregroundColor;
		IconColor fillColor;
		fillColor = null;
		boolean isReady = EngineService.getEngine().isReady();
		// The key is extended before the cache lookup so that each flag combination maps to its
		// own descriptor.
		if (warnAboutEngineStartupTimeout)
			cacheKey+=warnAboutEngineStartupTimeout;

		if (sessionState == EngineState.CONNECTED) {
			cacheKey+=isReady;
			// Registered before the cache lookup, so every call while connected but not ready adds
			// a callback; once ready it calls stateChanged again if still CONNECTED, switching the
			// icon from orange to blue.
			if (!isReady) {
				CodeService.getService().runWhenReady(() -> {
					EngineState state = EngineService.getEngine().getCurrentState();
					if (state == EngineState.CONNECTED) {
						Display.getDefault().asyncExec(() -> {
							stateChanged(state);
						});
					}
				});
			}
		}
		if (cachedDescriptors.containsKey(cacheKey)) {
			return cachedDescriptors.get(cacheKey);
		}
		
		switch (sessionState) {
		case ABOUT_TO_BE_STARTED:
			icon = "materialdesign:checkbox-blank-circle-outline";
			foregroundColor = IconColor.blue;
			break;
		case STARTING:
			icon = "ionicons:gear-a";
			foregroundColor = warnAboutEngineStartupTimeout ? IconColor.orange : IconColor.blue;
			break;
		case CONNECTED:
			icon = "ionicons:android-checkmark-circle";
			foregroundColor = isReady ? IconColor.blue : IconColor.orange;
			break;
		case DISCONNECTED:
			icon = "flatgenuitec:debug-disconnect";
			foregroundColor = IconColor.red;
			break;
		case RESTARTING:
			icon = "materialdesign:reload";
			foregroundColor = warnAboutEngineStartupTimeout ? IconColor.orange : IconColor.blue;
			break;
		default:
			icon = "ionicons:android-checkmark-circle";
			foregroundColor = IconColor.blue;
			break;
		}

		
		// Reached only on a cache miss; the new descriptor is stored under the extended key.
		ImageDescriptor descriptor = getImageFor(icon, foregroundColor, fillColor);
		cachedDescriptors.put(cacheKey, descriptor);
		return descriptor;
	}

	/**
	 * Builds a 14x14 icon definition from an empty JSON object, then sets the looked-up icon, its
	 * colour and its fill (null from the only caller).
	 */
	private ImageDescriptor getImageFor(String icon, IconColor foregroundColor, IconColor fillColor) {
		StandardIconDefinition iconDefinition = new StandardIconDefinition(new JSONObject());
		iconDefinition.setSize(new XY(14.0F, 14.0F));
		iconDefinition.getIcon().setIcon(WebIcon.lookupByID(icon, false));
		iconDefinition.getIcon().setColor(foregroundColor);
		iconDefinition.getIcon().setFill(fillColor);
		return new IconImageDescriptor(iconDefinition);
	}

	@Override
	public void dispose() {
		// Unregisters first so the status-bar service stops holding this control before its
		// widgets are disposed.
		CodeStatusBarService.getInstance().unregisterControl(this);
		super.dispose();
	}

}
