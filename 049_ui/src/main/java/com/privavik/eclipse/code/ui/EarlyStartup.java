/*
 * Runs once during workbench startup to tidy the UI, bring up background services, and later undo
 * part of that work before shutdown. earlyStartup always queues a UI-thread pass over open pages
 * for unregistered "com.privavik" editors and views and checks that the extensions folder is
 * writable. When CodeCore is enabled, it also starts singleton services, schedules one-time marker
 * cleanup and version metrics, and registers this object as a workbench listener.
 * wasCodeMixEnabled and settingsJsonPath carry state from startup to preShutdown: the first gates
 * all shutdown work, and the second picks the editor to close.
 */
package com.privavik.eclipse.code.ui;

import com.privavik.eclipse.code.common.core.node.server.internal.NodejsProjectServersManagerImpl;
import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.blog.BlogNoticeService;
import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.code.core.engine.EngineRestartService;
import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.api.EngineState;
import com.privavik.eclipse.code.core.engine.api.IEngineStateHandler;
import com.privavik.eclipse.code.core.engine.api.IQuickOpenFilterDelegate;
import com.privavik.eclipse.code.core.metrics.CodeMetricsProvider;
import com.privavik.eclipse.code.core.quickopen.QuickOpenDelegateFactory;
import com.privavik.eclipse.code.core.survey.SurveyActivityController;
import com.privavik.eclipse.code.core.tasks.TasksTemplateUtil;
import com.privavik.eclipse.code.ui.UpdatePerspectiveOperation.ViewLocation;
import com.privavik.eclipse.code.ui.bindings.BindingDelegate;
import com.privavik.eclipse.code.ui.bindings.CodeMixBindings;
import com.privavik.eclipse.code.ui.common.SafeUIJob;
import com.privavik.eclipse.code.ui.internal.RefreshProjectListener;
import com.privavik.eclipse.code.ui.statusbar.CodeStatusBarManager;
import com.privavik.eclipse.code.ui.tutorial.TutorialsMetricCollector;
import com.privavik.eclipse.code.ui.util.AutomaticUpdates;
import com.privavik.eclipse.code.ui.util.SettingsTreeService;
import com.privavik.eclipse.intro.popups.service.PopupService;
import com.privavik.eclipse.notifications.IMessageCommand;
import com.privavik.eclipse.notifications.NotificationManager;
import com.privavik.eclipse.tutorial.core.model.TutorialController;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.MultiPartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.IViewRegistry;
import org.osgi.service.prefs.BackingStoreException;

/**
 * This class allows to startup and connect to backend during Eclipse IDE
 * loading.
 *
 */
public class EarlyStartup implements IStartup, IWorkbenchListener {
    /**
     * Delay in milliseconds, i.e. 15 seconds, before the marker cleanup job starts.
     */
    private static final int DELETE_MARKERS_JOB_DELAY = 15000;
    /**
     * Instance-scope preference key; once it is true, later startups skip the marker cleanup job.
     */
    private static final String DELETED_OBSOLETE_MARKERS_FLAG = "deletedObsoleteMarkers"; //$NON-NLS-1$
    /**
     * Set only in the enabled branch of earlyStartup; preShutdown does nothing while it is false.
     */
    private boolean wasCodeMixEnabled;
    /**
     * Filled asynchronously after the engine reports CONNECTED; while it stays null, preShutdown
     * closes no settings editor.
     */
    private String settingsJsonPath;

    @Override
    public void earlyStartup() {
	// Cleanup is posted to the display thread, so it runs after earlyStartup returns.
	cleanupUnregisteredEditorsAndViews();

	if (PrivavikProduct.isStandaloneIDE()) {
	    disableProjectNaturesValidation();
	}

	validateVscodeHome();

	if (CodeCore.isEnabled()) {
	    // Called only for its side effect; the returned service is discarded.
	    CodeService.getService();
	    wasCodeMixEnabled = true;
	    collectVersionMetrics();

	    TutorialController.getInstance().addTutorialListener(new TutorialsMetricCollector());

	    // Status bar creation, listener registration and key-binding migration touch the
	    // workbench, so they are posted to the display thread rather than run here.
	    Display.getDefault().asyncExec(() -> {
		CodeStatusBarManager.getInstance();

		IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench != null) {
		    workbench.addWorkbenchListener(this);

		    BindingDelegate bindingDelegate = new BindingDelegate(workbench);
		    // Migration runs only when needMigration reports the binding still needs it.
		    if (bindingDelegate.needMigration(CodeMixBindings.OPEN_TYPE)) {
			bindingDelegate.migrateBinding(CodeMixBindings.OPEN_TYPE);
		    }
		}
	    });

	    checkDeleteObsoleteMarkers();

	    RefreshProjectListener.getInstance();

	    IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
	    IProject[] projects = root.getProjects();
	    // Existing projects are handed to the refresh listener once here.
	    if (projects != null) {
		RefreshProjectListener.getInstance().initialize(projects);
	    }

	    EngineRestartService.getInstance();
	    TasksTemplateUtil.getInstance();
	    SettingsTreeService.getInstance();

	    // The handler reads the engine's current state, not the state argument, and removes itself
	    // only after the settings path arrives. Several state changes before then can each request
	    // the path, and the last answer wins.
	    EngineService.getEngine().addEngineStateHandler(new IEngineStateHandler() {
		@Override
		public void onEngineStateChange(EngineState state) {
		    if (EngineService.getEngine().getCurrentState() == EngineState.CONNECTED) {
			EngineService.getEngine().getWorkspaceSettingsJSONPath().thenAccept(path -> {
			    settingsJsonPath = path;
			    EngineService.getEngine().removeEngineStateHandler(this);
			});
		    }

		}
	    });

	    NodejsProjectServersManagerImpl.getInstance();

	    SurveyActivityController.getInstance().startup();

	    BlogNoticeService.getInstance().start();
	    // A release notice schedules automatic updates; any other notice shows a popup, which is
	    // posted to the display thread.
	    BlogNoticeService.getInstance().addNoticeConsumer(() -> {
		if (BlogNoticeService.getInstance().getResponse().getRelease()) {
		    AutomaticUpdates.schedule();
		} else {
		    Display.getDefault().asyncExec(() -> {
			PopupService.getInstance().showPopup("blog.notice", "codemix.statusbar", true);
		    });
		}
	    });
	} else {
	    // Disabled branch: only the relocation nodes are hidden, and no listener or service is
	    // started.
	    SettingsTreeService.hideRelocationNodes();
	}
    }

    /**
     * The flag is written and flushed only from the callback handed to ClearMarkersJob, so the job
     * is scheduled again on each start until that callback succeeds. A flush failure is logged and
     * the flag may not persist.
     */
    private void checkDeleteObsoleteMarkers() {
	IEclipsePreferences node = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.ui"); //$NON-NLS-1$
	boolean deletedMarkers = node.getBoolean(DELETED_OBSOLETE_MARKERS_FLAG, false);
	if (!deletedMarkers) {
	    ClearMarkersJob job = new ClearMarkersJob(() -> {
		node.putBoolean(DELETED_OBSOLETE_MARKERS_FLAG, true);
		try {
		    node.flush();
		} catch (BackingStoreException e) {
		    CodeUI.getDefault().log(e);
		}
	    });
	    job.schedule(DELETE_MARKERS_JOB_DELAY);
	}
    }

    /**
     * Probes writability by creating and deleting a timestamped file inside the extensions folder.
     * Nothing is checked when the folder does not exist, and an IOException leads to a log entry
     * plus a notification from a system UI job 50 ms later.
     */
    private void validateVscodeHome() {
	File coreStorageLocation = CodeCore.getCoreStorageLocation();
	File vscodeHome = new File(coreStorageLocation, "extensions");
	if (vscodeHome.exists()) {
	    try {
		File testFile = new File(vscodeHome, "test-" + System.currentTimeMillis());
		testFile.createNewFile();
		testFile.delete();
	    } catch (IOException e) {
		CodeCore.getDefault().log("Can't write under vscode home dir: " + vscodeHome.getAbsolutePath());
		SafeUIJob job = new SafeUIJob("VSCode Home dir validation") {
		    {
			setSystem(true);
		    }

		    @Override
		    protected IStatus runSafelyInUIThread(IProgressMonitor monitor) {
			NotificationManager.getInstance().show(1, null,
				MessageFormat.format(
					"Please check permissions of directory {0}, close your IDE and re-open when it is fixed.",
					vscodeHome),
				new IMessageCommand[0]);
			return Status.OK_STATUS;
		    }
		};
		job.schedule(50);
	    }
	}
    }

    /**
     * Disables validation of project natures.
     */
    private void disableProjectNaturesValidation() {
	// Flush errors are ignored, so the preference may not be stored.
	IEclipsePreferences mpcPrefs = InstanceScope.INSTANCE.getNode("org.eclipse.epp.mpc.ui"); //$NON-NLS-1$
	mpcPrefs.putBoolean("org.eclipse.epp.mpc.naturelookup", false); //$NON-NLS-1$
	try {
	    mpcPrefs.flush();
	} catch (BackingStoreException ignored) {
	}
    }

    /**
     * The job polls: while the metrics provider is not ready it reschedules itself every 150 ms.
     * Once it is ready, it records both version actions a single time and ends.
     */
    private void collectVersionMetrics() {
	Job job = new Job("collect version metrics") {
	    {
		setSystem(true);
	    }

	    @Override
	    protected IStatus run(IProgressMonitor monitor) {
		if (!CodeMetricsProvider.isReady()) {
		    schedule(150);
		    return Status.OK_STATUS;
		}

		CodeMetricsProvider.record(CodeMetricsProvider.CodeMetricAction.CODEMIX$VERSION$CM2);
		CodeMetricsProvider.record(CodeMetricsProvider.CodeMetricAction.CODEMIX$VERSION$COREPLUGIN);
		return Status.OK_STATUS;
	    }
	};
	job.schedule(150);
    }

    private void cleanupUnregisteredEditorsAndViews() {
	// Runs later on the UI thread and uses the pages of every open workbench window at that moment.
	Display.getDefault().asyncExec(() -> {
	    IEditorRegistry registry = PlatformUI.getWorkbench().getEditorRegistry();
	    for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
		for (IWorkbenchPage nextPage : window.getPages()) {
		    validateEditors(registry, nextPage);
		    validateViews(nextPage);
		}
	    }
	});
    }

    /**
     * Only editor ids starting with "com.privavik" that are no longer registered are affected.
     * They are closed without saving. File inputs are reopened with the default editor for their
     * file name. Inputs that fail to resolve are closed only.
     */
    protected void validateEditors(IEditorRegistry registry, IWorkbenchPage page) {
	// Keyed by input, so one input seen in two editors is reopened once, with the id from the last
	// one found.
	List<IEditorReference> editorsToClose = new ArrayList<>();
	Map<IEditorInput, String> editorsToReopen = new HashMap<>();

	IEditorReference[] editorRefs = page.getEditorReferences();
	if (editorRefs == null) {
	    return;
	}

	for (IEditorReference nextRef : editorRefs) {
	    // Only ids with this prefix are checked; other missing editors are left alone.
	    if (nextRef.getId().startsWith("com.privavik")) {
		IEditorDescriptor editor = registry.findEditor(nextRef.getId());
		if (editor == null) {
		    editorsToClose.add(nextRef);
		    // The reference is already queued for closing, so a failure while resolving the input
		    // still closes it without reopening.
		    try {
			IEditorInput input = nextRef.getEditorInput();
			if (input instanceof IFileEditorInput) {
			    String filename = ((IFileEditorInput) input).getFile().getName();

			    IContentType contentType = Platform.getContentTypeManager().findContentTypeFor(filename);
			    IEditorDescriptor editorToUse = registry.getDefaultEditor(filename, contentType);
			    if (editorToUse != null) {
				editorsToReopen.put(input, editorToUse.getId());
			    }
			}
		    } catch (Exception e) {
		    }
		}
	    }
	}

	if (!editorsToClose.isEmpty()) {
	    page.closeEditors(editorsToClose.toArray(new IEditorReference[editorsToClose.size()]), false);
	}

	if (!editorsToReopen.isEmpty()) {
	    try {
		// Both arrays come from the same unchanged map, so the i-th input pairs with the i-th
		// editor id. MATCH_NONE opens new editors instead of reusing matching ones, and open
		// failures are ignored.
		page.openEditors(editorsToReopen.keySet().toArray(new IEditorInput[editorsToReopen.size()]),
			editorsToReopen.values().toArray(new String[editorsToReopen.size()]), IWorkbenchPage.MATCH_NONE);
	    } catch (MultiPartInitException e) {
	    }
	}
    }

    /**
     * Hides unregistered terminal or "com.privavik" views. Terminal views are replaced by terminal
     * plus at the bottom, and MENavigator by Project Explorer at top left. The contains checks
     * keep each replacement listed once per page.
     */
    private void validateViews(IWorkbenchPage page) {
	IViewRegistry viewRegistry = PlatformUI.getWorkbench().getViewRegistry();

	HashMap<ViewLocation, List<String>> configureViews = new HashMap<>();

	for (IViewReference nextView : page.getViewReferences()) {
	    // Only the terminal view and "com.privavik" ids are considered, and of those only ids
	    // missing from the view registry are hidden.
	    if (nextView.getId().equals("org.eclipse.tm.terminal.view.ui.TerminalsView") || nextView.getId().startsWith("com.privavik")) { //$NON-NLS-1$
		if (viewRegistry.find(nextView.getId()) == null) {
		    try {
			page.hideView(nextView);

			if ("org.eclipse.tm.terminal.view.ui.TerminalsView".equals(nextView.getId())
				|| "com.privavik.eclipse.webclipse.terminal.ui.TerminalPlusView".equals(nextView.getId())) {
			    // If both terminal views are hidden, the BOTTOM list still holds
			    // "com.privavik.eclipse.code.ui.terminal.plus" once.
			    List<String> list = getViewLocationList(ViewLocation.BOTTOM, configureViews);
			    if (!list.contains("com.privavik.eclipse.code.ui.terminal.plus")) {
				list.add("com.privavik.eclipse.code.ui.terminal.plus");
			    }
			} else if ("com.privavik.eclipse.meexplorer.MENavigator".equals(nextView.getId())) {
			    List<String> list = getViewLocationList(ViewLocation.TOP_LEFT, configureViews);
			    if (!list.contains("org.eclipse.ui.navigator.ProjectExplorer")) { //$NON-NLS-1$
				list.add("org.eclipse.ui.navigator.ProjectExplorer"); //$NON-NLS-1$
			    }
			}
		    } catch (Exception e) {
			CodeUI.getDefault().log(e);
		    }
		}
	    }
	}

	// Views hidden without a replacement add no entry, so the perspective is only updated when at
	// least one replacement was collected.
	if (!configureViews.isEmpty()) {
	    UpdatePerspectiveOperation operation = new UpdatePerspectiveOperation(page, configureViews);
	    operation.run();
	}
    }

    /**
     * Creates the list for a location on first use and stores it in the map, so the caller's adds
     * land in configureViews.
     */
    private List<String> getViewLocationList(ViewLocation location, HashMap<ViewLocation, List<String>> configureViews) {
	List<String> list = configureViews.get(location);
	if (list == null) {
	    list = new ArrayList<>();
	    configureViews.put(location, list);
	}

	return list;
    }

    @Override
    public boolean preShutdown(IWorkbench workbench, boolean forced) {
	// Waits up to 5 seconds for watching to stop, then continues regardless; join failures are
	// ignored.
	if (this.wasCodeMixEnabled) {
	    Job job = new Job("Shutdown watch service") {
		protected IStatus run(IProgressMonitor monitor) {
		    WatchProjectService.stopWatchingAll();
		    return Status.OK_STATUS;
		}
	    };
	    job.setSystem(true);
	    job.schedule();
	    try {
		job.join(5000, new NullProgressMonitor());
	    } catch (Exception e) {
	    }

	    IQuickOpenFilterDelegate filterDelegate = QuickOpenDelegateFactory.getInstance()
		    .getFilterDelegate(IQuickOpenFilterDelegate.class);
	    if (filterDelegate != null) {
		filterDelegate.shutdown();
	    }

	    try {
		// Closes editors whose File adapter has the recorded settings path, passing true so dirty
		// changes can be saved first.
		if (settingsJsonPath != null) {
		    IWorkbenchPage activeWorkbenchPage = getActiveWorkbenchPage();
		    if (activeWorkbenchPage != null && activeWorkbenchPage.getEditorReferences() != null) {
			for (IEditorReference ref : activeWorkbenchPage.getEditorReferences()) {
			    // getEditor(false) does not restore editors that were never materialized, so those
			    // are skipped.
			    IEditorPart part = ref.getEditor(false);
			    if (part != null) {
				File file = part.getAdapter(File.class);
				if (file != null && settingsJsonPath.equals(file.getAbsolutePath())) {
				    activeWorkbenchPage.closeEditors(new IEditorReference[] { ref }, true);
				}
			    }
			}
		    }
		}
	    } catch (Throwable t) {
		// Any failure is logged here so it cannot stop the shutdown.
		CodeUI.getDefault().log(t);
	    }
	}

	// Shutdown is never vetoed.
	return true;
    }

    /**
     * Returns null when there is no workbench or no active window.
     */
    private IWorkbenchPage getActiveWorkbenchPage() {
	IWorkbench workbench = PlatformUI.getWorkbench();
	if (workbench != null) {
	    IWorkbenchWindow activeWindow = workbench.getActiveWorkbenchWindow();
	    if (activeWindow != null) {
		return activeWindow.getActivePage();
	    }
	}

	return null;
    }

    @Override
    public void postShutdown(IWorkbench workbench) {
    }
}
