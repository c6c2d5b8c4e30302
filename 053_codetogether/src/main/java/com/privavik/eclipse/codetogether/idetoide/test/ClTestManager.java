/*
 * Keeps a local mirror of the tests that a remote backend exposes and links each remote test
 * execution to an Eclipse launch. Backend callbacks (testsQueued, testsStarted, testsResults,
 * testsConsole, testsRunRejected) update the shared TestRoot and a TestRun per execution id, then
 * notify listeners on the RpcWorkerPool. Local launches come in through runLaunch, which sends the
 * backend a run request. The two launch listeners registered in connect stop a run when its launch
 * ends. connect must come before any run or console call, because those calls use the stored
 * connection.
 */
package com.privavik.eclipse.codetogether.idetoide.test;

import static com.privavik.eclipse.codetogether.idetoide.test.ITestConfigurationConstants.ATTR_TEST_ID;
import static com.privavik.eclipse.codetogether.idetoide.test.ITestConfigurationConstants.ATTR_TEST_NAME;
import static com.privavik.eclipse.codetogether.idetoide.test.ITestConfigurationConstants.CONFIG_TYPE;
import static com.privavik.eclipse.codetogether.idetoide.test.ITestManagerListener.ChangeType.TESTS_CHANGED;
import static com.privavik.eclipse.codetogether.idetoide.test.ITestManagerListener.ChangeType.TESTS_ENQUEUED;
import static com.privavik.eclipse.codetogether.idetoide.test.ITestManagerListener.ChangeType.TESTS_RESULTS;
import static com.privavik.eclipse.codetogether.idetoide.test.ITestManagerListener.ChangeType.TESTS_STARTED;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.apis.structs.TestResult;
import com.privavik.eclipse.codetogether.apis.structs.TestResult.TestStatus;
import com.privavik.eclipse.codetogether.apis.structs.TestResults;
import com.privavik.eclipse.codetogether.apis.structs.TestRunRequest;
import com.privavik.eclipse.codetogether.apis.structs.TestsDiscovered;
import com.privavik.eclipse.codetogether.comms.RpcWorkerPool;
import com.privavik.eclipse.codetogether.idetoide.apis.IClBackendConnection;
import com.privavik.eclipse.codetogether.idetoide.apis.IClConsoleServiceClient;
import com.privavik.eclipse.codetogether.idetoide.apis.IClTestService;
import com.privavik.eclipse.codetogether.idetoide.services.ClConsoleService;
import com.privavik.eclipse.codetogether.idetoide.test.ITestManagerListener.ChangeType;
import com.privavik.eclipse.codetogether.idetoide.test.annotations.ClTestAnnotationHandler;
import com.privavik.eclipse.codetogether.utils.LaunchesListenerAdapter;
import com.privavik.eclipse.codetogether.utils.PlatformUIUtil;
import com.privavik.eclipse.codetogether.utils.RandomString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchListener;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class ClTestManager {

	/**
	 * Created on first use by getInstance and never replaced afterwards.
	 */
	private static ClTestManager instance;

	/**
	 * State of one execution: completed means the backend run is finished or cancelled, terminated
	 * means the local launch was stopped, needsLaunch says whether a launch may still be started
	 * for it, and activeTestIDs holds tests queued or started that have no result yet.
	 */
	class TestRun {
		boolean completed = false;
		String testId;
		boolean needsLaunch = true;
		ILaunch launch;
		String executionId;
		public boolean terminated;
		public String consoleId;
		public ClConsoleService.ConsoleBindingHandle console;
		public Set<String> activeTestIDs = new HashSet<String>();

		/**
		 * Works in two guarded phases. The first call that finds completed false sets it and asks
		 * the backend to cancel the execution; callers that set completed beforehand, such as
		 * testsResults, skip that cancel. The second phase, holding the launch's lock, terminates
		 * the launch at most once, and a DebugException from terminate is ignored.
		 */
		public void terminateLaunch() {
			synchronized (this) {
				if (!completed) {
					completed = true;
					if (connection != null && connection.getPermissions().canRun())
						connection.getService(IClTestService.class)
								.thenAccept(service -> service.cancelTestsRun(executionId));
				}
			}
			// The launch stays null for runs started through runTestsWithoutLaunch and for runs
			// that no launch has been started for yet.
			if (this.launch != null) {
				synchronized (this.launch) {
					if (!this.terminated) {
						this.terminated = true;
						try {
							if (!this.launch.isTerminated())
								this.launch.terminate();
						} catch (DebugException e) {
						}
					}
				}
			}
		}

	}

	private TestRoot root = new TestRoot();
	/**
	 * notifyTestsChanged iterates this list while holding its lock, so adding or removing a
	 * listener waits until any notification in progress has finished.
	 */
	private List<ITestManagerListener> listeners = Collections.synchronizedList(new ArrayList<ITestManagerListener>());
	private ClTestAnnotationHandler testAnnotationHandler = new ClTestAnnotationHandler();
	/**
	 * Until tests first arrive, hasTests and getTests answer with nothing, and disconnect leaves
	 * the annotation handler alone.
	 */
	private boolean firstTestReceived = false;
	/**
	 * The execution id the results view was last shown for, so that the view pops up only once per
	 * execution.
	 */
	private String lastResultsReceived = "";
	private IClBackendConnection connection;
	private ILaunchManager launchManager;
	/**
	 * Entries are removed when results report stillRunning false, or when runLaunch finds a
	 * completed run that owns the launch.
	 */
	private Map<String, TestRun> launchesByID = Collections.synchronizedMap(new HashMap<>());
	/**
	 * Weak keys; an entry is also removed once its launch is removed from the launch manager.
	 */
	private Map<ILaunch, TestRun> launchesByLaunch = Collections.synchronizedMap(new WeakHashMap<>());
	private RandomString random = new RandomString(4);
	/**
	 * The two listener fields are kept so that disconnect can unregister the same instances.
	 */
	private ILaunchListener launchListener;
	private LaunchesListenerAdapter launchesListener;

	public static synchronized ClTestManager getInstance() {
		if (instance == null) {
			instance = new ClTestManager();
		}
		return instance;
	}

	/**
	 * Deletes every configuration of the test type left from earlier, so stale configurations do
	 * not linger.
	 */
	private ClTestManager() {
		this.launchManager = DebugPlugin.getDefault().getLaunchManager();
		clearLaunchConfigurations();
	}

	/**
	 * Any exception from converting the resource to a URI or from the lookup gives false rather
	 * than propagating.
	 */
	public boolean hasTests(IResource resource) {
		if (!firstTestReceived)
			return false;
		try {
			String uri = connection.toURI(resource);
			return !root.getTestsForURI(uri).isEmpty();
		} catch (Exception e) {
			return false;
		}
	}

	public List<TestElement> getTests(IResource resource) {
		if (!firstTestReceived)
			return Collections.emptyList();
		try {
			String uri = connection.toURI(resource);
			return root.getTestsForURI(uri);
		} catch (Exception e) {
			return Collections.emptyList();
		}
	}

	public TestRoot getRoot() {
		return root;
	}

	/**
	 * Clears the tree, then starts an asynchronous chain: fetch the exposed tests and, only if the
	 * array is not empty, sync them, notify and show the view. After that, the latest results and
	 * the launch test ids are fetched independently. The launch listeners are registered at once,
	 * without waiting for any of these replies.
	 */
	public void connect(IClBackendConnection connection) {
		if (this.connection != connection)
			this.connection = connection;
		root.clearTests();
		connection.getService(IClTestService.class).thenAccept((service) -> {
			service.getExposedTests().thenAccept((tests) -> {
				if (tests != null && tests.length > 0) {
					root.syncTestElements(tests);
					notifyTestsChanged(TESTS_CHANGED);
					showAnnotationsAndViewIfNeeded();
					service.getLatestResults().thenAccept((results) -> {
						if (results != null) {
							root.syncTestResults(results);
							notifyTestsChanged(TESTS_RESULTS);
							// With exactly one result, a run is rebuilt for that execution and
							// launched, so the last remote run shows up as a local launch.
							if (results.results != null && results.results.length == 1) {
								TestRun run = getRunFor(results.executionId);
								run.testId = results.results[0].testId;
								// Marked completed before launching, so a later terminateLaunch
								// does not send a cancel for a run that has already finished.
								run.completed = true;
								startLaunchForRemote(run);
							}
						}
					});
					service.getLaunchTestIDs().thenAccept(testIDs -> {
						// Recreates one configuration per id the backend reports; ids not in the
						// tree are skipped.
						clearLaunchConfigurations();
						TestElementLabelProvider labeler = new TestElementLabelProvider(0, false);
						for (String id : testIDs) {
							TestElement test = root.getTestByID(id);
							if (test != null) {
								createLaunchFor(labeler, test);
							}
						}
					});
				}
			});
		});
		this.launchManager.addLaunchListener(this.launchListener = new ILaunchListener() {

			// Drops the run's mapping, stops it, and closes its bound console when the user
			// removes the launch.
			@Override
			public void launchRemoved(ILaunch launch) {
				TestRun handle = launchesByLaunch.remove(launch);
				if (handle != null) {
					handle.terminateLaunch();
					if (handle.console != null) {
						handle.console.closed();
					}
				}
			}

			@Override
			public void launchChanged(ILaunch launch) {
			}

			@Override
			public void launchAdded(ILaunch launch) {
			}

		});
		this.launchManager.addLaunchListener(this.launchesListener = new LaunchesListenerAdapter() {

			// A terminated launch stops its run, which cancels the remote execution if the run was
			// not already completed.
			@Override
			public void launchesTerminated(ILaunch[] launches) {
				for (ILaunch next : launches) {
					TestRun match = launchesByLaunch.get(next);
					if (match != null) {
						match.terminateLaunch();
					}
				}
			}
		});
	}

	/**
	 * Only the first call does any work; the annotation and view setup is posted to the display
	 * thread.
	 */
	public void showAnnotationsAndViewIfNeeded() {
		if (!firstTestReceived) {
			firstTestReceived = true;
			Display.getDefault().asyncExec(() -> {
				testAnnotationHandler.init(connection);
				showTestResultsView();
			});
		}
	}

	public void disconnect() {
		root.clearTests();
		if (firstTestReceived) {
			testAnnotationHandler.dispose();
		}
		notifyTestsChanged(TESTS_CHANGED);
		this.firstTestReceived = false;
		clearLaunchConfigurations();
		this.launchManager.removeLaunchListener(this.launchListener);
		this.launchManager.removeLaunchListener(this.launchesListener);
	}

	private boolean isConnected() {
		if (connection != null)
			return true;
		return false;
	}

	/**
	 * Ignored for unknown execution ids. completed is set first, so terminateLaunch stops the
	 * launch without sending a cancel, and the message is then shown asynchronously.
	 */
	public void testsRunRejected(String executionID) {
		TestRun match;
		synchronized (launchesByID) {
			match = launchesByID.get(executionID);
		}
		if (match != null) {
			match.completed = true;
			match.terminateLaunch();
			Display.getDefault().asyncExec(
					() -> MessageDialog.openInformation(
					PlatformUIUtil.getActiveShell(),
					"Problem Starting Test",
					"Only one test may be run at a time for the CodeTogether host you are connected to. Please wait and try again."));
		}
	}

	/**
	 * A run that is new here gets needsLaunch true. If the queued ids reduce to one root and the
	 * run still needs a launch, that root is launched. Otherwise needsLaunch is cleared, so later
	 * results never launch for this run. getSingleRootTest sorts the caller's array in place.
	 */
	public void testsQueued(String executionID, String[] testIDs) {
		TestRun run = getRunFor(executionID);
		run.activeTestIDs.addAll(Arrays.asList(testIDs));
		root.enqueued(testIDs);
		this.notifyTestsChanged(TESTS_ENQUEUED);
		String rootTestID = getSingleRootTest(testIDs);
		if (rootTestID != null && run.needsLaunch) {
			run.testId = rootTestID;
			startLaunchForRemote(run);
		} else {
			run.needsLaunch = false;
		}
	}

	public void testsStarted(String executionID, String[] testIDs) {
		// A run first created here gets needsLaunch false, so testsResults will never start a
		// launch for it.
		TestRun run = getRunFor(executionID, false);
		root.started(testIDs);
		run.activeTestIDs.addAll(Arrays.asList(testIDs));
		this.notifyTestsChanged(TESTS_STARTED);
	}

	/**
	 * Does nothing when the test is not in the tree. needsLaunch is cleared before launching, so
	 * repeated callbacks cannot launch twice. The launch runs without a build, is registered with
	 * the launch manager, and is then mapped to the run so the listeners can find it.
	 */
	protected void startLaunchForRemote(TestRun run) {
		TestElement testLaunched = root.getTestByID(run.testId);
		if (testLaunched != null) {
			run.needsLaunch = false;
			ILaunchConfiguration launcher = getOrCreateLaunchFor(testLaunched);
			if (launcher != null)
				try {
					run.launch = launcher.launch(ILaunchManager.RUN_MODE, new NullProgressMonitor(), false, true);
					this.launchesByLaunch.put(run.launch, run);
				} catch (CoreException e) {
					CodeTogetherCore.log(e);
				}
		}
	}

	public void testsDiscovered(TestsDiscovered discoveredTests) {
		// An empty discovery is ignored, so it never clears the current tree.
		if (discoveredTests.allExposedTests.length > 0) {
			root.syncTestElements(discoveredTests.allExposedTests);
			notifyTestsChanged(TESTS_CHANGED);
			showAnnotationsAndViewIfNeeded();
		}
	}

	/**
	 * Removes the reported ids from the active set first. A run that still needs a launch and has
	 * no testId gets a late launch when the reported ids reduce to one root.
	 */
	public void testsResults(TestResults results) {
		TestRun run = getRunFor(results.executionId);
		String[] testIds = new String[0];
		if (results.results != null) {
			testIds = Arrays.asList(results.results).stream().map(result -> result.testId).toArray(String[]::new);
			run.activeTestIDs.removeAll(Arrays.asList(testIds));
		}
		if (run.needsLaunch && run.testId == null) {
			String rootTestID = getSingleRootTest(testIds);
			if (rootTestID != null) {
				run.testId = rootTestID;
				startLaunchForRemote(run);
			}
		}
		// When the run has finished, the ids still active never received a result, so those tests
		// are reset to their previous results; the received results are synced afterwards.
		if (!results.stillRunning) {
			run.completed = true;
			run.terminateLaunch();
			launchesByID.remove(results.executionId);
			if (run.launch != null && run.console != null) {
				run.console.terminated();
			}
			for (String next : run.activeTestIDs) {
				TestElement test = this.root.getTestByID(next);
				if (test != null) {
					test.resetToPreviousResults();
				}
			}
		}
		root.syncTestResults(results);
		notifyTestsChanged(TESTS_RESULTS);
		boolean showOnErrorOnly = Platform.getPreferencesService()
				.getBoolean("com.privavik.codetogether.ui.client.tests",
						"showOnErrorOnly", false,
						null);
		boolean showView = !showOnErrorOnly;
		// With showOnErrorOnly set, the view opens only if at least one reported result is FAILED.
		// An execution with a null id never opens it.
		if (showOnErrorOnly && results.results != null) {
			for (final TestResult next : results.results) {
				if (next.status == TestStatus.FAILED) {
					showView = true;
					break;
				}
			}
		}
		if (showView && results.executionId != null && !results.executionId.equals(lastResultsReceived)) {
			lastResultsReceived = results.executionId;
			Display.getDefault().asyncExec(() -> showTestResultsView());
		}
	}

	public void addListener(ITestManagerListener listener) {
		this.listeners.add(listener);
	}

	public void removeListener(ITestManagerListener listener) {
		this.listeners.remove(listener);
	}

	/**
	 * Listeners are called on a pool worker, not on the caller's thread, one after another in
	 * registration order.
	 */
	protected void notifyTestsChanged(ChangeType type) {
		RpcWorkerPool.getInstance().add(() -> {
			synchronized (listeners) {
				for (ITestManagerListener next : listeners) {
					next.testsChanged(type);
				}
			}
		});
	}

	/**
	 * True while any tracked run is not yet completed.
	 */
	public boolean areTestsRunning() {
		synchronized (launchesByID) {
			for (final TestRun next : launchesByID.values()) {
				if (!next.completed)
					return true;
			}
		}
		return false;
	}

	/**
	 * An empty array returns at once. The id is the current milliseconds, a dash and a random
	 * suffix. The run is registered with needsLaunch false, so queued and result callbacks for it
	 * never start a launch.
	 */
	public void runTestsWithoutLaunch(String[] testIds) {
		if (testIds.length == 0)
			return;
		if (rejectRun()) {
			notifyRejected();
			return;
		}
		String executionId = System.currentTimeMillis() + "-" + random.nextString();
		TestRun run = getRunFor(executionId);
		run.needsLaunch = false;
		if (connection != null) {
			connection.getService(IClTestService.class).thenAccept(service -> {
				TestRunRequest request = new TestRunRequest();
				request.testIDs = testIds;
				request.executionId = executionId;
				service.runTests(request);
			});
		}
	}

	/**
	 * Only starts the test's configuration and sends no run request itself.
	 */
	public void runTestWithLaunch(String testId) {
		if (rejectRun()) {
			notifyRejected();
			return;
		}
		final TestElement test = root.getTestByID(testId);
		if (test != null) {
			final ILaunchConfiguration launch = getOrCreateLaunchFor(test);
			if (launch != null)
			try {
				launch.launch(ILaunchManager.RUN_MODE, new NullProgressMonitor(), false, true);
			} catch (CoreException e) {
				CodeTogetherCore.log(e);
			}
		}
	}

	/**
	 * If a tracked run already owns this launch, the request is not sent again: a completed run is
	 * dropped, a known console is attached, and the method returns. Otherwise a new run is tied to
	 * the launch and either rejected (completed set first so no cancel is sent) or requested from
	 * the backend for this single test.
	 */
	void runLaunch(String testId, ILaunch launch) {
		synchronized (launchesByID) {
			for (final TestRun next : launchesByID.values()) {
				if (next.launch == launch) {
					if (next.completed) {
						next.terminateLaunch();
						launchesByID.remove(next.executionId);
					}
					if (next.consoleId != null)
						attachLaunchToConsole(next);
					return;
				}
			}
		}
		String executionId = System.currentTimeMillis() + "-" + random.nextString();
		TestRun run = getRunFor(executionId);
		run.testId = testId;
		run.needsLaunch = false;
		run.launch = launch;
		launchesByLaunch.put(run.launch, run);
		if (rejectRun()) {
			run.completed = true;
			notifyRejected();
			run.terminateLaunch();
		} else {
			if (run.consoleId != null)
				attachLaunchToConsole(run);
			connection.getService(IClTestService.class).thenAccept(service -> {
				TestRunRequest request = new TestRunRequest();
				request.executionId = executionId;
				request.testIDs = new String[] { testId };
				service.runTests(request);
			});
		}
	}

	/**
	 * Rejects when there is no connection or when the host's permissions do not allow running.
	 */
	protected boolean rejectRun() {
		if (connection != null && connection.getPermissions().canRun())
			return false;
		return true;
	}

	private void notifyRejected() {
		Display.getDefault().asyncExec(() -> MessageDialog.openWarning(
				PlatformUIUtil.getActiveShell(), "Run Not Authorized",
				"You are not authorized by the host to trigger remote invocations of tests."));
	}

	/**
	 * Once the service resolves, every tracked run is stopped; runs that are not yet completed
	 * also get a cancel request through terminateLaunch.
	 */
	public void stopRunningTests() {
		if (connection != null)
			connection.getService(IClTestService.class).thenAccept((testService) -> {
				synchronized (launchesByID) {
					for (final TestRun next : launchesByID.values()) {
						next.terminateLaunch();
					}
				}
			});
	}

	/**
	 * Falls back to the first workbench window when none is active. A newly shown view is opened
	 * VIEW_VISIBLE and the previously active part is reactivated, so focus stays where it was.
	 * Callers here post this to the display thread.
	 */
	public void showTestResultsView() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null) {
			window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		}
		IWorkbenchPage page = window.getActivePage();
		if (page != null) {
			try {
				IViewPart part = page
						.findView("com.privavik.codetogether.ui.client.tests.ResultView");
				if (part == null) {
					IWorkbenchPart activePart = page.getActivePart();
					part = page
							.showView("com.privavik.codetogether.ui.client.tests.ResultView",
									null, IWorkbenchPage.VIEW_VISIBLE);
					page.activate(activePart);
				} else {
					page.bringToTop(part);
				}
			} catch (PartInitException pie) {
				CodeTogetherCore.log(pie);
			}
		}
	}

	/**
	 * A single try surrounds the whole loop, so the first failing delete silently stops the
	 * remaining deletions.
	 */
	protected void clearLaunchConfigurations() {
		try {
			for (final ILaunchConfiguration next : launchManager.getLaunchConfigurations(CONFIG_TYPE)) {
				next.delete();
			}
		} catch (final Exception e) {
		}
	}

	/**
	 * Searches linearly by the stored test id and skips configurations whose attribute cannot be
	 * read; if none matches, a new one is created.
	 */
	protected ILaunchConfiguration getOrCreateLaunchFor(TestElement test) {
		try {
			for (final ILaunchConfiguration next : launchManager.getLaunchConfigurations(CONFIG_TYPE)) {
				try {
					String id = next.getAttribute(ATTR_TEST_ID, "");
					if (test.getId().equals(id))
						return next;
				} catch (final Exception e) {
					// keep looking
				}
			}
		} catch (final Exception e) {
			// could not get launches
		}
		TestElementLabelProvider labeler = new TestElementLabelProvider(0, false);
		return createLaunchFor(labeler, test);
	}

	/**
	 * For a test "testAdd" whose TestElement parent is "math/Calc", the label becomes "testAdd -
	 * math.Calc". Slashes become dots, the remaining \ / : * ? " < > | characters are removed, and
	 * the launch manager makes the name unique. Returns null if saving fails.
	 */
	protected ILaunchConfiguration createLaunchFor(TestElementLabelProvider labeler, TestElement test) {
		String label = test.getTestName();
		if (test.getParent() instanceof TestElement) {
			label += " - " + test.getParent().getTestName();
		}
		String launchName = DebugPlugin.getDefault().getLaunchManager()
				.generateLaunchConfigurationName(label.replace('/', '.').replaceAll("[\\\\/:*?\"<>|]", ""));
		TestConfigurationWorkingCopy rcwc = new TestConfigurationWorkingCopy(launchName);
		try {
			rcwc.setAttribute(ATTR_TEST_ID, test.getId());
			rcwc.setAttribute(ATTR_TEST_NAME, labeler.getText(test));
			return rcwc.doSave();
		} catch (CoreException e) {
			CodeTogetherCore.log(e);
			return null;
		}
	}

	/**
	 * Sorts ids by length, then lexically, and takes the first as the candidate root. Each later
	 * known id whose parent is already covered joins the covered set; the first one whose parent
	 * is not covered adds a second root and stops the loop, giving null. Unknown ids are skipped,
	 * and empty input gives null. Example: ["C.m","C"] with C.m under C gives "C".
	 */
	protected String getSingleRootTest(String[] testIDs) {
		Arrays.sort(testIDs, (a, b) -> {
			if (a.length() < b.length())
				return -1;
			if (a.length() > b.length()) {
				return 1;
			}
			return a.compareTo(b);
		});
		Set<String> startedRoots = new HashSet<String>();
		Set<String> parentsToIgnore = new HashSet<String>();
		for (String next : testIDs) {
			if (startedRoots.isEmpty()) {
				startedRoots.add(next);
				parentsToIgnore.add(next);
			} else {
				TestElement test = this.root.getTestByID(next);
				if (test != null) {
					String parentId = test.getParent().getId();
					if (!parentsToIgnore.contains(parentId)) {
						startedRoots.add(next);
						break;
					} else {
						parentsToIgnore.add(test.getId());
					}
				}
			}

		}
		if (startedRoots.size() == 1)
			return startedRoots.iterator().next();
		return null;
	}

	private TestRun getRunFor(String executionId) {
		return getRunFor(executionId, true);
	}

	/**
	 * Get-or-create under the map's lock; needsLaunchDefault applies only when the run is created
	 * here.
	 */
	private TestRun getRunFor(String executionId, boolean needsLaunchDefault) {
		synchronized (launchesByID) {
			TestRun match = launchesByID.get(executionId);
			if (match == null) {
				match = new TestRun();
				match.executionId = executionId;
				match.needsLaunch = needsLaunchDefault;
				launchesByID.put(executionId, match);
			}
			return match;
		}
	}

	/**
	 * If no launch exists yet, runLaunch attaches the console later, when it finds this run by its
	 * launch.
	 */
	public void testsConsole(String executionID, String consoleID) {
		TestRun run = getRunFor(executionID);
		run.consoleId = consoleID;
		if (run.launch != null)
			attachLaunchToConsole(run);
	}

	/**
	 * The binding's callbacks forward terminate and isTerminated to the run's launch. The handle
	 * is stored asynchronously, so run.console can still be null right after this call.
	 */
	private void attachLaunchToConsole(TestRun run) {
		connection.getService(IClConsoleServiceClient.class).thenAccept(client -> {
			ClConsoleService.ConsoleBindingHandle handle = ((ClConsoleService) client).bindConsole(run.consoleId,
					new ClConsoleService.ConsoleBindingCallback() {

						@Override
						public void terminate() {
							try {
								run.launch.terminate();
							} catch (DebugException e) {
							}
						}

						@Override
						public boolean isTerminated() {
							return run.launch.isTerminated();
						}
					});
			run.console = handle;
		});
	}

}
