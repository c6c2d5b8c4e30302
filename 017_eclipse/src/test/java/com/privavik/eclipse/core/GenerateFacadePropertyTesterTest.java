package com.privavik.eclipse.core;

import static org.junit.Assert.assertFalse;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.junit.Test;

public class GenerateFacadePropertyTesterTest {

	private final GenerateFacadePropertyTester tester = new GenerateFacadePropertyTester();

	@Test
	public void onlyTreeAndTextSelectionsCanEnableTheCommand() {
		assertFalse(tester.test(new StructuredSelection("x"), "canGenerateFacade", new Object[0], null));
		assertFalse(tester.test("x", "canGenerateFacade", new Object[0], null));
	}

	@Test
	public void elementsThatAreNeitherPackagesNorUnitsDisableIt() {
		assertFalse(tester.test(new TreeSelection(new TreePath(new Object[] { "a" })), "canGenerateFacade",
				new Object[0], null));
		assertFalse(tester.test(new TreeSelection(new TreePath[] { new TreePath(new Object[] { "a" }),
				new TreePath(new Object[] { "b" }) }), "canGenerateFacade", new Object[0], null));
		assertFalse(tester.test(TreeSelection.EMPTY, "canGenerateFacade", new Object[0], null));
	}
}
