/*
 * Answers a property test with whether the test manager holds tests for the receiver resource; a
 * receiver that is not an IResource yields false.
 */
package com.privavik.eclipse.codetogether.idetoide.test;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IResource;

public class TestPropertyTester extends PropertyTester {

	public TestPropertyTester() {
	}

	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		if (receiver instanceof IResource) {
			return ClTestManager.getInstance().hasTests((IResource) receiver);
		}
		return false;
	}
}
