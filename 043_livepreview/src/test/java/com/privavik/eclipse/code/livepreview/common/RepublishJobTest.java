package com.privavik.eclipse.code.livepreview.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.server.core.IServer;
import org.junit.Test;

/** The republish that follows a change of a file's live preview setting or of a project's owning server. */
public class RepublishJobTest {

	@Test
	public void publishesTheChangesOfTheServerAndReportsItsResult() {
		List<Object> kinds = new ArrayList<>();
		IStatus failed = new Status(IStatus.ERROR, "test", "publish failed");
		IServer server = (IServer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IServer.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getName":
						return "Tomcat";
					case "publish":
						kinds.add(args[0]);
						return failed;
					default:
						throw new UnsupportedOperationException(method.getName());
					}
				});

		IStatus result = new RepublishJob(server).run(new NullProgressMonitor());

		assertEquals(List.of(IServer.PUBLISH_INCREMENTAL), kinds);
		assertSame(failed, result);
	}
}
