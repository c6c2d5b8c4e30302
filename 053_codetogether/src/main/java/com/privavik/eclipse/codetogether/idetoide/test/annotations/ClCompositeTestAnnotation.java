/*
 * Marks a line that holds several tests, reports a combined status for them and runs them
 * together.
 */
package com.privavik.eclipse.codetogether.idetoide.test.annotations;

import com.privavik.eclipse.codetogether.apis.structs.Test;
import com.privavik.eclipse.codetogether.idetoide.test.TestElement;
import org.eclipse.lsp4j.Location;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class ClCompositeTestAnnotation extends ClTestAnnotation {

	private final Set<TestElement> testElements = new TreeSet<>();
	private TestElement.Status status;
	private Location location;

	public ClCompositeTestAnnotation(ClTestAnnotationHandler handler) {
		super(handler);
	}

	void addTest(TestElement test) {
		this.testElements.add(test);
	}

	@Override
	public void triggerTest() {
		Map<String, Test> toRun = new TreeMap<>();

		for(TestElement test:this.testElements) {
			Test testDefinition = test.getDefinition();

			// A test whose parent id is already in the map is not requested alongside that parent.
			// This only applies when the parent comes first in the set's order.
			if (testDefinition.parentId != null && toRun.containsKey(testDefinition.parentId)) {
				continue;
			}
			toRun.put(testDefinition.id, testDefinition);
		}

		// A single id goes through the handler's launching path; several ids go to the path that
		// runs without a launch.
		if (toRun.size() == 1) {
			handler.runTest(toRun.keySet().iterator().next());
		} else {
			handler.runTest(toRun.keySet().toArray(new String[toRun.size()]));
		}
	}

	@Override
	TestElement.Status getStatus() {
		// Status is computed once and cached until reset. RUNNING wins over ENQUEUED, then FAILED,
		// then PASSED, else NOT_RUN. Example: one passed and one failed test give FAILED, and any
		// running test ends the scan early.
		if (status == null) {
			boolean running = false;
			boolean queued = false;
			boolean failed = false;
			boolean passed = false;

			for (TestElement next : this.testElements) {
				switch(next.getStatus()) {
				case ENQUEUED:
					queued = true;
					break;
				case RUNNING:
					running = true;
					break;
				case PASSED:
					passed = true;
					break;
				case FAILED:
					failed = true;
					break;
				default:
					break;
				}

				if (running) {
					break;
				}
			}
			if (running) {
				status = TestElement.Status.RUNNING;
			} else if (queued) {
				status = TestElement.Status.ENQUEUED;
			} else if (failed) {
				status = TestElement.Status.FAILED;
			} else if (passed) {
				status = TestElement.Status.PASSED;
			} else {
				status = TestElement.Status.NOT_RUN;
			}
		}

		return status;
	}

	@Override
	Location getLocation() {
		if (this.location == null) {
			// Location comes from the first element in set order and is cached; reset does not
			// clear it.
			this.location = testElements.iterator().next().getDefinition().location;
		}
		return this.location;
	}

	@Override
	protected void reset() {
		this.status = null;
	}
}
