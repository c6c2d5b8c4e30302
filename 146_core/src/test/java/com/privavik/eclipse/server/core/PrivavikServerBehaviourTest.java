package com.privavik.eclipse.server.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.ServerPort;
import org.eclipse.wst.server.core.internal.Server;
import org.junit.Before;
import org.junit.Test;

public class PrivavikServerBehaviourTest {

	private static final String SHUTDOWN = "IPrivavikServerLaunchConfigProvider.ATTR_SERVER_SHUTDOWN";

	/** A server type's behaviour, as the server types of the suite extend it. */
	static class TestBehaviour extends PrivavikServerBehaviour implements IPrivavikServer {
		String[] programArgs = { "-a", "-b" };
		String[] vmArgs = { "-Xmx512m" };
		Map<String, String> env;
		IStatus[] problems;

		@Override
		protected IPrivavikServerLaunchConfig createServerLaunchConfig(final boolean isShutdown) {
			return new IPrivavikServerLaunchConfig() {
				public String[] getLaunchProgramArguments() {
					return isShutdown ? new String[] { "stop" } : programArgs;
				}

				public String[] getLaunchVMArguments() {
					return vmArgs;
				}

				public IVMInstall getLaunchVMInstall() {
					return null;
				}

				public Map<String, String> getEnvironmentVars() {
					return env;
				}

				public boolean shouldReplaceSystemEnvVars() {
					return true;
				}
			};
		}

		public IStatus[] validate() {
			return problems;
		}

		public String getServerAttribute(String attr) {
			return null;
		}
	}

	private Server server;
	private TestBehaviour behaviour;

	@Before
	public void setUp() {
		server = new Server("srv1", "Test Server", null);
		behaviour = new TestBehaviour();
		server.setBehaviour(behaviour, new NullProgressMonitor());
	}

	/** A launch configuration (working copy) backed by a map. */
	@SuppressWarnings("unchecked")
	private static <T> T config(Class<T> type, final Map<String, Object> attrs) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			switch (m.getName()) {
			case "getAttribute":
				return attrs.containsKey(a[0]) ? attrs.get(a[0]) : a[1];
			case "setAttribute":
				attrs.put((String) a[0], a[1]);
				return null;
			case "hasAttribute":
				return attrs.containsKey(a[0]);
			default:
				throw new UnsupportedOperationException(m.getName());
			}
		});
	}

	private static ILaunch launch(final ILaunchConfiguration config) {
		return (ILaunch) Proxy.newProxyInstance(ILaunch.class.getClassLoader(), new Class<?>[] { ILaunch.class },
				(p, m, a) -> {
					if (m.getName().equals("getLaunchConfiguration"))
						return config;
					throw new UnsupportedOperationException(m.getName());
				});
	}

	private static Map<String, Object> attrs(boolean shutdown) {
		Map<String, Object> attrs = new HashMap<String, Object>();
		attrs.put(SHUTDOWN, shutdown);
		return attrs;
	}

	@Test
	public void startupLaunchStartsServerAndShutdownLaunchMarksItStopping() throws CoreException {
		behaviour.launchAboutToRun(launch(config(ILaunchConfiguration.class, attrs(false))), "debug", null);
		assertEquals(IServer.STATE_STARTED, server.getServerState());
		assertEquals("debug", server.getMode());

		behaviour.launchAboutToRun(launch(config(ILaunchConfiguration.class, attrs(true))), "run", null);
		assertEquals(IServer.STATE_STOPPING, server.getServerState());
	}

	@Test
	public void launchConfigFollowsTheShutdownAttribute() {
		assertSame(behaviour.getServerLaunchConfig(true),
				behaviour.getServerLaunchConfig(config(ILaunchConfiguration.class, attrs(true))));
		assertSame(behaviour.getServerLaunchConfig(false),
				behaviour.getServerLaunchConfig(config(ILaunchConfiguration.class, new HashMap<String, Object>())));
	}

	@Test
	public void setupKeepsUserEditsAcrossChangedDefaults() throws CoreException {
		Map<String, Object> attrs = new HashMap<String, Object>();
		ILaunchConfigurationWorkingCopy wc = config(ILaunchConfigurationWorkingCopy.class, attrs);
		behaviour.setupLaunchConfiguration(wc, null);
		assertEquals("-a -b", attrs.get(IJavaLaunchConfigurationConstants.ATTR_PROGRAM_ARGUMENTS));
		assertEquals(false, attrs.get(ILaunchManager.ATTR_APPEND_ENVIRONMENT_VARIABLES));
		assertEquals(Boolean.TRUE, attrs.get("org.eclipse.debug.core.capture_output"));

		// the user adds -c and raises the heap; then the server's defaults change
		attrs.put(IJavaLaunchConfigurationConstants.ATTR_PROGRAM_ARGUMENTS, "-a -b -c");
		attrs.put(IJavaLaunchConfigurationConstants.ATTR_VM_ARGUMENTS, "-Xmx1g");
		behaviour.programArgs = new String[] { "-a", "-d" };
		behaviour.vmArgs = new String[] { "-Xmx768m", "-Dx=1" };
		behaviour.initialize(null);
		behaviour.setupLaunchConfiguration(wc, null);
		assertEquals("-a -d -c", attrs.get(IJavaLaunchConfigurationConstants.ATTR_PROGRAM_ARGUMENTS));
		assertEquals("-Xmx1g -Dx=1", attrs.get(IJavaLaunchConfigurationConstants.ATTR_VM_ARGUMENTS));
		assertEquals("-a -d", attrs.get("IPrivavikServerLaunchConfigProvider.ATTR_DEFAULT_PROG_ARGS"));
	}

	@Test
	public void setupLaunchRefusesInvalidSetupAndBusyPorts() throws Exception {
		ILaunch startup = launch(config(ILaunchConfiguration.class, attrs(false)));
		behaviour.problems = new IStatus[] { Status.warning("only a warning") };
		behaviour.setupLaunch(startup, "run", null);

		behaviour.problems = new IStatus[] { Status.error("no home directory") };
		try {
			behaviour.setupLaunch(startup, "run", null);
			fail();
		} catch (CoreException e) {
			assertEquals("Error in server connector configuration", e.getStatus().getMessage());
		}
		// a shutdown launch is not validated
		behaviour.setupLaunch(launch(config(ILaunchConfiguration.class, attrs(true))), "run", null);

		behaviour.problems = null;
		server.setServerPorts(new ServerPort[] { new ServerPort("http", "HTTP", -1, "http") });
		try {
			behaviour.setupLaunch(startup, "run", null);
			fail();
		} catch (CoreException e) {
			assertTrue(e.getMessage().contains("ports are invalid"));
		}

		try (ServerSocket a = new ServerSocket(0); ServerSocket b = new ServerSocket(0)) {
			server.setServerPorts(new ServerPort[] { new ServerPort("http", "HTTP", a.getLocalPort(), "http") });
			try {
				behaviour.setupLaunch(startup, "run", null);
				fail();
			} catch (CoreException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("Port " + a.getLocalPort() + " required by Test Server"));
			}
			server.setServerPorts(new ServerPort[] { new ServerPort("http", "HTTP", a.getLocalPort(), "http"),
					new ServerPort("https", "HTTPS", b.getLocalPort(), "https") });
			try {
				behaviour.setupLaunch(startup, "run", null);
				fail();
			} catch (CoreException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith(
						"Several ports (" + a.getLocalPort() + ", " + b.getLocalPort() + ") required by Test Server"));
			}
		}
	}

	@Test
	public void stopDoesNothingForAStoppedServer() {
		assertEquals(IServer.STATE_STOPPED, server.getServerState());
		behaviour.stop(false);
		behaviour.stop(true);
		assertEquals(IServer.STATE_STOPPED, server.getServerState());
	}

	@Test
	public void serverIdIsEscapedForUseInNames() {
		assertEquals("my+server%2A1", ServerUtils.escapeServerId("my server*1"));
		assertNull(ServerUtils.getDuplicateConfiguredServer(null, "a", "b"));
	}
}
