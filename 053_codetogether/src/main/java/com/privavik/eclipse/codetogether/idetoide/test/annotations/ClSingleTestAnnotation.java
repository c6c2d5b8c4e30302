/*
 * Marks a line with one test and reads status and location from its TestElement on each call, so
 * nothing is cached and reset has nothing to clear.
 */
package com.privavik.eclipse.codetogether.idetoide.test.annotations;

import com.privavik.eclipse.codetogether.idetoide.test.TestElement;
import org.eclipse.lsp4j.Location;

public class ClSingleTestAnnotation extends ClTestAnnotation {

	private final TestElement testElement;

	public ClSingleTestAnnotation(ClTestAnnotationHandler handler, TestElement testElement) {
		super(handler);
		this.testElement = testElement;
	}

	/**
	 * Runs through the handler's single-test path, which uses a launch.
	 */
	@Override
	public void triggerTest() {
		handler.runTest(this.testElement.getDefinition().id);
	}

	public TestElement getTestElement() {
		return this.testElement;
	}

	@Override
	TestElement.Status getStatus() {
		return this.testElement.getStatus();
	}

	@Override
	Location getLocation() {
		return this.testElement.getDefinition().location;
	}

	@Override
	protected void reset() {		
	}
}
