package com.privavik.eclipse.code.core.testers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The property tester that menus use to tell the standalone IDE product: outside that product it
 * answers false, and it matches an expected value of false.
 */
public class AngularIDEStandaloneTesterTest {

	@Test
	public void outsideTheStandaloneProductTheTestIsFalse() {
		AngularIDEStandaloneTester tester = new AngularIDEStandaloneTester();
		assertFalse(tester.test(null, "isAngularIDEStandalone", new Object[0], null));
		assertTrue(tester.test(null, "isAngularIDEStandalone", new Object[0], Boolean.FALSE));
		assertFalse(tester.test(null, "isAngularIDEStandalone", new Object[0], Boolean.TRUE));
	}
}
