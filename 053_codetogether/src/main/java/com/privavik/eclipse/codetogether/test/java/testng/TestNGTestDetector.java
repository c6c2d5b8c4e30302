/*
 * Turns file events and TestNG run events into calls on a TestNGTestHandler, doing the work in
 * background Eclipse jobs. A file event schedules a TestFileDetector job. That job asks
 * TestNGTestFactory to update its index and, if the index changed, sends the full test list. Run
 * events (started, finished, session end) are queued in TestRunDetector and flushed together in
 * one job run, in that order. Both job kinds share exclusiveRule, so the job manager runs them one
 * at a time.
 */
package com.privavik.eclipse.codetogether.test.java.testng;

import com.privavik.eclipse.codetogether.apis.structs.Test;
import com.privavik.eclipse.codetogether.apis.structs.TestMessage;
import com.privavik.eclipse.codetogether.apis.structs.TestResult;
import com.privavik.eclipse.codetogether.apis.structs.TestResults;
import com.privavik.eclipse.codetogether.apis.structs.TestsDiscovered;
import com.privavik.eclipse.codetogether.test.FileTestDetector;
import com.privavik.eclipse.codetogether.utils.AbstractDeferredJob;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.testng.eclipse.ui.RunInfo;

class TestNGTestDetector {

	public static class TestNGTestEvent {
		public final Test test;
		public final String invocationId;
		public final RunInfo runInfo;
		public final TestResults results;

		public TestNGTestEvent(Test test, String invocationId, RunInfo runInfo, TestResults results) {
			this.test = test;
			this.invocationId = invocationId;
			this.runInfo = runInfo;
			this.results = results;
		}

	}

	/**
	 * Conflicts only with itself, so the Eclipse job manager runs at most one job holding this
	 * rule at a time. Every detector job sets it, so factory updates and run flushes never
	 * overlap.
	 */
	private final ISchedulingRule exclusiveRule = new ISchedulingRule() {

		@Override
		public boolean isConflicting(ISchedulingRule rule) {
			if (rule == this)
				return true;
			return false;
		}

		@Override
		public boolean contains(ISchedulingRule rule) {
			if (rule == this)
				return true;
			return false;
		}

	};

	private final class TestFileDetector extends Job {

		private IFile file;
		private FileTestDetector.EventKind eventKind;

		public TestFileDetector(IFile file, FileTestDetector.EventKind eventKind) {
			super("Detecting Tests..."); //$NON-NLS-1$
			this.file = file;
			this.eventKind = eventKind;

			setSystem(true);
			setUser(false);
			setRule(exclusiveRule);
		}

		/**
		 * Returns CANCEL_STATUS when the file is null or the factory reports no change, so the
		 * handler is only told about real changes. On a change it sends every known test, not just
		 * the tests of this file.
		 */
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			boolean testsChanged = false;
			if (file != null)
				testsChanged = testFactory.create(file, eventKind);
			if (testsChanged) {
				TestsDiscovered discoveredTests = new TestsDiscovered();
				discoveredTests.allExposedTests = testFactory.getAllTests();
				testHandler.testsDiscovered(discoveredTests);
			} else
				return Status.CANCEL_STATUS;
			return Status.OK_STATUS;
		}
	}

	private final class TestRunDetector extends AbstractDeferredJob {

		/**
		 * Once this many events are queued, deferOrSchedule schedules the job after DEFER_TIME /
		 * 10 = 50 ms instead of calling trigger.
		 */
		private static final int QUEUE_TRIGGER_SIZE = 5;
		private static final int DEFER_TIME = 500;

		private final Object mutex = new Object();
		private final Queue<TestNGTestEvent> startedTests = new LinkedList<>();
		private final Queue<TestNGTestEvent> finishedTests = new LinkedList<>();
		/**
		 * Set by testsSessionDone and consumed and reset by run after both queues are flushed, so
		 * the session end goes out after the last queued results.
		 */
		private String finishedExeuctionId = null;

		public TestRunDetector() {
			super("Detecting Test Run...", DEFER_TIME); //$NON-NLS-1$

			setSystem(true);
			setUser(false);
			setRule(exclusiveRule);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// Holding mutex for the whole flush makes testsStarted and testsFinished wait until
			// the queues are sent and cleared, so no event is added between a flush and its clear.
			synchronized (mutex) {
				flushStartedTests();
				flushFinishedTests();
				if (finishedExeuctionId != null) {
					flushSessionEnd(finishedExeuctionId);
					finishedExeuctionId = null;
				}
			}
			return Status.OK_STATUS;
		}

		/**
		 * For each finished event, finds the result whose testId matches the event's test and
		 * fills its duration, completion time and stack-trace message from runInfo. It also
		 * collects the owning TestResults, and the set keeps a shared object only once. Each
		 * collected object is then sent as a copy holding only results that have a status and were
		 * not sent yet.
		 */
		private void flushFinishedTests() {
			synchronized (finishedTests) {

				Set<TestResults> toSend = new HashSet<>();
				for (TestNGTestEvent next : finishedTests) {
					// be sure the test is not null
					if (next == null)
						continue;

					TestResults results = next.results;
					if (results == null || results.results == null)
						continue;

					for (TestResult nextResult : results.results) {
						if (nextResult.testId == null)
							continue;
						if (nextResult.testId.equals(next.test.id)) {
							if (next.runInfo != null) {
								nextResult.duration = next.runInfo.getTime();
								nextResult.completedAt = System.currentTimeMillis();
								if (next.runInfo.getStackTrace() != null) {
									nextResult.messages = new TestMessage[1];
									TestMessage message = new TestMessage();
									message.message = next.runInfo.getStackTrace();
									nextResult.messages[0] = message;
								} else {
									nextResult.messages = new TestMessage[0];
								}
							}
							toSend.add(results);
						}
					}
				}

				if (!toSend.isEmpty()) {
					for (TestResults next : toSend) {

						TestResults copy = new TestResults();
						copy.executionId = next.executionId;
						copy.stillRunning = next.stillRunning;
						TestResult[] filteredResults = Arrays.stream(next.results) //
								.filter(result -> result.status != null && !result.sent) //
								.toArray(size -> new TestResult[size]); //
						// Skips a copy with no new results while the run is still going; with
						// stillRunning false an empty copy is still sent, so the handler learns
						// the run ended.
						if (filteredResults.length == 0 && next.stillRunning)
							continue;
						copy.results = filteredResults;
						// The filter keeps the original TestResult instances, so this marks the
						// shared objects and a later flush will not send them again.
						Arrays.stream(copy.results).forEach(result -> result.sent = true);

						if (copy.results.length > 0 || !copy.stillRunning)
							testHandler.testsFinished(copy);
					}
				}

				finishedTests.clear();
			}
		}

		/**
		 * Groups queued test ids by invocationId and makes one testsStarted call per invocation.
		 * Example: events (A,t1), (A,t2), (B,t3) give testsStarted("A", [t1, t2]) and
		 * testsStarted("B", [t3]); the HashMap leaves the order of invocations unspecified.
		 */
		private void flushStartedTests() {
			synchronized (startedTests) {
				Map<String, List<String>> ids = new HashMap<>();

				for (TestNGTestEvent next : startedTests) {
					if (!ids.containsKey(next.invocationId))
						ids.put(next.invocationId, new ArrayList<>());
					ids.get(next.invocationId).add(next.test.id);
				}

				for (Map.Entry<String, List<String>> next : ids.entrySet()) {
					testHandler.testsStarted(next.getKey(), next.getValue().toArray(new String[0]));
				}

				startedTests.clear();
			}
		}

		/**
		 * A session end is sent as an empty result array with stillRunning false.
		 */
		private void flushSessionEnd(String executionId) {
			TestResults testResults = new TestResults();
			testResults.executionId = executionId;
			testResults.stillRunning = false;
			testResults.results = new TestResult[0];
			testHandler.testsSessionDone(testResults);
		}

		void testsStarted(TestNGTestEvent event) {
			synchronized (mutex) {
				startedTests.add(event);
			}
			deferOrSchedule();
		}

		void testsFinished(TestNGTestEvent event) {
			synchronized (mutex) {
				finishedTests.add(event);
			}
			deferOrSchedule();
		}

		void testsSessionDone(String executionId) {
			synchronized (mutex) {
				finishedExeuctionId = executionId;
				// Schedules at once without deferral; a second call before run overwrites the
				// stored id, so only the latest session end is flushed.
				schedule();
			}
		}

		/**
		 * Example: 3 started plus 2 finished events reach the trigger size of 5 and schedule the
		 * job in 50 ms.
		 */
		private void deferOrSchedule() {
			if (startedTests.size() + finishedTests.size() >= QUEUE_TRIGGER_SIZE)
				schedule(DEFER_TIME / 10);
			else
				trigger();
		}
	}

	private final TestNGTestHandler testHandler;
	private final TestNGTestFactory testFactory;

	private final TestRunDetector testRunDetector = new TestRunDetector();

	TestNGTestDetector(TestNGTestHandler testHandler, TestNGTestFactory testFactory) {
		this.testHandler = testHandler;
		this.testFactory = testFactory;
	}

	/**
	 * Adds the parametrized tests reported by the launch listener to the factory's tests.
	 * retainAll on the keySet deletes entries from the listener's shared map whose key is not a
	 * current test id, so variants of removed tests are dropped there too; the map is locked while
	 * it is changed and read.
	 */
	Test[] getAllTests() {
		// also include the parametrized tests reported by the launch listener
		LinkedList<Test> tests = new LinkedList<>(Arrays.asList(testFactory.getAllTests()));

		Map<String, List<Test>> parametrizedTests = TestNGLaunchListener.getInstance().getParametrizedTests();

		synchronized (parametrizedTests) {
			parametrizedTests.keySet() //
					.retainAll(tests.stream().map(t -> t.id).collect(Collectors.toSet()));
			for (List<Test> next : parametrizedTests.values()) {
				tests.addAll(next);
			}
		}

		return tests.toArray(new Test[0]);
	}

	TestResults getLatestResults() {
		return TestNGLaunchListener.getInstance().getLastResults();
	}

	void detectFromFile(IFile file, FileTestDetector.EventKind eventKind) {
		if (file != null) {
			new TestFileDetector(file, eventKind).schedule();
		}
	}

	/**
	 * Blocks until the job finishes by joining it, and ignores any exception from join, such as an
	 * interruption. A null file is not filtered here; the job's run returns CANCEL_STATUS for it.
	 */
	void detectFromFileSync(IFile file, FileTestDetector.EventKind eventKind) {
		TestFileDetector detector = new TestFileDetector(file, eventKind);
		detector.schedule();
		try {
			detector.join();
		} catch (Exception e) {
			;
		}
	}

	void testStarted(TestNGTestEvent event) {
		testRunDetector.testsStarted(event);
	}

	void testFinished(TestNGTestEvent event) {
		testRunDetector.testsFinished(event);
	}

	void detectSessionEnd(String executionId) {
		testRunDetector.testsSessionDone(executionId);
	}

}
