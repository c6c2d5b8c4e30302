/*
 * Turns JUnit model events into batched reports for the test handler. Changes to files and
 * sessions each schedule a one-shot job that updates the factory's test set and, if it changed,
 * sends the whole list of known tests. Queued, started and finished notices go to TestRunDetector,
 * one deferred job that groups them by execution ID before calling the handler. All three job
 * types share a scheduling rule that conflicts only with itself, so they never run at the same
 * time. Parents already reported as started or finished are tracked per run session in weak maps,
 * so each parent is sent once.
 */
package com.privavik.eclipse.codetogether.test.java.junit;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.apis.structs.Test;
import com.privavik.eclipse.codetogether.apis.structs.TestResult;
import com.privavik.eclipse.codetogether.apis.structs.TestResults;
import com.privavik.eclipse.codetogether.apis.structs.TestsDiscovered;
import com.privavik.eclipse.codetogether.test.FileTestDetector;
import com.privavik.eclipse.codetogether.test.TestsManager;
import com.privavik.eclipse.codetogether.utils.AbstractDeferredJob;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ArrayBlockingQueue;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.internal.junit.JUnitCorePlugin;
import org.eclipse.jdt.internal.junit.model.TestElement;
import org.eclipse.jdt.internal.junit.model.TestRunSession;
import org.eclipse.jdt.junit.model.ITestElement;
import org.eclipse.jdt.junit.model.ITestElementContainer;
import org.eclipse.jdt.junit.model.ITestRunSession;

class JUnitTestDetector {

	/**
	 * Producers add events under mutex, and run drains them under the same lock in a fixed order:
	 * queued, then started, then finished, then session end. A session-done notice therefore
	 * follows any results flushed in the same pass.
	 */
	private final class TestRunDetector extends AbstractDeferredJob {

		private static final int QUEUE_TRIGGER_SIZE = 5;
		private static final int DEFER_TIME = 500;

		private final Object mutex = new Object();
		private final Map<String /* execution ID */, ITestRunSession> queuedTests = new HashMap<String, ITestRunSession>();
		/**
		 * Each queue holds at most 1024 elements; ArrayBlockingQueue.add throws
		 * IllegalStateException when the queue is full.
		 */
		private final Queue<ITestElement> startedTests = new ArrayBlockingQueue<ITestElement>(1024);
		private final Queue<ITestElement> finishedTests = new ArrayBlockingQueue<ITestElement>(1024);
		/**
		 * Holds only the latest ID; a second testsSessionDone before the job runs replaces the
		 * first.
		 */
		private String finishedExeuctionId = null;

		public TestRunDetector() {
			super("Detecting Test Run...", DEFER_TIME);
			setSystem(true);
			setUser(false);
			setRule(exclusiveRule);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			synchronized (mutex) {
				flushQueuedTests();
				flushStartedTests();
				flushFinishedTests();
				if (finishedExeuctionId != null) {
					flushSessionEnd(finishedExeuctionId);
					finishedExeuctionId = null;
				}
			}
			return Status.OK_STATUS;
		}

		void testQueued(String executionId, ITestRunSession runSession) {
			synchronized (mutex) {
				queuedTests.put(executionId, runSession);
			}
			schedule();
		}

		void testsStarted(List<ITestElement> testElements) {
			synchronized (mutex) {
				for (ITestElement testElement : testElements) {
					startedTests.add(testElement);
				}
			}
			deferOrSchedule();
		}

		void testsFinished(List<ITestElement> testElements) {
			synchronized (mutex) {
				for (ITestElement testElement : testElements) {
					finishedTests.add(testElement);
				}
			}
			deferOrSchedule();
		}

		void testsSessionDone(String executionId) {
			synchronized (mutex) {
				finishedExeuctionId = executionId;
				schedule();
			}
		}

		/**
		 * With 5 or more pending elements, for example 3 started plus 2 finished, the job is
		 * scheduled DEFER_TIME / 10 = 50 ms ahead; below that, AbstractDeferredJob.trigger decides
		 * the timing.
		 */
		private void deferOrSchedule() {
			if (startedTests.size() + finishedTests.size() >= QUEUE_TRIGGER_SIZE) {
				schedule(DEFER_TIME / 10);
			} else {
				trigger();
			}
		}

		private void flushQueuedTests() {
			// Sessions with no entry or no Test objects from the factory are skipped; the map is
			// cleared afterwards, so each queued session is reported at most once.
			for (String executionId : queuedTests.keySet()) {
				ITestRunSession session = queuedTests.get(executionId);
				if (session == null) {
					continue;
				}
				Test[] sessionTests = testFactory.findTests(session);
				if (sessionTests == null) {
					continue;
				}
				String[] testIds = new String[sessionTests.length];
				for (int i = 0; i < sessionTests.length; i++) {
					testIds[i] = sessionTests[i].id;
				}
				testHandler.testsQueued(executionId, testIds);
			}
			queuedTests.clear();
		}

		private void flushStartedTests() {
			// LinkedHashMap keeps execution IDs in first-seen order. For elements A(exec1),
			// B(exec2), C(exec1), this sends testsStarted(exec1, [A, C]) and then (exec2, [B]).
			// Elements whose launch has no execution ID, or that have no matching Test, are
			// dropped.
			Map<String, List<String>> tests = new LinkedHashMap<>();
			while (!startedTests.isEmpty()) {
				ITestElement testElement = startedTests.poll();
				// The cast to the internal TestRunSession gives access to getLaunch, which
				// TestsManager maps to an execution ID.
				TestRunSession runSession = (TestRunSession) testElement.getTestRunSession();
				Optional<String> execId = TestsManager.getInstance().getExecutionIdFor(runSession.getLaunch());
				String executionId = null;
				Test test = testFactory.findTest(testElement);
				if (execId.isPresent() && test != null) {
					executionId = execId.get();
					if (tests.get(executionId) == null) {
						tests.put(executionId, new ArrayList<>());
					}
					tests.get(executionId).add(test.id);
				}
			}
			for (String executionId : tests.keySet()) {
				String[] testsStarted = tests.get(executionId).stream().toArray(i -> new String[i]);
				testHandler.testsStarted(executionId, testsStarted);
			}
		}

		private void flushFinishedTests() {
			Map<String, List<TestResult>> tests = new LinkedHashMap<>();
			JUnitTestResultBuilder resultBuilder = new JUnitTestResultBuilder();
			while (!finishedTests.isEmpty()) {
				ITestElement testElement = finishedTests.poll();
				TestRunSession runSession = (TestRunSession) testElement.getTestRunSession();
				Optional<String> execId = TestsManager.getInstance().getExecutionIdFor(runSession.getLaunch());
				String executionId = null;
				Test test = testFactory.findTest(testElement);
				if (execId.isPresent() && test != null) {
					executionId = execId.get();
					if (tests.get(executionId) == null) {
						tests.put(executionId, new ArrayList<>());
					}
					// Results are built when the batch is flushed, so they reflect the element's
					// state at that time.
					tests.get(executionId).add(resultBuilder.build(testElement, test.id));
				}
			}
			for (String executionId : tests.keySet()) {
				TestResults testResults = new TestResults();
				testResults.executionId = executionId;
				// Batches sent here are always marked still running; only flushSessionEnd sends
				// false, with an empty result array.
				testResults.stillRunning = true;
				TestResult[] results = tests.get(executionId).stream().toArray(i -> new TestResult[i]);
				testResults.results = results;
				testHandler.testsFinished(testResults);
			}
		}

		private void flushSessionEnd(String executionId) {
			TestResults testResults = new TestResults();
			testResults.executionId = executionId;
			testResults.stillRunning = false;
			testResults.results = new TestResult[0];
			testHandler.testsSessionDone(testResults);
		}
	}

	/**
	 * Returns CANCEL_STATUS when the factory reports no change, so the handler hears of a
	 * discovery only when the test set changed, and then gets the complete list.
	 */
	private final class TestFileDetector extends Job {
		private IFile file;
		private FileTestDetector.EventKind eventKind;

		public TestFileDetector(IFile file, FileTestDetector.EventKind eventKind) {
			super("Detecting Tests...");
			this.file = file;
			this.eventKind = eventKind;
			setSystem(true);
			setUser(false);
			setRule(exclusiveRule);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			boolean testsChanged = false;
			if (file != null) {
				testsChanged = testFactory.create(file, eventKind);
			}
			if (!testsChanged) {
				return Status.CANCEL_STATUS;
			}
			TestsDiscovered discoveredTests = new TestsDiscovered();
			discoveredTests.allExposedTests = testFactory.getAllTests();
			testHandler.testsDiscovered(discoveredTests);
			return Status.OK_STATUS;
		}

	}

	/**
	 * Same flow as TestFileDetector, but the factory rebuilds tests from a JUnit run session.
	 */
	private final class TestSessionDetector extends Job {
		private ITestRunSession session;

		public TestSessionDetector(ITestRunSession session) {
			super("Detecting Tests...");
			this.session = session;
			setSystem(true);
			setUser(false);
			setRule(exclusiveRule);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			boolean testsChanged = false;
			if (session != null) {
				testsChanged = testFactory.create(session);
			}
			if (!testsChanged) {
				return Status.CANCEL_STATUS;
			}
			TestsDiscovered discoveredTests = new TestsDiscovered();
			discoveredTests.allExposedTests = testFactory.getAllTests();
			testHandler.testsDiscovered(discoveredTests);
			return Status.OK_STATUS;
		}
	}

	/**
	 * The rule conflicts with and contains only itself. Every detector job here uses it, so they
	 * run one after another, while unrelated jobs are not blocked.
	 */
	private final ISchedulingRule exclusiveRule = new ISchedulingRule() {

		public boolean isConflicting(ISchedulingRule rule) {
			if (rule == this) {
				return true;
			}
			return false;
		}

		public boolean contains(ISchedulingRule rule) {
			if (rule == this) {
				return true;
			}
			return false;
		}
	};
	private final JUnitTestFactory testFactory;
	private final JUnitTestHandler testHandler;
	private final TestRunDetector testRunDetector = new TestRunDetector();
	/**
	 * Weak keys let finished sessions and their elements be garbage-collected without explicit
	 * removal.
	 */
	private final Map<ITestRunSession, Set<TestElement>> startedTests = new WeakHashMap<ITestRunSession, Set<TestElement>>();
	private final Map<ITestRunSession, Set<TestElement>> finishedTests = new WeakHashMap<ITestRunSession, Set<TestElement>>();

	JUnitTestDetector(JUnitTestHandler testHandler, JUnitTestFactory testFactory) {
		this.testHandler = testHandler;
		this.testFactory = testFactory;
	}

	public ITestElement getTestElement(Test test) {
		return testFactory.findTestElement(test);
	}

	Test[] getAllTests() {
		return testFactory.getAllTests();
	}

	/**
	 * Merges the results of every session in the JUnit model into one TestResults. executionId
	 * ends up as that of the last session visited, or the current time in milliseconds as text if
	 * that session has none. stillRunning becomes true if any session is running. With no
	 * sessions, results are empty and executionId is left unset.
	 */
	TestResults getLatestResults() {
		TestResults testResults = new TestResults();
		testResults.stillRunning = false;
		JUnitTestResultBuilder resultBuilder = new JUnitTestResultBuilder();
		List<TestResult> results = new ArrayList<>();
		for (ITestRunSession session : JUnitCorePlugin.getModel().getTestRunSessions()) {
			TestRunSession runSession = (TestRunSession) session;
			Optional<String> execId = TestsManager.getInstance().getExecutionIdFor(runSession.getLaunch());
			ITestElement[] testElements = testFactory.findTestElements(runSession);
			for (ITestElement testElement : testElements) {
				Test test = testFactory.findTest(testElement);
				if (test != null) {
					results.add(resultBuilder.build(testElement, test.id));
				}
			}
			testResults.executionId = execId.orElse("" + System.currentTimeMillis());
			testResults.stillRunning = testResults.stillRunning || runSession.isRunning();
		}
		testResults.results = results.stream().toArray(i -> new TestResult[i]);
		return testResults;
	}

	/**
	 * Passes false, so this only schedules discovery jobs and reports no queued tests.
	 */
	void detectFromSessions() {
		for (ITestRunSession runSession : JUnitCorePlugin.getModel().getTestRunSessions()) {
			detectFromSession(runSession, false);
		}
	}

	void detectFromFile(IFile file, final FileTestDetector.EventKind eventKind) {
		if (file != null) {
			new TestFileDetector(file, eventKind).schedule();
		}
	}

	/**
	 * join blocks the caller until the job ends, including any wait for other jobs that hold
	 * exclusiveRule; exceptions such as an interrupted join are logged, not thrown.
	 */
	void detectFromFileSync(IFile file, final FileTestDetector.EventKind eventKind) {
		if (file != null) {
			try {
				TestFileDetector detector = new TestFileDetector(file, eventKind);
				detector.schedule();
				detector.join();
			} catch (Exception ex) {
				CodeTogetherCore.log(ex);
			}
		}
	}

	void detectFromSession(ITestRunSession session, boolean isSessionStarted) {
		if (session != null) {
			// Discovery is scheduled first. When the session has just started, its tests are also
			// handed to TestRunDetector as queued.
			new TestSessionDetector(session).schedule();
			if (isSessionStarted) {
				detectQueuedTests(session);
			}
		}
	}

	void detectQueuedTests(ITestRunSession session) {
		if (session != null) {
			TestRunSession runSession = (TestRunSession) session;
			Optional<String> execId = TestsManager.getInstance().getExecutionIdFor(runSession.getLaunch());
			String executionId = null;
			if (execId.isPresent()) {
				executionId = execId.get();
			}
			// executionId stays null when TestsManager knows no execution ID for the launch; the
			// null key is stored in the HashMap and passed on to testsQueued.
			testRunDetector.testQueued(executionId, runSession);
		}
	}

	// this sends started or finished tests all at once but includes their parents
	// too
	void detectStartedTest(ITestElement testElement) {
		List<ITestElement> runningTests = new ArrayList<>();
		runningTests.add(testElement);
		// Walks up only through TestElement parents. If a method starts inside a running class,
		// the first call sends [method, class]; a second method in the same class sends only
		// [method2], because isAlreadyStarted has recorded the class. The leaf element itself is
		// never checked.
		for (ITestElementContainer parentContainer = testElement.getParentContainer(); parentContainer != null
				&& parentContainer instanceof TestElement; parentContainer = ((ITestElement) parentContainer)
						.getParentContainer()) {
			if (((TestElement) parentContainer).getStatus().isRunning()
					&& !isAlreadyStarted((TestElement) parentContainer)) {
				runningTests.add(parentContainer);
			}
		}
		testRunDetector.testsStarted(runningTests);
	}

	// this sends started or finished tests all at once but includes their parents
	// too
	void detectFinishedTest(ITestElement testElement) {
		List<ITestElement> finishedTests = new ArrayList<>();
		finishedTests.add(testElement);
		// A parent is added only if its status is done at the moment this child finishes, and only
		// the first time.
		for (ITestElementContainer parentContainer = testElement.getParentContainer(); parentContainer != null
				&& parentContainer instanceof TestElement; parentContainer = ((ITestElement) parentContainer)
						.getParentContainer()) {
			if (((TestElement) parentContainer).getStatus().isDone()
					&& !isAlreadyFinished((TestElement) parentContainer)) {
				finishedTests.add(parentContainer);
			}
		}
		testRunDetector.testsFinished(finishedTests);
	}

	/**
	 * The notice is sent in the detector's next run, after any started and finished batches still
	 * pending.
	 */
	void detectSessionEnd(String executionId) {
		testRunDetector.testsSessionDone(executionId);
	}

	/**
	 * Checks and marks in one step: returns whether the element was recorded before, then records
	 * it, so a second call for the same element returns true. The per-session weak set is created
	 * on first use.
	 */
	private boolean isAlreadyStarted(TestElement element) {
		ITestRunSession runSession = element.getTestRunSession();
		Set<TestElement> alreadyStarted = startedTests.get(runSession);
		if (alreadyStarted == null) {
			alreadyStarted = Collections.newSetFromMap(new WeakHashMap<TestElement, Boolean>());
			startedTests.put(runSession, alreadyStarted);
		}
		boolean isStarted = alreadyStarted.contains(element);
		alreadyStarted.add(element);
		return isStarted;
	}

	/**
	 * Same check-and-mark as isAlreadyStarted, using the finished-elements map.
	 */
	private boolean isAlreadyFinished(TestElement element) {
		ITestRunSession runSession = element.getTestRunSession();
		Set<TestElement> alreadyFinished = finishedTests.get(runSession);
		if (alreadyFinished == null) {
			alreadyFinished = Collections.newSetFromMap(new WeakHashMap<TestElement, Boolean>());
			finishedTests.put(runSession, alreadyFinished);
		}
		boolean isFinished = alreadyFinished.contains(element);
		alreadyFinished.add(element);
		return isFinished;
	}

}
