/*
 * Holds the tree of tests as the root above the top-level TestElements, and indexes each element
 * by id and by location URI. syncTestElements merges a full list of test definitions into the tree
 * and rebuilds the URI index when tests are added or removed. enqueued, started and
 * syncTestResults then update elements found by id. Most methods are synchronized on this
 * instance.
 */
package com.privavik.eclipse.codetogether.idetoide.test;

import com.privavik.eclipse.codetogether.apis.structs.Test;
import com.privavik.eclipse.codetogether.apis.structs.TestResult;
import com.privavik.eclipse.codetogether.apis.structs.TestResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TestRoot implements TestBase {
	/**
	 * Leaf elements that got results under one execution id; a batch with another id replaces the
	 * whole record.
	 */
	private class LastExecution {
		protected final String id;
		protected final Set<TestElement> tests = new HashSet<>();

		LastExecution(String id) {
			this.id = id;
		}
	}

	TestRoot() {
	}

	private List<TestElement> rootElements = new ArrayList<>();
	private Map<String, TestElement> elementsByID = new HashMap<>();
	/**
	 * Only elements with a location appear here, grouped by that location's URI.
	 */
	private Map<String, List<TestElement>> elementsByURI = new HashMap<>();
	private LastExecution last;
	private boolean hasResults = false;
	private TestElement latestTestWithResults;

	@Override
	public String getId() {
		return "__root";
	}

	public synchronized boolean hasFailures() {
		for (TestElement next : rootElements) {
			if (next.getStatus() == TestElement.Status.FAILED) {
				return true;
			}
		}
		return false;
	}

	public boolean hasResults() {
		return hasResults;
	}

	@Override
	public TestBase getParent() {
		return null;
	}

	@Override
	public String getTestName() {
		return "Root";
	}

	public synchronized List<TestElement> getTestsForURI(String uri) {
		List<TestElement> tests = elementsByURI.get(uri);
		if (tests == null) {
			return Collections.emptyList();
		} else {
			return Collections.unmodifiableList(tests);
		}
	}

	@Override
	public synchronized List<TestElement> getChildren() {
		return rootElements;
	}

	@Override
	public synchronized boolean hasChildren() {
		return !rootElements.isEmpty();
	}

	public synchronized void clearTests() {
		rootElements.clear();
		elementsByID.clear();
		elementsByURI.clear();
		last = null;
		hasResults = false;
		latestTestWithResults = null;
	}

	/**
	 * Unlike clearTests, this keeps the tree, the indexes and the last execution record, and
	 * clears only results.
	 */
	@Override
	public synchronized void clearResults() {
		for (TestElement next : rootElements) {
			next.clearResults();
		}
		hasResults = false;
		latestTestWithResults = null;
	}

	public synchronized List<TestElement> getAllFailedTestElements() {
		List<TestElement> failures = new ArrayList<>();
		if (hasChildren()) {
			expandFailures(getChildren(), failures);
		}
		return failures;
	}

	/**
	 * Returns the {@link TestElement}s that received results in the last execution.
	 * 
	 * @return instance of {@link List} containing the last run test elements. May be
	 *         empty, will not be <code>null</code>.
	 */
	public synchronized List<TestElement> getLastRunTestElements() {
		if (last == null) {
			return Collections.emptyList();
		}
		return new ArrayList<TestElement>(last.tests);
	}

	/**
	 * Collects leaf elements that report a failure, depth first; elements with children are
	 * searched but never added.
	 */
	private void expandFailures(List<TestElement> children, List<TestElement> failures) {
		for (TestElement child : children) {
			if (!child.hasChildren()) {
				if (child.isFailure()) {
					failures.add(child);
				}
			} else {
				expandFailures(child.getChildren(), failures);
			}
		}
	}

	public synchronized void enqueued(String[] testIDs) {
		for (String id : testIDs) {
			TestElement match = elementsByID.get(id);
			if (match != null) {
				match.setStatus(TestElement.Status.ENQUEUED);
			}
		}
	}

	public synchronized void started(String[] testIDs) {
		for (String id : testIDs) {
			TestElement match = elementsByID.get(id);
			if (match != null) {
				match.setStatus(TestElement.Status.RUNNING);
			}
		}
	}

	public synchronized void syncTestElements(Test[] exposedTests) {
		// Ids are sorted by length first, then alphabetically, so shorter ids are visited first.
		// When a child's id is longer than its parent's, the parent is already in elementsByID by
		// the time the child is reached. Example: ids "a.b" and "a" are visited as "a", then
		// "a.b".
		Arrays.sort(exposedTests, (a, b) -> {
			if (a.id.length() < b.id.length()) {
				return -1;
			}

			if (a.id.length() > b.id.length()) {
				return 1;
			}

			return a.id.compareTo(b.id);
		});

		boolean changed = false;

		Set<String> currentIDs = new HashSet<>(elementsByID.keySet());

		for(Test next:exposedTests) {
			// A known id only gets its definition replaced and does not mark the tree as changed,
			// so the URI index is not rebuilt for definition-only updates.
			if (currentIDs.remove(next.id)) {
				TestElement existing = elementsByID.get(next.id);
				existing.setDefinition(next);
				continue;
			} else {
				changed = true;
			}

			if (next.parentId == null) {
				TestElement element = new TestElement(this, next);
				rootElements.add(element);
				elementsByID.put(next.id, element);
			} else {
				TestElement parent = elementsByID.get(next.parentId);
				// A test whose parent is not in the tree yet is dropped, though changed is already
				// set.
				if (parent != null) {
					TestElement element = new TestElement(parent, next);
					parent.getChildren().add(element);
					elementsByID.put(next.id, element);
				}
			}
		}

		if (!currentIDs.isEmpty()) {
			// something has been removed. Might be children or an entire root only.
			changed = true;
			String[] toRemove = currentIDs.toArray(new String[currentIDs.size()]);
			// The reverse order, longest id first, removes deeper ids before shorter ones, e.g.
			// "a.b" before "a".
			Arrays.sort(toRemove, (a, b) -> {
				if (b.length() < a.length()) {
					return -1;
				}

				if (b.length() > a.length()) {
					return 1;
				}

				return b.compareTo(a);
			});

			for(String id:toRemove) {
				TestElement match = elementsByID.remove(id);
				if (match != null) {
					// Removed elements are also dropped from the last execution record, so
					// getLastRunTestElements no longer returns them.
					match.getParent().getChildren().remove(match);

					if (last != null) {
						last.tests.remove(match);
					}
				}
			}
		}

		if (changed) {
			// the location mapping needs to be updated.
			elementsByURI.clear();
			for (TestElement next : elementsByID.values()) {
				if (next.hasLocation()) {
					String uri = next.getDefinition().location.getUri();

					List<TestElement> uriTests = elementsByURI.get(uri);
					if (uriTests == null) {
						uriTests = new ArrayList<>();
						elementsByURI.put(uri, uriTests);
					}
					uriTests.add(next);
				}
			}
		}
	}

	public synchronized void syncTestResults(TestResults results) {
		hasResults = true;

		// A batch with a different or missing execution id starts a new record; batches with the
		// same id add to the current one.
		if (last == null || last.id == null || !last.id.equals(results.executionId)) {
			last = new LastExecution(results.executionId);
		}

		if (results.results != null) {
			for (TestResult next : results.results) {
				TestElement element = elementsByID.get(next.testId);
				if (element != null) {
					// Results without a positive completion time are stamped with the current time
					// before being stored.
					if (next.completedAt <= 0) {
						next.completedAt = System.currentTimeMillis();
					}
					element.setResult(next);
					// Only leaf elements count as run tests and as the latest test with results.
					if (!element.hasChildren()) {
						last.tests.add(element);
						latestTestWithResults = element;
					}
				}
			}
		}
	}

	public TestElement getLatestTestWithResults() {

		return latestTestWithResults;
	}

	public synchronized TestElement getTestByID(String id) {
		return elementsByID.get(id);
	}
}
