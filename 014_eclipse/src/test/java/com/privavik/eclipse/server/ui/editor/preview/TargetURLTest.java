package com.privavik.eclipse.server.ui.editor.preview;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.code.server.ICodeServer;
import com.privavik.eclipse.code.server.ICodeServer.CodeServerStatus;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;

import org.junit.Test;

/**
 * The rules that decide whether the live preview can show a URL.
 */
public class TargetURLTest {

	private static ICodeServer server(CodeServerStatus status) {
		return (ICodeServer) Proxy.newProxyInstance(ICodeServer.class.getClassLoader(), new Class<?>[] { ICodeServer.class },
				(proxy, method, args) -> "getServerStatus".equals(method.getName()) ? status : null);
	}

	@Test
	public void withoutServerOnlyPagesAreTargetable() {
		assertTrue(TargetURL.newURL(null, (ICodeServer) null, "http://localhost/a/Index.HTML?x=1").isTargetable());
		assertTrue(TargetURL.newURL(null, (ICodeServer) null, "http://localhost/README.md").isTargetable());
		assertFalse(TargetURL.newURL(null, (ICodeServer) null, "http://localhost/index.php").isTargetable());
		assertFalse(TargetURL.newURL(null, (ICodeServer) null, "http://localhost/app/").isTargetable());
		// the query is not part of the file name
		assertFalse(TargetURL.newURL(null, (ICodeServer) null, "http://localhost/app.js?f=a.html").isTargetable());
	}

	@Test
	public void aServerWidensTheSuffixesButMustBeStarted() {
		TargetURL started = TargetURL.newURL(null, server(CodeServerStatus.STARTED), "http://localhost:8080/app/");
		assertTrue(started.isTargetable());
		assertTrue(TargetURL.newURL(null, server(CodeServerStatus.STARTED), "http://localhost:8080/view.jsp").isTargetable());

		TargetURL starting = TargetURL.newURL(null, server(CodeServerStatus.STARTING), "http://localhost:8080/index.php");
		assertTrue(starting.isPotentiallyTargetable());
		assertFalse(starting.isTargetable());
	}

	@Test
	public void htmlContentIsNeverATargetByName() {
		TargetURL html = TargetURL.newHTML(null, true, "<html/>");
		assertFalse(html.calculateTargetable(true));
		assertFalse(html.urlEndsWith(".html"));
	}

	@Test
	public void aLocalPortWithNothingListeningIsNotTargetable() throws Exception {
		int port;
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		TargetURL url = TargetURL.newURL(null, true, "http://127.0.0.1:" + port + "/index.html");
		url.checkNetworkAvailability();
		assertFalse(url.isTargetable());

		try (ServerSocket listening = new ServerSocket(0)) {
			TargetURL served = TargetURL.newURL(null, true, "http://localhost:" + listening.getLocalPort() + "/index.html");
			served.checkNetworkAvailability();
			assertTrue(served.isTargetable());
		}
	}
}
