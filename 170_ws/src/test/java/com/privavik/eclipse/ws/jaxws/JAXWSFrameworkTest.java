package com.privavik.eclipse.ws.jaxws;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.junit.Test;

/**
 * When a JAX-WS generation job ends, however it ends, the framework's listener removes the
 * temporary folder the job generated into; a job that never made one, or a folder that can't be
 * removed, ends quietly.
 */
public class JAXWSFrameworkTest {

	private static IFolder folder(final List<String> calls, final boolean failing) {
		return (IFolder) Proxy.newProxyInstance(IFolder.class.getClassLoader(), new Class<?>[] { IFolder.class },
				(proxy, method, args) -> {
					calls.add(method.getName());
					if (failing && method.getName().equals("delete")) {
						throw new CoreException(Status.error("in use"));
					}
					return null;
				});
	}

	@Test
	public void theJobsTemporaryFolderIsDeletedWhenItEnds() {
		JAXWSJob job = new JAXWSJob(JAXWSJobTest.page("/w/Calc.wsdl", JAXWSJobTest.folder(new java.io.File("/w"))));
		JAXWSFramework.DeleteTempFolderAdapter adapter = new JAXWSFramework.DeleteTempFolderAdapter(job);

		adapter.done(null); // no folder made yet: nothing to delete

		List<String> calls = new ArrayList<String>();
		job.tempOutput = folder(calls, false);
		adapter.done(null);
		assertEquals("[delete]", calls.toString());

		calls.clear();
		job.tempOutput = folder(calls, true);
		adapter.done(null); // the failure is swallowed
		assertEquals("[delete]", calls.toString());
	}
}
