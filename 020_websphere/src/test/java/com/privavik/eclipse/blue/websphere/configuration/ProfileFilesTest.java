package com.privavik.eclipse.blue.websphere.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.privavik.eclipse.blue.websphere.IWebSphereServer;
import com.privavik.eclipse.core.PrivavikCoreException;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The WebSphere profile's configuration files, read and written on a profile made here: one cell
 * c1 with node n1 and server server1.
 */
public class ProfileFilesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Map<String, String> attributes = new HashMap<String, String>();
	private VariablesFile[] variables;
	private IWebSphereServer server;
	private File profile, cell, node, srv;

	@Before
	public void setUp() throws Exception {
		TestProfile made = new TestProfile(tmp.getRoot());
		profile = made.profile;
		cell = made.cell;
		node = made.node;
		srv = made.server;
		attributes.put("server-location", made.install.getPath());
		attributes.put("profile-dir", profile.getPath());
		attributes.put("cell-name", "c1");
		attributes.put("node-name", "n1");
		attributes.put("server-name", "server1");
		server = (IWebSphereServer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IWebSphereServer.class },
				(p, m, a) -> {
					if (m.getName().equals("getServerAttribute"))
						return attributes.get(a[0]);
					if (m.getName().equals("getVariableFile"))
						return variables[(Integer) a[0]];
					throw new UnsupportedOperationException(m.getName());
				});
		variables = new VariablesFile[3];
		variables[0] = new VariablesFile(server, null);
		variables[1] = new VariablesFile(server, variables[0]);
		variables[2] = new VariablesFile(server, variables[1]);
	}

	private static String vars(String... pairs) {
		return TestProfile.vars(pairs);
	}

	private static void write(File file, String text) throws Exception {
		TestProfile.write(file, text);
	}

	@Test
	public void logFileVariablesResolveThroughTheScopesAndAnEmptyValueFallsBackToTheParent() throws Exception {
		ServerFile file = new ServerFile(server);
		assertEquals(profile.getPath() + "/logs/server1/SystemOut.log", file.getStdLogFile());
	}

	@Test
	public void aChangedParentFileClearsTheCachedValues() throws Exception {
		assertEquals(profile.getPath() + "/logs", variables[2].substituteString("${LOG_ROOT}"));
		File cellVariables = new File(cell, "variables.xml");
		write(cellVariables, vars("LOG_ROOT", "/var/log/was"));
		cellVariables.setLastModified(cellVariables.lastModified() + 2000);
		assertTrue(variables[0].checkForModifications());
		assertEquals("/var/log/was", variables[2].substituteString("${LOG_ROOT}"));
	}

	@Test
	public void aVariableNoScopeDefinesIsEmpty() throws Exception {
		assertEquals("/x", variables[2].substituteString("${NO_SUCH_ROOT}/x"));
	}

	@Test
	public void debugPortIsReplacedKeepingTheOtherAgentOptionsAndSaved() throws Exception {
		ServerFile file = new ServerFile(server);
		assertEquals("7777", file.getDebugPort());
		file.setDebugPort(8000);
		file.setDebugMode(true);
		file.save();
		ServerFile reread = new ServerFile(server);
		assertEquals("8000", reread.getDebugPort());
		assertTrue(reread.isDebugMode());
		assertTrue(new String(Files.readAllBytes(new File(srv, "server.xml").toPath()), "UTF-8").contains("address=8000,suspend=n"));
	}

	@Test
	public void libraryPathGetsTheNextPropertyIdAndIsReportedWithSemicolons() throws Exception {
		ServerFile file = new ServerFile(server);
		assertTrue(file.setLibraryPath("/a" + File.pathSeparator + "/b"));
		assertEquals("/a;/b", file.getLibraryPath());
		file.save();
		String saved = new String(Files.readAllBytes(new File(srv, "server.xml").toPath()), "UTF-8");
		assertTrue(saved.contains("xmi:id=\"Property_13\""));
		assertEquals("/a;/b", new ServerFile(server).getLibraryPath());
	}

	@Test
	public void theDefaultProfileIsTheOneMarkedDefault() throws Exception {
		ProfileRegistryFile registry = new ProfileRegistryFile(server);
		assertEquals(2, registry.getProfiles().size());
		assertEquals("AppSrv01", registry.getDefaultProfileName());
		assertEquals(profile.getPath(), registry.getProfiles().get(1).getLocation());
	}

	@Test
	public void securityGivesTheAdministratorOfTheActiveRegistry() throws Exception {
		SecurityFile security = new SecurityFile(server);
		assertTrue(security.isSecurityEnabled());
		assertEquals("wasadmin", security.getUserName());
	}

	@Test
	public void serverIndexGivesPortsByAttributeAndRefusesAnUnknownServer() throws Exception {
		ServerIndexFile index = new ServerIndexFile(server);
		assertEquals("8880", index.getConfigForServer("server1").getPort("port-soap"));
		assertEquals("9060", index.getConfigForServer("server1").getPort("port-admin-http"));
		assertNull(index.getConfigForServer("server1").getPort("port-ipc"));
		try {
			index.getConfigForServer("server2");
			fail();
		} catch (PrivavikCoreException e) {
			assertTrue(e.getMessage().contains("server2"));
		}
	}

	@Test
	public void aFileFollowsOnlyTheAttributesOfItsLocation() throws Exception {
		SecurityFile security = new SecurityFile(server);
		attributes.put("cell-name", "c2");
		security.serverPropertyChange("server-name");
		assertTrue(security.loaded());
		security.serverPropertyChange("cell-name");
		assertFalse(security.loaded());
		assertNull(security.getFile());
	}

	@Test
	public void detectorFindsServersOfCompleteCellAndNodeFolders() {
		new File(profile, "config/cells/broken/nodes").mkdirs();
		ServersDetector detector = new ServersDetector(server);
		assertEquals(1, detector.getServers().size());
		assertEquals("n1", detector.getServers().get(0).getNodeName());
		assertEquals("server1", detector.getDefaultServerName());
	}
}
