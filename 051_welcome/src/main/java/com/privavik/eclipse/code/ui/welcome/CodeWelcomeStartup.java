/*
 * Runs once per workbench start and decides which first-run and follow-up experiences to show.
 * These are the welcome editor and view, a release-notes notice, day-one and day-two popups, an
 * install survey, a live-chat feedback popup, a coupon offer and the key-binding setup.
 * earlyStartup reads the current release from a bundled JSON file and hands off to doStartup in a
 * background job. doStartup computes its decisions from stored flags before it overwrites them,
 * persists the flags, and then schedules the UI work as delayed jobs that wait for the workbench
 * window. Most flags are kept in both the workspace (instance) and configuration preference scopes
 * and checked in both, so the welcome, for example, is not shown again in a new workspace of an
 * existing configuration.
 */
package com.privavik.eclipse.code.ui.welcome;

import com.privavik.eclipse.code.ILicenseValidator;
import com.privavik.eclipse.code.LicenseUtil;
import com.privavik.eclipse.code.ViperCore;
import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.MigrateExtensionsHelper;
import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.code.core.coupons.CouponsDownloader;
import com.privavik.eclipse.code.core.extensions.ExtensionRecommendations;
import com.privavik.eclipse.code.core.extensions.P2Utils;
import com.privavik.eclipse.code.core.languages.Coexistence;
import com.privavik.eclipse.code.core.performance.PerformanceMonitor;
import com.privavik.eclipse.code.core.survey.SurveyActivityController;
import com.privavik.eclipse.code.core.survey.SurveyType;
import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.InjectViewInPerspective;
import com.privavik.eclipse.code.ui.bindings.BindingDelegate;
import com.privavik.eclipse.code.ui.bindings.CodeMixBindings;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.editor.CodeEditor;
import com.privavik.eclipse.code.ui.extensions.ExtensionsUIService;
import com.privavik.eclipse.code.ui.notice.Notice;
import com.privavik.eclipse.code.ui.notice.NoticeService;
import com.privavik.eclipse.code.ui.util.SettingsMigrationUtil;
import com.privavik.eclipse.code.ui.welcome.editors.CodeMixWelcomeEditor;
import com.privavik.eclipse.code.ui.welcome.editors.CodeMixWelcomeEditorInput;
import com.privavik.eclipse.code.ui.welcome.internal.CodeWelcomeController;
import com.privavik.eclipse.code.ui.welcome.internal.WindowsDefenderCheckService;
import com.privavik.eclipse.code.ui.welcome.pages.UpdatesHistory;
import com.privavik.eclipse.code.vU;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.IconImageDescriptor;
import com.privavik.eclipse.code.webicons.StandardIconDefinition;
import com.privavik.eclipse.code.webicons.WebIcon;
import com.privavik.eclipse.code.webicons.XY;
import com.privavik.eclipse.intro.popups.content.IPopupContent;
import com.privavik.eclipse.intro.popups.service.PopupService;
import com.privavik.eclipse.server.ui.editor.preview.BrowserManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.equinox.internal.p2.metadata.IRequiredCapability;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.IRequirement;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.intro.IIntroPart;
import org.eclipse.ui.progress.UIJob;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.osgi.service.prefs.BackingStoreException;

/**
 * As an IStartup, earlyStartup is invoked by the workbench's early-startup mechanism. The instance
 * keeps currentRelease for the notice callbacks and the helper checks.
 */
public class CodeWelcomeStartup implements IStartup {

	/**
	 * Developer overrides read from JVM system properties. Boolean.getBoolean is true only when
	 * the property equals "true", ignoring case, so -Dalways.show.welcome=true forces the welcome
	 * regardless of stored preferences, and the other flags work the same way.
	 */
	private static final boolean ALWAYS_SHOW_WELCOME = Boolean.getBoolean("always.show.welcome"); //$NON-NLS-1$
	private static final boolean ALWAYS_SHOW_VIEW = Boolean
			.getBoolean("always.show.codemix.view"); //$NON-NLS-1$
	private static final boolean ALWAYS_SHOW_RELEASE_NOTES = Boolean
			.getBoolean("always.show.codemix.releases.notes"); //$NON-NLS-1$
	private static final boolean ALWAYS_SHOW_DAY1_WELCOME = Boolean
			.getBoolean("always.show.day1.welcome"); //$NON-NLS-1$
	private static final boolean ALWAYS_SHOW_DAY2_WELCOME = Boolean
			.getBoolean("always.show.day2.welcome"); //$NON-NLS-1$
	private static final boolean ALWAYS_REQUEST_INSTALL_SURVEY = Boolean
			.getBoolean("always.request.install.survey"); //$NON-NLS-1$
	private static final boolean ALWAYS_OFFER_LICENSE_COUPON = Boolean
			.getBoolean("always.offer.codemix.coupon"); //$NON-NLS-1$

	/**
	 * Delay in milliseconds for the install survey job when the property is set. Long.getLong
	 * yields null when the property is absent or not a number, and requestSurvey then falls back
	 * to three hours.
	 */
	private static final Long OVERRIDE_INSTALL_SURVEY_TIME = Long
			.getLong("override.install.survey.time");

	private static final String START_TUTORIAL = "tutorial.start.on.launch";
	private static final String PREF_CODEMIX_LIVECHAT_FEEDBACK = "codemix.livechat.feedback"; //$NON-NLS-1$
	private static final String PREF_CODEMIX_LIVECHAT_FEEDBACK_DISPLAYED = "codemix.livechat.feedback.displayed"; //$NON-NLS-1$

	/**
	 * Holds the last acknowledged release string. Its absence in both scopes is what isNewInsall
	 * treats as a new install, and shouldShowSyntaxColiringMessage parses a dotted date from its
	 * last word.
	 */
	private static final String PREF_LAST_RELEASE_NOTES_DISPLAYED = "last.release.notes.displayed"; //$NON-NLS-1$
	/**
	 * MessageFormat pattern in which {0} becomes currentRelease with whitespace removed, giving
	 * one configuration key per release that records when its notice was first displayed.
	 */
	private static final String PREF_RELEASE_NOTIFIED_FIRST_TIME = "last.release.notes.notified.first.time.{0}"; //$NON-NLS-1$
	private static final String PREF_FIRST_OPEN = "flowViewFirstOpen"; //$NON-NLS-1$

	private static final String SHOWED_WELCOME = "codemix.showed.welcome"; //$NON-NLS-1$
	private static final String SHOWED_VIEW = "codemix.showed.view"; //$NON-NLS-1$

	private static final String CLEANUP_BINDINGS = "codemix.cleanup.bindings"; //$NON-NLS-1$

	private static final String DEVSTYLE_BREADCRUMB_PREF = "devstyle.breadcrumb.turned.off"; //$NON-NLS-1$

	/**
	 * Millisecond time of the launch that showed the welcome. The coupon and day-one checks
	 * measure from it, and -1 means unset.
	 */
	private static final String PREF_FIRST_LAUNCH = "codemix.first.laungh.time"; //$NON-NLS-1$

	private static final String PREF_DAY1_DISPLAYED_TIME = "codemix.day1.message.displayed.time"; //$NON-NLS-1$

	private static final String PREF_DAY2_MESSAGE_DISPLAYED = "codemix.day2.message.displayed"; //$NON-NLS-1$

	private static final String PREF_INSTALL_SURVEY_REQUESTED = "codemix.survey.install.requested"; //$NON-NLS-1$

	/**
	 * Set in earlyStartup before doStartup runs; null when the bundled releases file could not be
	 * read.
	 */
	private String currentRelease;

	/**
	 * Existing views next to which the injected views are placed in the perspective.
	 */
	private static final String[] defaultViewSiblings = { "org.eclipse.ui.console.ConsoleView", //$NON-NLS-1$
			"org.eclipse.ui.views.TaskList", "org.eclipse.ui.views.ProblemView" }; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Filled once in the static block. prepareCodeMixViewsAndWelcomeState injects these views once
	 * the workbench window is ready.
	 */
	private static final List<String> viewsToInject = new ArrayList<String>();

	static {
		viewsToInject.add("com.privavik.eclipse.code.ui.welcome.view"); //$NON-NLS-1$
		viewsToInject.add("com.privavik.eclipse.tutorial.view"); //$NON-NLS-1$
		viewsToInject.add("com.privavik.eclipse.code.ui.terminal.plus"); //$NON-NLS-1$
	}

	/**
	 * The release is read synchronously so CodeUI gets the version before anything else. The rest
	 * runs in a system job, hidden from the progress UI and delayed by 500 ms.
	 */
	public void earlyStartup() {
		currentRelease = getCurrentReleaseFromJson();
		CodeUI.initVersion(currentRelease);
		Job job = new Job("Init CodeMix") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				doStartup();
				return Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		job.schedule(500);
	}

	public void doStartup() {
		// When disabled, the method exits before any preference is read or written, so all flags
		// stay as they were.
		if (!CodeCore.isEnabled()) {
			return;
		}

		// Instance scope is per workspace and configuration scope is shared by the workspaces of
		// one installation; the same keys are kept in both.
		IEclipsePreferences wsPrefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.ui.welcome"); //$NON-NLS-1$
		IEclipsePreferences confPrefs = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.code.ui.welcome"); //$NON-NLS-1$
		IEclipsePreferences codeUIInstancePrefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.ui"); //$NON-NLS-1$
		IEclipsePreferences codeUIConfigPrefs = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.code.ui"); //$NON-NLS-1$

		// Every flag is computed before the writes further down, because those writes set
		// SHOWED_WELCOME and the other markers to true. cleanupBindings needs workspace
		// SHOWED_WELCOME true and initializeBindings needs it false, so the two are never true
		// together.
		boolean cleanupBindings = !wsPrefs.getBoolean(CLEANUP_BINDINGS, false)
				&& wsPrefs.getBoolean(SHOWED_WELCOME, false);

		boolean initializeBindings = !wsPrefs.getBoolean(SHOWED_WELCOME, false);

		// Without the property, the welcome needs a product accepted by isFreshCodeMixForWelcome
		// and no SHOWED_WELCOME in either scope.
		boolean showWelcome = ALWAYS_SHOW_WELCOME
				|| (isFreshCodeMixForWelcome() && !wsPrefs.getBoolean(SHOWED_WELCOME, false)
						&& !confPrefs.getBoolean(SHOWED_WELCOME, false));

		// A non-blank tutorial start value forces showView even when the view was already shown.
		boolean willStartTutorial = !wsPrefs.get(START_TUTORIAL, "").trim().isEmpty();

		boolean showView = ALWAYS_SHOW_VIEW || willStartTutorial
				|| (!wsPrefs.getBoolean(SHOWED_VIEW, false) && !confPrefs.getBoolean(SHOWED_VIEW, false));

		// Static field on CodeEditor, set here for the session. It also decides below whether
		// coupons are downloaded.
		CodeEditor.OFFER_COUPON = ALWAYS_OFFER_LICENSE_COUPON
				|| shouldOfferCouponPopup(wsPrefs, confPrefs, codeUIInstancePrefs, codeUIConfigPrefs);

		boolean displayDay1Message = ALWAYS_SHOW_DAY1_WELCOME
				|| shouldShowDay1Message(wsPrefs, confPrefs);

		boolean displayDay2Message = ALWAYS_SHOW_DAY2_WELCOME
				|| shouldShowDay2Message(wsPrefs, confPrefs);

		// Needs the survey enabled, a new install and no earlier request in either scope, unless
		// the property forces it. isNewInsall is read here before the showWelcome branch stores
		// the release, which would make it false.
		final boolean requestInstallSurvey = (SurveyActivityController.getInstance()
				.isShowSurveyEnabled() && isNewInsall(wsPrefs, confPrefs)
				&& !wsPrefs.getBoolean(PREF_INSTALL_SURVEY_REQUESTED, false)
				&& !confPrefs.getBoolean(PREF_INSTALL_SURVEY_REQUESTED, false))
				|| ALWAYS_REQUEST_INSTALL_SURVEY;

		boolean showSyntaxColoringChangesMessage = shouldShowSyntaxColiringMessage(wsPrefs,
				confPrefs, codeUIInstancePrefs, codeUIConfigPrefs);

		MigrateExtensionsHelper.checkMigration();

		// New installs default missing tips to "newuser", mark the validation tip as shown and use
		// the "new" coexistence mode. Existing installs get "legacy" mode, turn off the
		// editor-usage survey and default missing tips to "upgrade".
		if (isNewInsall(wsPrefs, confPrefs)) {
			if (codeUIInstancePrefs.get("codemix.show.control.panel.tip",
					codeUIConfigPrefs.get("codemix.show.control.panel.tip", null)) == null) {
				codeUIInstancePrefs.put("codemix.show.control.panel.tip", "newuser");
				codeUIConfigPrefs.put("codemix.show.control.panel.tip", "newuser");
			}

			codeUIInstancePrefs.put("codemix.show.validation.tip", "shown");
			codeUIConfigPrefs.put("codemix.show.validation.tip", "shown");

			codeUIConfigPrefs.put("codemix.coexistence.mode", "new");

		} else {
			codeUIConfigPrefs.putBoolean("request.editor.usage.survey", false);
			codeUIInstancePrefs.putBoolean("request.editor.usage.survey", false);

			codeUIConfigPrefs.put("codemix.coexistence.mode", "legacy");

			if (codeUIInstancePrefs.get("codemix.show.control.panel.tip",
					codeUIConfigPrefs.get("codemix.show.control.panel.tip", null)) == null) {
				codeUIInstancePrefs.put("codemix.show.control.panel.tip", "upgrade");
				codeUIConfigPrefs.put("codemix.show.control.panel.tip", "upgrade");
			}
			if (codeUIInstancePrefs.get("codemix.show.validation.tip",
					codeUIConfigPrefs.get("codemix.show.validation.tip", null)) == null) {
				codeUIInstancePrefs.put("codemix.show.validation.tip", "upgrade");
				codeUIConfigPrefs.put("codemix.show.validation.tip", "upgrade");
			}
		}
		// The markers are set unconditionally in both scopes, so the welcome and view decisions
		// above apply only on this first run unless the properties force them. CLEANUP_BINDINGS is
		// kept per workspace only.
		wsPrefs.putBoolean(SHOWED_WELCOME, true);
		confPrefs.putBoolean(SHOWED_WELCOME, true);
		wsPrefs.putBoolean(SHOWED_VIEW, true);
		confPrefs.putBoolean(SHOWED_VIEW, true);
		wsPrefs.putBoolean(CLEANUP_BINDINGS, true);

		if (showWelcome) {
			// Storing the release makes isNewInsall false from now on and keeps the release-notes
			// notice for this release from being added.
			wsPrefs.put(PREF_LAST_RELEASE_NOTES_DISPLAYED, currentRelease);
			confPrefs.put(PREF_LAST_RELEASE_NOTES_DISPLAYED, currentRelease);

			// Reference point for the coupon and day-one checks, which compare its day of month
			// with the current one.
			long firstLaunchtime = System.currentTimeMillis();

			wsPrefs.putLong(PREF_FIRST_LAUNCH, firstLaunchtime);
			confPrefs.putLong(PREF_FIRST_LAUNCH, firstLaunchtime);

			if (requestInstallSurvey) {
				requestSurvey();
				wsPrefs.putBoolean(PREF_INSTALL_SURVEY_REQUESTED, true);
				confPrefs.putBoolean(PREF_INSTALL_SURVEY_REQUESTED, true);
			}

			codeUIInstancePrefs.putBoolean("reportMetricsAfterFirstEditor", true); //$NON-NLS-1$
			codeUIInstancePrefs.putLong("reportFirstEditorOpened", System.currentTimeMillis()); //$NON-NLS-1$

			Job job = new Job("Verify 1 hour performance") {

				@Override
				protected IStatus run(IProgressMonitor monitor) {
					PerformanceMonitor.getInstance().reportAnomolies("postinstall");
					return Status.OK_STATUS;
				}

			};
			job.setSystem(true);
			// 1 * 60 * 60 * 1000 = 3,600,000 ms after this first-run start, the performance
			// monitor reports with the "postinstall" label.
			job.schedule(1 * 60 * 60 * 1000); // 1h
		}

		// Persists the first-run markers before the popups and jobs below. A store failure is
		// ignored, so the values are then not persisted.
		try {
			wsPrefs.flush();
			confPrefs.flush();
		} catch (BackingStoreException e) {
			// Ignored
		}

		// schedule Enable prompting for errors if not done so already
		scheduleErrorDetectedPopupEnablement();

		// schedule and run feedback popup
		scheduleFeedbackPopupIfNeeded(wsPrefs, showWelcome);
		// Scheduling runs first, so on a first run the stored time lies at least seven days ahead
		// and this check does not fire.
		displayFeedbackPopupIfNeeded(wsPrefs);

		runPreferencesMigraton();

		// BrowserManager initialization is deferred by 10,000 ms in its own system job.
		loadBrowsers();

		// The notice covers upgrades only. When showWelcome ran, the release was just stored.
		// shouldShowReleaseNotes also needs a release that differs from the stored one and a
		// notice first shown no more than five days ago.
		if (ALWAYS_SHOW_RELEASE_NOTES
				|| (!showWelcome && shouldShowReleaseNotes(wsPrefs, confPrefs))) {

			NoticeService.getInstance()
					.addNotice(new Notice("codemix.release.notes", 10, //$NON-NLS-1$
							"Learn about installed CodeMix updates!") {

						// Runs when the user acts on the notice. It opens the updates-history
						// dialog and records this release as seen, so the notice is not added on
						// later starts. It opens the view only while the first-open flag is
						// absent, defaulting to true, or true in both scopes.
						@Override
						public boolean perform() {
							CodeWelcomeController controller = new CodeWelcomeController();
							controller.addPage(new UpdatesHistory());

							controller.createDialog();

							wsPrefs.put(PREF_LAST_RELEASE_NOTES_DISPLAYED, currentRelease);
							confPrefs.put(PREF_LAST_RELEASE_NOTES_DISPLAYED, currentRelease);
							if (wsPrefs.getBoolean(PREF_FIRST_OPEN, true)
									&& confPrefs.getBoolean(PREF_FIRST_OPEN, true)) {
								openCodeMixView();
							}

							try {
								wsPrefs.flush();
								confPrefs.flush();
							} catch (BackingStoreException e) {
							}
							return true;
						}

						// The first display starts the five-day window that
						// isReleasesNoticeExpired checks.
						@Override
						public void displayed() {
							saveFirstTimeCodeMixAnnounceDisplayed();
						}

						@Override
						public ImageDescriptor getIconDescriptor() {
							// Builds a 14x14 red gift web icon, filled white under either dark
							// theme.
							IconColor primaryColor = IconColor.red;
							StandardIconDefinition iconDefinition = new StandardIconDefinition(
									new JSONObject());
							iconDefinition.setSize(new XY(14, 14));
							iconDefinition.getIcon()
									.setIcon(WebIcon.lookupByID("fontawesome:gift", false)); //$NON-NLS-1$
							iconDefinition.getIcon().setColor(primaryColor);
							if (PlatformUIUtil.isDarkThemeUsed() || PlatformUIUtil.isEclipseDarkTheme()) {
								iconDefinition.getIcon().setFill(IconColor.white);
							}
							return new IconImageDescriptor(iconDefinition);
						}

						@Override
						public IPopupContent createPopupContentProvider() {
							return null;
						}

						@Override
						public NoticePopupMode getMode() {
							return NoticePopupMode.IMMEDIATE;
						}
					});
		}

		// Both popups wait for CodeService to be ready, and day one takes precedence, so at most
		// one shows per start. The day-one time stored here is what day two is measured from on a
		// later start.
		if (displayDay1Message || displayDay2Message) {
			CodeService.getService().runWhenReady(() -> {
				if (displayDay1Message) {
					long displayedtime = System.currentTimeMillis();
					wsPrefs.putLong(PREF_DAY1_DISPLAYED_TIME, displayedtime);
					confPrefs.putLong(PREF_DAY1_DISPLAYED_TIME, displayedtime);
					// asyncExec posts the popup to the SWT UI thread.
					Display.getDefault().asyncExec(() -> PopupService.getInstance().showPopup(
							"codemix.welcome.day1", "codemix.statusbar", true));
				} else if (displayDay2Message) {
					Display.getDefault().asyncExec(() -> PopupService.getInstance().showPopup(
							"codemix.welcome.day2", "codemix.statusbar", true));
					wsPrefs.putBoolean(PREF_DAY2_MESSAGE_DISPLAYED, true);
					confPrefs.putBoolean(PREF_DAY2_MESSAGE_DISPLAYED, true);
				}
			});
		}

		// The info flag is set to true once, in instance scope, when neither scope has a value.
		// Otherwise it is stored as false in both scopes, so later starts return false at the
		// first check of shouldShowSyntaxColiringMessage.
		if (showSyntaxColoringChangesMessage) {
			if (codeUIInstancePrefs.get("displaySyntaxColorInfo", null) == null //$NON-NLS-1$
					&& codeUIConfigPrefs.get("displaySyntaxColorInfo", null) == null) { //$NON-NLS-1$
				codeUIInstancePrefs.putBoolean("displaySyntaxColorInfo", true); //$NON-NLS-1$
			}
		} else {
			codeUIInstancePrefs.putBoolean("displaySyntaxColorInfo", false); //$NON-NLS-1$
			codeUIConfigPrefs.putBoolean("displaySyntaxColorInfo", false); //$NON-NLS-1$ 
		}

		try {
			codeUIInstancePrefs.flush();
			codeUIConfigPrefs.flush();
		} catch (Exception e) {
			// ignored
		}

		// Removes every binding whose CodeMixBindings entry is disabled, on the UI thread, and
		// then saves the bindings.
		if (cleanupBindings) {
			UIJob job = new UIJob("Clean up bindings") {
				@Override
				public IStatus runInUIThread(IProgressMonitor monitor) {
					BindingDelegate bindingDelegate = new BindingDelegate(
							PlatformUIUtil.getActiveWorkbench());
					for (CodeMixBindings next : CodeMixBindings.values()) {
						if (next.isEnabled()) {
							continue;
						}
						bindingDelegate.removeBinding(next);
					}
					bindingDelegate.saveBindings();

					return Status.OK_STATUS;
				}
			};
			job.setSystem(true);
			job.schedule();
		}

		// Called only to create the extensions UI service instance; the result is not used.
		ExtensionsUIService.getInstance();
		// Adds the enabled bindings only on the first start in this workspace.
		if (initializeBindings) {
			handleInitialBindings();
		}

		// Opening the welcome and view is left to a UI job that waits for the workbench. The
		// completable below is completed right after scheduling, not after the editor opens.
		prepareCodeMixViewsAndWelcomeState(showWelcome, showView);

		CodeUI.getWelcomeCompletable().complete(null);

		if (shouldDisableDevStyleBreadcrumb(wsPrefs)) {
			UIJob waitForWorkbench = new UIJob("Hide DevStyle Breadcrumb") { //$NON-NLS-1$
				@Override
				public IStatus runInUIThread(IProgressMonitor monitor) {
					Shell shell = PlatformUIUtil.getActiveShell();
					// Reschedules every 1.5 s until the workbench's active shell is also the
					// display's active shell.
					if (shell == null
							|| Display.getCurrent().getActiveShell() != shell) {
						schedule(1500);
						return Status.OK_STATUS;
					}

					if (PlatformUI.getWorkbench() != null && PlatformUI.getWorkbench()
							.getWorkbenchWindows() != null) {
						BreadcrumbUtil.getInstance()
								.setBreadCrumbVisible(PlatformUI.getWorkbench()
										.getActiveWorkbenchWindow(), false);
						// Recorded per workspace, so shouldDisableDevStyleBreadcrumb returns false
						// on later starts and the breadcrumb is hidden only once.
						wsPrefs.putBoolean(DEVSTYLE_BREADCRUMB_PREF, true);
						try {
							wsPrefs.flush();
						} catch (BackingStoreException e) {
							// Ignored
						}

					}
					return Status.OK_STATUS;
				}
			};
			waitForWorkbench.setSystem(true);
			waitForWorkbench.schedule(2500);
		}

		// The Defender check runs only on win32 and only when the elevation bundle is installed.
		if ("win32".equals(Platform.getOS()) //$NON-NLS-1$
				&& Platform.getBundle("com.privavik.eclipse.code.elevation.win32") != null) { //$NON-NLS-1$
			WindowsDefenderCheckService.getInstance().checkOnStartupIfNeeded();
		}

		if (CodeEditor.OFFER_COUPON || !vU.AS__111164asdfae2342fa().isOK()) {
			CouponsDownloader.getInstance().downloadCoupons();
		}

		ExtensionRecommendations.scheduleInstallTracking();

	}

	/**
	 * Defers BrowserManager initialization by 10,000 ms in a system job, off the startup path.
	 */
	private void loadBrowsers() {
		Job job = new Job("Load Browsers") { //$NON-NLS-1$

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				BrowserManager.getInstance().init();
				return Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		job.schedule(10000);
	}

	/**
	 * A new install is one where neither scope has a last-release-notes value; the workspace value
	 * is read with the configuration value as its default.
	 */
	private boolean isNewInsall(IEclipsePreferences wsPrefs, IEclipsePreferences confPrefs) {
		if (wsPrefs.get(PREF_LAST_RELEASE_NOTES_DISPLAYED,
				confPrefs.get(PREF_LAST_RELEASE_NOTES_DISPLAYED, null)) == null) {
			return true;
		}
		return false;
	}

	/**
	 * True only while displaySyntaxColorInfo is not false and the stored release ends in a
	 * year.month.day value that is not after a fixed reference date in the code. A new install,
	 * with no stored release, gives false.
	 */
	private boolean shouldShowSyntaxColiringMessage(IEclipsePreferences wsPrefs,
			IEclipsePreferences confPrefs, IEclipsePreferences codeUIInstancePrefs,
			IEclipsePreferences codeUIConfigPrefs) {
		if (!codeUIInstancePrefs.getBoolean("displaySyntaxColorInfo", //$NON-NLS-1$
				codeUIConfigPrefs.getBoolean("displaySyntaxColorInfo", true))) { //$NON-NLS-1$
			return false;
		}

		String lastReleaseNotesDisplayed = wsPrefs.get(PREF_LAST_RELEASE_NOTES_DISPLAYED,
				confPrefs.get(PREF_LAST_RELEASE_NOTES_DISPLAYED, null));

		if (lastReleaseNotesDisplayed == null) {
			return false;
		}

		// The stored value must end in three dot-separated numbers, which are read as year, month
		// and day.
		String lastReleaseNotesDateValue = lastReleaseNotesDisplayed
				.substring(lastReleaseNotesDisplayed.lastIndexOf(' ') + 1);
		String[] lastReleaseNotesDate = lastReleaseNotesDateValue.split("\\."); //$NON-NLS-1$

		Calendar lastReleaseNotes = Calendar.getInstance();
		// Calendar months are zero-based, so the month is reduced by one. The time-of-day fields
		// keep the current time that Calendar.getInstance set.
		lastReleaseNotes.set(Integer.valueOf(lastReleaseNotesDate[0]),
				Integer.valueOf(lastReleaseNotesDate[1]) - 1,
				Integer.valueOf(lastReleaseNotesDate[2]));

		Calendar refDate = Calendar.getInstance();
		// The month here is zero-based as well. Both calendars carry nearly the same current time
		// of day, so a release on the reference date itself compares as not after it and gives
		// true.
		refDate.set(2019, 7, 19);

		if (lastReleaseNotes.compareTo(refDate) > 0) {
			return false;
		}

		return true;
	}

	/**
	 * Checks again at run time that an install survey may still be shown, marks it offered and
	 * shows the popup once CodeService is ready. The default delay is 3 hours, converted to
	 * 10,800,000 ms.
	 */
	private void requestSurvey() {
		Job getSurveyAfterFirstLaunghJob = new Job("Request Survey") { //$NON-NLS-1$

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				if ((SurveyActivityController.getInstance().canShowSurvey(SurveyType.INSTALL)
						&& SurveyActivityController.getInstance().isShowSurveyEnabled())
						|| ALWAYS_REQUEST_INSTALL_SURVEY) {
					CodeService.getService().runWhenReady(() -> {
						SurveyActivityController.getInstance().markSurveyOffered(SurveyType.INSTALL);
						Display.getDefault().asyncExec(() -> PopupService.getInstance()
								.showPopup("codemix.survey", "codemix.statusbar", true)); //$NON-NLS-1$ //$NON-NLS-2$
					});
				}
				return Status.OK_STATUS;
			}
		};
		getSurveyAfterFirstLaunghJob.setSystem(true);
		if (OVERRIDE_INSTALL_SURVEY_TIME != null) {
			getSurveyAfterFirstLaunghJob.schedule(OVERRIDE_INSTALL_SURVEY_TIME);
		} else {
			getSurveyAfterFirstLaunghJob
					.schedule(TimeUnit.MILLISECONDS.convert(3, TimeUnit.HOURS));
		}
	}

	/**
	 * Decides the coupon offer over several starts. An active license clears candidacy. The first
	 * run, with no stored release, marks the install a candidate but returns false. A later start
	 * returns true for a candidate with a stored first-launch time once the day of month differs
	 * from that launch's.
	 */
	private boolean shouldOfferCouponPopup(IEclipsePreferences wsPrefs,
			IEclipsePreferences confPrefs, IEclipsePreferences codeUIInstancePrefs,
			IEclipsePreferences codeUIConfigPrefs) {
		if (codeUIInstancePrefs.getBoolean("codemix.license.coupon.offered", false) //$NON-NLS-1$
				|| codeUIConfigPrefs.getBoolean("codemix.license.coupon.offered", false)) { //$NON-NLS-1$
			return false;
		}

		ViperCore core = ViperCore.getDefault();
		ILicenseValidator.LICENSE_STATE licenseState = core.getLicenseState();
		if (licenseState == ILicenseValidator.LICENSE_STATE.ACTIVE_LICENSED) {
			codeUIInstancePrefs.putBoolean("candidate.for.install.coupon", false); //$NON-NLS-1$
			codeUIConfigPrefs.putBoolean("candidate.for.install.coupon", false); //$NON-NLS-1$

			return false;
		}

		String lastReleaseNotesDisplayed = wsPrefs.get(PREF_LAST_RELEASE_NOTES_DISPLAYED,
				confPrefs.get(PREF_LAST_RELEASE_NOTES_DISPLAYED, null));

		// Candidacy is set only when no scope has decided it yet, so an earlier false from an
		// active license stays.
		if (lastReleaseNotesDisplayed == null && codeUIInstancePrefs.get(
				"candidate.for.install.coupon", codeUIConfigPrefs.get("candidate.for.install.coupon", //$NON-NLS-1$ //$NON-NLS-2$
						null)) == null) {
			codeUIInstancePrefs.putBoolean("candidate.for.install.coupon", true); //$NON-NLS-1$
			codeUIConfigPrefs.putBoolean("candidate.for.install.coupon", true); //$NON-NLS-1$

			return false;
		}

		if (!codeUIInstancePrefs.getBoolean("candidate.for.install.coupon", //$NON-NLS-1$
				codeUIConfigPrefs.getBoolean("candidate.for.install.coupon", false))) { //$NON-NLS-1$
			return false;
		}

		long firstLaunchTime = wsPrefs.getLong(PREF_FIRST_LAUNCH,
				confPrefs.getLong(PREF_FIRST_LAUNCH, -1));
		if (firstLaunchTime == -1) {
			return false;
		}

		Calendar firstLaunchDate = Calendar.getInstance();
		firstLaunchDate.setTime(new Date(firstLaunchTime));
		Calendar now = Calendar.getInstance();
		now.setTime(new Date(System.currentTimeMillis()));

		// Only the day-of-month fields are compared. A first launch on the 3rd and now the 4th
		// gives 1, so true; the same day gives 0, so false.
		if (Math.abs(now.get(Calendar.DAY_OF_MONTH) - firstLaunchDate.get(Calendar.DAY_OF_MONTH)) >= 1) {
			return true;
		}
		return false;
	}

	/**
	 * The day-one popup needs all of these: it was never shown, no tutorials are registered in the
	 * tutorial core preferences, this is a plugin install, and a first-launch time exists on a
	 * different day of month.
	 */
	private boolean shouldShowDay1Message(IEclipsePreferences wsPrefs,
			IEclipsePreferences confPrefs) {
		if (wsPrefs.getLong(PREF_DAY1_DISPLAYED_TIME,
				confPrefs.getLong(PREF_DAY1_DISPLAYED_TIME, -1)) != -1) {
			return false;
		}

		if (InstanceScope.INSTANCE.getNode("com.privavik.eclipse.tutorial.core")
				.get("registered.tutorials", null) != null) {
			return false;
		}

		if (!PrivavikProduct.isPluginInstall()) {
			return false;
		}

		long firstLaunchTime = wsPrefs.getLong(PREF_FIRST_LAUNCH,
				confPrefs.getLong(PREF_FIRST_LAUNCH, -1));
		if (firstLaunchTime == -1) {
			return false;
		}

		Calendar firstLaunchDate = Calendar.getInstance();
		firstLaunchDate.setTime(new Date(firstLaunchTime));
		Calendar now = Calendar.getInstance();
		now.setTime(new Date(System.currentTimeMillis()));

		if (Math.abs(now.get(Calendar.DAY_OF_MONTH) - firstLaunchDate.get(Calendar.DAY_OF_MONTH)) >= 1) {
			return true;
		}
		return false;
	}

	/**
	 * Measured from when day one was displayed rather than from the first launch, so day two
	 * follows at least one day-of-month change after day one.
	 */
	private boolean shouldShowDay2Message(IEclipsePreferences wsPrefs,
			IEclipsePreferences confPrefs) {
		if (wsPrefs.getBoolean(PREF_DAY2_MESSAGE_DISPLAYED,
				confPrefs.getBoolean(PREF_DAY2_MESSAGE_DISPLAYED, false))) {
			return false;
		}

		if (!PrivavikProduct.isPluginInstall()) {
			return false;
		}

		if (InstanceScope.INSTANCE.getNode("com.privavik.eclipse.tutorial.core")
				.get("registered.tutorials", null) != null) {
			return false;
		}

		long day1DisplayedTime = wsPrefs.getLong(PREF_DAY1_DISPLAYED_TIME,
				confPrefs.getLong(PREF_DAY1_DISPLAYED_TIME, -1));
		if (day1DisplayedTime == -1) {
			return false;
		}

		Calendar firstLaunchDate = Calendar.getInstance();
		firstLaunchDate.setTime(new Date(day1DisplayedTime));
		Calendar now = Calendar.getInstance();
		now.setTime(new Date(System.currentTimeMillis()));

		if (Math.abs(now.get(Calendar.DAY_OF_MONTH) - firstLaunchDate.get(Calendar.DAY_OF_MONTH)) >= 1) {
			return true;
		}
		return false;
	}

	private void runPreferencesMigraton() {
		new SettingsMigrationUtil().doMigration();
	}

	/**
	 * The MYECLIPSE product always qualifies. Any other product qualifies only when none of the
	 * three license checks succeeds and the final condition holds.
	 */
	private boolean isFreshCodeMixForWelcome() {
		if (PrivavikProduct.getCurrentProduct() == PrivavikProduct.MYECLIPSE) {
			return true;
		} else {
			if (!LicenseUtil.hasAuthenticationKey()
					&& !LicenseUtil.hasProfessionalLicenseOrSecured()
					&& !LicenseUtil.hasPersonalLicense() && vU.TV_18e2l9b06aK2105_786()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Only when the theming bundle is installed and the breadcrumb has not already been turned off
	 * in this workspace.
	 */
	private boolean shouldDisableDevStyleBreadcrumb(IEclipsePreferences wsPrefs) {
		if (Platform.getBundle("com.privavik.eclipse.theming.ui") == null) { //$NON-NLS-1$
			return false;
		}

		return !wsPrefs.getBoolean(DEVSTYLE_BREADCRUMB_PREF, false);
	}

	/**
	 * Stores, once per configuration, a time three hours from now after which the errors-detected
	 * popup may be enabled. This is the same preference node path as codeUIConfigPrefs, which
	 * doStartup flushes later.
	 */
	private void scheduleErrorDetectedPopupEnablement() {
		IEclipsePreferences confScopeprefs = ConfigurationScope.INSTANCE
				.getNode("com.privavik.eclipse.code.ui"); //$NON-NLS-1$
		if (confScopeprefs.get("enable.errors.detected.popup.after", null) == null) { //$NON-NLS-1$
			confScopeprefs.putLong("enable.errors.detected.popup.after", //$NON-NLS-1$
					System.currentTimeMillis()
							+ TimeUnit.MILLISECONDS.convert(3, TimeUnit.HOURS));
		}
	}

	/**
	 * Shows the live-chat feedback popup once its stored time has passed and an agent is
	 * available. With no stored time, now is the default and now > now is false. Without an agent,
	 * the job exits before marking the popup displayed, so it is tried again on a later start.
	 */
	private void displayFeedbackPopupIfNeeded(IEclipsePreferences prefs) {
		if (prefs.getBoolean(PREF_CODEMIX_LIVECHAT_FEEDBACK_DISPLAYED, false)) {
			return;
		} else {
			long now = System.currentTimeMillis();
			if (now > prefs.getLong(PREF_CODEMIX_LIVECHAT_FEEDBACK, now)) {
				Job showPopupJob = new Job("Show Popup") {

					@Override
					protected IStatus run(IProgressMonitor monitor) {
						if (!CodeUI.getDefault().isLiveChatAgentAvailable()) {
							return Status.OK_STATUS;
						}

						prefs.putBoolean(PREF_CODEMIX_LIVECHAT_FEEDBACK_DISPLAYED, true);
						Display.getDefault()
								.asyncExec(() -> PopupService.getInstance().showPopup(
										"codemix.feedback.livechat", "codemix.statusbar", false)); //$NON-NLS-1$ //$NON-NLS-2$
						return Status.OK_STATUS;
					}
				};
				showPopupJob.setSystem(true);
				showPopupJob.schedule();
			}
		}
	}

	/**
	 * Sets the feedback time only when absent: 7 days ahead for a new user, plus 1 to 45 random
	 * days otherwise. Math.random() * 45 lies in [0, 45), so the cast gives 0..44 and +1 gives
	 * 1..45. For example, 0.5 gives 22 + 1 = 23, for 30 days in total.
	 */
	private void scheduleFeedbackPopupIfNeeded(IEclipsePreferences prefs, boolean newUser) {
		if (prefs.get(PREF_CODEMIX_LIVECHAT_FEEDBACK, null) == null) {
			long daysFromNow = System.currentTimeMillis()
					+ TimeUnit.MILLISECONDS.convert(7, TimeUnit.DAYS);
			if (!newUser) {
				int randomDays = (int) (Math.random() * (45)) + 1;
				daysFromNow += TimeUnit.MILLISECONDS.convert(randomDays, TimeUnit.DAYS);
			}
			prefs.putLong(PREF_CODEMIX_LIVECHAT_FEEDBACK, daysFromNow);
		}
	}

	/**
	 * Adds every enabled CodeMixBindings entry on the UI thread, then saves the bindings once.
	 */
	private void handleInitialBindings() {
		UIJob job = new UIJob("Initialize Bindings") { //$NON-NLS-1$

			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				BindingDelegate bindingDelegate = new BindingDelegate(
						PlatformUIUtil.getActiveWorkbench());
				for (CodeMixBindings next : CodeMixBindings.values()) {
					if (next.isEnabled()) {
						bindingDelegate.addBinding(next);
					}
				}
				bindingDelegate.saveBindings();

				return Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		job.schedule();
	}

	/**
	 * False when there is no release, when either scope already stores this release, or when the
	 * notice was first shown more than five days ago.
	 */
	private boolean shouldShowReleaseNotes(IEclipsePreferences prefs,
			IEclipsePreferences confScopeprefs) {
		if (currentRelease == null) {
			return false;
		}

		if (currentRelease.equals(prefs.get(PREF_LAST_RELEASE_NOTES_DISPLAYED, null))
				|| currentRelease
						.equals(confScopeprefs.get(PREF_LAST_RELEASE_NOTES_DISPLAYED, null))
				|| isReleasesNoticeExpired(confScopeprefs)) {
			return false;
		}

		return true;
	}

	/**
	 * 5 days converts to 432,000,000 ms. A notice never displayed (-1) counts as not expired.
	 */
	private boolean isReleasesNoticeExpired(IEclipsePreferences confPrefs) {
		long firstTimeDisplayed = confPrefs.getLong(MessageFormat
				.format(PREF_RELEASE_NOTIFIED_FIRST_TIME, removeSpaces(currentRelease)), -1);
		if (firstTimeDisplayed == -1) {
			return false;
		}

		if (System.currentTimeMillis() - firstTimeDisplayed > TimeUnit.MILLISECONDS.convert(5,
				TimeUnit.DAYS)) {
			return true;
		}
		return false;
	}

	/**
	 * Writes only the first display time, so later displays do not move the five-day window.
	 */
	private void saveFirstTimeCodeMixAnnounceDisplayed() {
		IEclipsePreferences confPrefs = ConfigurationScope.INSTANCE
				.getNode("com.privavik.eclipse.code.ui.welcome"); //$NON-NLS-1$
		if (confPrefs.getLong(MessageFormat.format(PREF_RELEASE_NOTIFIED_FIRST_TIME,
				removeSpaces(currentRelease)), -1) == -1) {
			confPrefs.putLong(MessageFormat.format(PREF_RELEASE_NOTIFIED_FIRST_TIME,
					removeSpaces(currentRelease)), System.currentTimeMillis());
			try {
				confPrefs.flush();
			} catch (BackingStoreException e) {
				// Ignore
			}
		}
	}

	/**
	 * Strips all whitespace, e.g. "Release 1" becomes "Release1", to build the per-release key.
	 */
	private String removeSpaces(String currentRelease) {
		return currentRelease.replaceAll("\\s", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Reads the "current" value from CODEMIX-RELEASES.json in this plugin's bundle. Any failure,
	 * including a missing entry or a missing key, is caught and leaves null.
	 */
	private String getCurrentReleaseFromJson() {
		JSONParser parser = new JSONParser();
		String currentRelease = null;
		try (InputStream in = CodeWelcomePlugin.getDefault().getBundle()
				.getEntry("CODEMIX-RELEASES.json").openStream()) { //$NON-NLS-1$
			JSONObject obj = (JSONObject) parser
					.parse(new BufferedReader(new InputStreamReader(in, "UTF-8"))); //$NON-NLS-1$
			currentRelease = obj.get("current").toString(); //$NON-NLS-1$
		} catch (Exception e) {
			// Ignore
		}
		return currentRelease;
	}

	/**
	 * Shows the welcome editor again (the Welcome command), or brings an open one to the front.
	 */
	public void redisplayCodeMixWelcome() {
		CodeMixWelcomeEditor.openWelcome(CodeMixWelcomeEditorInput.WELCOME, true);
	}

	/**
	 * A PartInitException is swallowed, so a view that fails to open is skipped without notice.
	 */
	public void openCodeMixView() {
		try {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.showView("com.privavik.eclipse.code.ui.welcome.view"); //$NON-NLS-1$
		} catch (PartInitException e) {
			// Nothing to do
		}
	}

	/**
	 * Schedules a UI job 2.5 s ahead that keeps rescheduling itself until the workbench is ready.
	 * It then injects the views and opens the welcome editor and view according to the flags from
	 * doStartup.
	 */
	public void prepareCodeMixViewsAndWelcomeState(boolean showWelcome, boolean showView) {
		UIJob waitForWorkbench = new UIJob("Welcome to CodeMix") { //$NON-NLS-1$
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				Shell shell = PlatformUIUtil.getActiveShell();
				if (shell == null || Display.getCurrent().getActiveShell() != shell) {
					schedule(1500);
					return Status.OK_STATUS;
				}

				Workbench workbench = Workbench.getInstance();
				IWorkbenchWindow activeWorkbenchWindow = workbench.getActiveWorkbenchWindow();

				if (activeWorkbenchWindow != null) {
					IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
					if (activePage != null) {
						IIntroPart intro = workbench.getIntroManager().getIntro();
						// While the intro part sits on the active page, the job waits 500 ms and
						// retries, so the views and the welcome are placed only once the intro is
						// off that page.
						if (intro != null && intro.getIntroSite().getPage() == activePage) {
							schedule(500);
							return Status.OK_STATUS;
						}

						// Each view is injected next to the console, task list or problems view.
						viewsToInject.forEach((view) -> InjectViewInPerspective.injectView(view,
								defaultViewSiblings));

						// The welcome and view open only for non-plugin installs or for the
						// ANGULAR_IDE and MYECLIPSE products.
						if (!PrivavikProduct.isPluginInstall()
								|| PrivavikProduct.getCurrentProduct() == PrivavikProduct.ANGULAR_IDE
								|| PrivavikProduct
										.getCurrentProduct() == PrivavikProduct.MYECLIPSE) {

							// The welcome editor is skipped when the running profile's lineup
							// package already requires the code UI bundle.
							if (showWelcome && !isCodeMixBundled()) {
								CodeMixWelcomeEditor.openWelcome(CodeMixWelcomeEditorInput.WELCOME,
										true);
							}

							if (showView || showWelcome) {
								openCodeMixView();
							}
						}

					}

				}

				return Status.OK_STATUS;
			}

		};
		waitForWorkbench.setSystem(true);
		waitForWorkbench.schedule(2500);
	}

	protected boolean isWebclipseCoexistingMode() {
		if (Platform.getBundle(Coexistence.WEBCLIPSE.getBundleID()) != null
				&& !PrivavikProduct.isStandaloneIDE()
				&& PrivavikProduct.getCurrentProduct() != PrivavikProduct.MYECLIPSE) {
			return true;
		}
		return false;
	}

	/**
	 * Queries the running (SELF) p2 profile for installable units whose delivery type property is
	 * "package.lineup". It then checks whether that unit requires the code UI bundle by name; with
	 * no profile or no match it returns false.
	 */
	private boolean isCodeMixBundled() {
		IProfileRegistry registry = P2Utils.getProfileRegistry();
		IProfile profile = registry.getProfile(IProfileRegistry.SELF);

		if (profile != null) {

			IQueryResult<IInstallableUnit> ius = profile.query(
					QueryUtil.createIUPropertyQuery("com.privavik.delivery.metadata.iu.type", //$NON-NLS-1$
							"package.lineup"), //$NON-NLS-1$
					new NullProgressMonitor());
			if (ius.isEmpty()) {
				return false;
			}

			try {
				// Takes the first element of the result set, which is arbitrary when several
				// lineup units match. Any exception, including a requirement that is not an
				// IRequiredCapability, is logged and the method returns false.
				IInstallableUnit matchingLineupIU = ius.toSet().stream().findFirst().get();
				for (IRequirement nextReq : matchingLineupIU.getRequirements()) {
					if (((IRequiredCapability) nextReq).getName().equals("com.privavik.eclipse.code.ui")) { //$NON-NLS-1$
						return true;
					}
				}
			} catch (Exception e) {
				CodeUI.getDefault().log(e);
			}

		}

		return false;
	}
}
