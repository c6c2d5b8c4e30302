package com.privavik.eclipse.blue.websphere.admin.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.blue.websphere.IWebSphereServer;
import com.privavik.eclipse.blue.websphere.admin.ConnectionType;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStreamMonitor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A server's connection launch shows what the server appends to its log files. */
public class WebSphereClientLaunchDelegateTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void attachedProcessFollowsTheServersLogFiles() throws Exception {
		if (DebugPlugin.getDefault() == null) {
			new DebugPlugin();
		}
		final File out = tmp.newFile("SystemOut.log");
		final File err = tmp.newFile("SystemErr.log");
		Files.write(out.toPath(), "before the launch\n".getBytes());
		IWebSphereServer server = (IWebSphereServer) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IWebSphereServer.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "getConnectionType":
						return ConnectionType.SOAP;
					case "getStdLogFile":
						return out;
					case "getErrLogFile":
						return err;
					default:
						throw new UnsupportedOperationException(m.getName());
					}
				});
		final List<IProcess> processesOfLaunch = new ArrayList<IProcess>();
		ILaunch launch = (ILaunch) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ILaunch.class },
				(p, m, a) -> {
					switch (m.getName()) {
					case "addProcess":
						return processesOfLaunch.add((IProcess) a[0]) ? null : null;
					case "getProcesses":
						return processesOfLaunch.toArray(new IProcess[0]);
					case "getDebugTargets":
						return new IDebugTarget[0];
					case "getLaunchMode":
						return "run";
					default:
						return null;
					}
				});
		new WebSphereClientLaunchDelegate().launch(null, "run", launch, null);
		WebSphereClientLaunchDelegate.attachAdminClientProcess(launch, server);

		IProcess[] processes = launch.getProcesses();
		assertEquals(1, processes.length);
		assertFalse(processes[0].isTerminated());
		IStreamMonitor monitor = processes[0].getStreamsProxy().getOutputStreamMonitor();
		Files.write(out.toPath(), "server1 open for e-business\n".getBytes(), StandardOpenOption.APPEND);
		for (int i = 0; i < 50 && monitor.getContents().isEmpty(); i++) {
			Thread.sleep(100);
		}
		assertEquals("server1 open for e-business\n", monitor.getContents());
		assertTrue(processes[0].getStreamsProxy().getErrorStreamMonitor().getContents().isEmpty());
		((WebSphereProcess) processes[0]).clientClosed(null);
		assertTrue(processes[0].isTerminated());
	}
}
