package com.privavik.eclipse.codetogether.idetoide.test;

import static org.junit.Assert.assertEquals;

import com.privavik.eclipse.codetogether.apis.structs.Test;
import com.privavik.eclipse.codetogether.apis.structs.TestResult;

import org.eclipse.lsp4j.Location;

public class TestElementTest {

	/**
	 * A test whose location carries no uri, as a host may send for a test outside any file.
	 */
	@org.junit.Test
	public void aResultIsStoredForATestLocatedWithoutUri() {
		Test definition = new Test();
		definition.id = "suite.test";
		definition.label = "test";
		definition.location = new Location();
		TestElement element = new TestElement(null, definition);

		TestResult result = new TestResult();
		result.testId = definition.id;
		result.status = TestResult.TestStatus.FAILED;
		element.setResult(result);

		assertEquals(TestElement.Status.FAILED, element.getStatus());
	}
}
