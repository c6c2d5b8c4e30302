package com.privavik.eclipse.code.server.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.ServerPort;
import org.eclipse.wst.server.core.internal.Server;
import org.junit.Test;

import com.privavik.eclipse.code.server.ICodeServer;
import com.privavik.eclipse.code.server.ICodeServer.CodeServerStatus;
import com.privavik.eclipse.code.server.ICodeServerListener;

/** A WST server seen as a code server: its preview address, its state and the state changes it reports. */
public class WSTCodeServerTest {

	@Test
	public void baseUrlUsesTheFirstHttpPortAndOtherwisePort80() {
		Server server = new Server("s1", "Server 1", null);
		server.setServerPorts(new ServerPort[] { new ServerPort("a", "Admin", 4848, "HTTPS"),
				new ServerPort("h", "HTTP", 8081, "HTTP"), new ServerPort("h2", "HTTP 2", 8082, "HTTP") });
		assertEquals("http://localhost:8081", WSTCodeServer.map(server).getBaseUrl());

		Server noHttp = new Server("s2", "Server 2", null);
		noHttp.setServerPorts(new ServerPort[] { new ServerPort("a", "Admin", 4848, "HTTPS") });
		assertEquals("http://localhost:80", WSTCodeServer.map(noHttp).getBaseUrl());
	}

	@Test
	public void oneCodeServerPerServerReportsItsStateChanges() {
		Server server = new Server("s3", "Server 3", null);
		WSTCodeServer codeServer = WSTCodeServer.map(server);
		assertSame(codeServer, WSTCodeServer.map(server));
		final List<String> calls = new ArrayList<String>();
		codeServer.addListener(new ICodeServerListener() {
			public void serverStarting(ICodeServer s) {
				calls.add("starting");
			}

			public void serverStarted(ICodeServer s) {
				calls.add("started");
			}

			public void serverStopping(ICodeServer s) {
				calls.add("stopping");
			}

			public void serverStopped(ICodeServer s) {
				calls.add("stopped");
			}
		});

		assertFalse(codeServer.hasStartBeenAttemptedInThisVMInstance());
		codeServer.startServer();
		assertTrue(codeServer.hasStartBeenAttemptedInThisVMInstance());
		assertTrue(codeServer.isServerRunning());
		assertEquals(CodeServerStatus.STARTED, codeServer.getServerStatus());
		codeServer.stopServer();
		assertEquals(CodeServerStatus.STOPPED, codeServer.getServerStatus());
		server.setServerState(IServer.STATE_UNKNOWN);
		assertEquals(CodeServerStatus.STOPPED, codeServer.getServerStatus());
		assertEquals("[started, stopped]", calls.toString());
	}
}
