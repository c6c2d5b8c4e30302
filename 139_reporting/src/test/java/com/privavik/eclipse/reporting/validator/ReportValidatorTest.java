package com.privavik.eclipse.reporting.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.wst.validation.internal.operations.IWorkbenchContext;
import org.eclipse.wst.validation.internal.provisional.core.IReporter;
import org.junit.Test;

public class ReportValidatorTest {

	@Test
	public void withoutAProjectOnlyDropsItsEarlierMessages() throws Exception {
		final List<String> calls = new ArrayList<String>();
		IWorkbenchContext context = (IWorkbenchContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { IWorkbenchContext.class }, (proxy, method, args) -> {
					calls.add(method.getName());
					return null;
				});
		final ReportValidator validator = new ReportValidator();
		IReporter reporter = (IReporter) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { IReporter.class }, (proxy, method, args) -> {
					calls.add(method.getName() + (args != null && args[0] == validator ? " by the validator" : ""));
					return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
				});

		validator.validate(context, reporter);

		assertEquals("[isCancelled, getProject, removeAllMessages by the validator]", calls.toString());
	}

	@Test
	public void aNewLibraryAsksForAnotherValidationPass() {
		LibraryHolder holder = new LibraryHolder();
		LibraryItem lib = new LibraryItem("/ws/p/resources/lib.rptlibrary");

		holder.addLibrary(lib);
		assertFalse(holder.isRevalidated());

		holder.setRevalidated(true);
		holder.addLibrary(lib);
		assertTrue("a library already held adds no pass", holder.isRevalidated());
		assertSame(lib, holder.findLibrary("/ws/p/resources/lib.rptlibrary"));
		assertEquals(null, holder.findLibrary("/ws/p/other.rptlibrary"));
	}
}
