package com.privavik.eclipse.blue.websphere.admin.proxy.internal;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The SSL settings a local profile's client properties give the admin client.
 */
public class ConnectionPropertiesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ConnectionProperties local(String protocolLine) throws Exception {
		File properties = folder.newFolder("profile", "properties");
		Files.writeString(new File(properties, "ssl.client.props").toPath(), String.join("\n",
				"user.root=/opt/profile",
				protocolLine,
				"com.ibm.ssl.keyStore=${user.root}/etc/key.p12",
				"com.ibm.ssl.trustStore=file:/opt/trust.p12",
				"com.ibm.ssl.keyStorePassword=k",
				"com.ibm.ssl.keyStoreType=PKCS12",
				"com.ibm.ssl.keyStoreFileBased=true",
				"com.ibm.ssl.trustStorePassword=t",
				"com.ibm.ssl.trustStoreType=PKCS12",
				"com.ibm.ssl.trustStoreFileBased=true"));
		return new ConnectionProperties(Map.of("remote", "false", "profile-dir", properties.getParent()), true);
	}

	@Test
	public void localProfileSettingsAreExpandedAndPrefixed() throws Exception {
		ConnectionProperties connection = local("com.ibm.ssl.protocol=TLSv1.2");
		Properties ssl = connection.getSSLProps();
		assertEquals("file:/opt/profile/etc/key.p12", ssl.getProperty("com.ibm.ssl.keyStore"));
		assertEquals("file:/opt/trust.p12", ssl.getProperty("com.ibm.ssl.trustStore"));
		assertEquals("TLSv1.2", ssl.getProperty("com.ibm.ssl.protocol"));
		assertEquals("com.privavik.trustAllCerts", ssl.getProperty("com.ibm.ssl.customTrustManagers"));
		assertEquals(folder.getRoot().getPath() + "/profile/properties/soap.client.props", connection.getSOAPPropsFile());
	}

	@Test
	public void unknownProtocolFallsBackToTls() throws Exception {
		assertEquals("TLSv1", local("com.ibm.ssl.protocol=SSLv3").getSSLProps().getProperty("com.ibm.ssl.protocol"));
	}
}
