package com.privavik.eclipse.blue.websphere.admin.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Connecting to a server: each connector type's settings, and the JVM-wide properties that must
 * not outlive the attempt. No WebSphere server can be reached here, so every attempt ends in its
 * error path.
 */
public class WebSphereAdminClientProxyTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void clearProperties() {
		System.clearProperty("javax.rmi.CORBA.UtilClass");
	}

	private Map<String, String> configuration(String type) throws IOException {
		File properties = folder.newFolder("profile", "properties");
		Files.writeString(new File(properties, "ssl.client.props").toPath(), String.join("\n",
				"user.root=" + folder.getRoot().getPath().replace('\\', '/') + "/profile",
				"com.ibm.ssl.keyStore=${user.root}/etc/key.p12",
				"com.ibm.ssl.keyStorePassword=secret",
				"com.ibm.ssl.keyStoreType=PKCS12",
				"com.ibm.ssl.keyStoreFileBased=true",
				"com.ibm.ssl.trustStore=${user.root}/etc/trust.p12",
				"com.ibm.ssl.trustStorePassword=secret",
				"com.ibm.ssl.trustStoreType=PKCS12",
				"com.ibm.ssl.trustStoreFileBased=true"));
		Map<String, String> configuration = new HashMap<>();
		configuration.put(IWebSphereAdminClientProxy.CONN_HOST, "localhost");
		configuration.put(IWebSphereAdminClientProxy.CONN_PORT, "2809");
		configuration.put(IWebSphereAdminClientProxy.CONN_TYPE, type);
		configuration.put(IWebSphereAdminClientProxy.CONN_PROFILE_DIR, properties.getParent());
		return configuration;
	}

	@Test
	public void rmiConnectionFailureRestoresTheSystemProperties() throws Exception {
		System.setProperty("javax.rmi.CORBA.UtilClass", "before");
		try {
			new WebSphereAdminClientProxy(configuration(IWebSphereAdminClientProxy.CONN_TYPE_RMI));
			fail("no server to connect to");
		} catch (ConnectException e) {
			assertEquals("Cannot connect to WebSphere server.", e.getMessage());
			assertTrue(e.getCause() != null);
		}
		// A property set before is put back; one that was unset is cleared again.
		assertEquals("before", System.getProperty("javax.rmi.CORBA.UtilClass"));
		assertNull(System.getProperty("org.omg.CORBA.ORBClass"));
		assertNull(System.getProperty("com.ibm.ssl.keyStore"));
		assertNull(System.getProperty("com.ibm.CORBA.ConfigURL"));
	}

	@Test
	public void unsupportedConnectorTypeIsRefused() throws Exception {
		try {
			new WebSphereAdminClientProxy(configuration(IWebSphereAdminClientProxy.CONN_TYPE_JMS));
			fail();
		} catch (DeploymentException e) {
			assertEquals("Unsupported connector type: JMS", e.getMessage());
		}
	}

	@Test
	public void missingSslConfigurationIsADeploymentError() throws Exception {
		Map<String, String> configuration = configuration(IWebSphereAdminClientProxy.CONN_TYPE_IPC);
		configuration.put(IWebSphereAdminClientProxy.CONN_PROFILE_DIR, folder.newFolder("empty").getPath());
		try {
			new WebSphereAdminClientProxy(configuration);
			fail();
		} catch (DeploymentException e) {
			assertEquals("Cannot load SSL Configuration file", e.getMessage());
			assertTrue(e.getCause() instanceof IOException);
		}
	}

	/** The server MBean's state and the j2ee.state notifications map onto the STATE_* codes the admin client indexes. */
	@Test
	public void serverStatesMapOntoTheStateCodes() {
		assertEquals(IWebSphereAdminClientProxy.STATE_STARTING, WebSphereAdminClientProxy.stateCode("STARTING"));
		assertEquals(IWebSphereAdminClientProxy.STATE_STARTED, WebSphereAdminClientProxy.stateCode("STARTED"));
		assertEquals(IWebSphereAdminClientProxy.STATE_STARTED, WebSphereAdminClientProxy.stateCode("running"));
		assertEquals(IWebSphereAdminClientProxy.STATE_STOPPING, WebSphereAdminClientProxy.stateCode("stopping"));
		assertEquals(IWebSphereAdminClientProxy.STATE_STOPPED, WebSphereAdminClientProxy.stateCode("STOPPED"));
		assertEquals(IWebSphereAdminClientProxy.STATE_UNKNOWN, WebSphereAdminClientProxy.stateCode("failed"));
	}
}
