/*
 * Loads the client settings for connecting to a WebSphere server and turns them into a set of SSL
 * properties. In local mode every file path points under the profile's properties directory. In
 * remote mode the paths point into a working directory, which the constructor first fills with
 * default files copied from classpath resources. The constructor then reads the SSL props file,
 * expands ${...} references, and builds the final property set. getSSLProps returns that set.
 */
package com.privavik.eclipse.blue.websphere.admin.proxy.internal;

import com.privavik.eclipse.blue.websphere.admin.proxy.DeploymentException;
import com.privavik.eclipse.blue.websphere.admin.proxy.utils.IOUtils;
import com.ibm.ws.ssl.core.Constants;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;

public class ConnectionProperties {
	/**
	 * Used when the SSL file has no protocol, or one not listed in Constants.TLS_PROTOCOLS.
	 */
	private static final String DEFAULT_SSL_PROTOCOL = "TLSv1";
	/**
	 * Set only in local mode; it stays null in remote mode.
	 */
	private String profileDir;
	/**
	 * Set only in remote mode; it stays null in local mode.
	 */
	private String workDir;
	private boolean remote;
	private Properties sslProperties;

	public ConnectionProperties(Map<String, String> configuration, boolean customTrustManager) throws IOException {
		// A missing key, or any value other than "true" in any letter case, selects local mode.
		remote = Boolean.parseBoolean(configuration.get("remote")); //$NON-NLS-1$
		if (remote) {
			workDir = configuration.get("working-dir"); //$NON-NLS-1$
			// This must run before setupSSLSettings, which opens the SSL file from the working
			// directory.
			createRemoteConfigFilesIfNeeded();
		} else {
			profileDir = configuration.get("profile-dir"); //$NON-NLS-1$
		}
		this.sslProperties = new Properties();
		setupSSLSettings(sslProperties, getSSLPropsFile(), customTrustManager);
	}

	public Properties getSSLProps() {
		return sslProperties;
	}

	public String getSSLPropsFile() {
		if (remote) {
			return getSslPropertyFile();
		}
		return profileDir + "/properties/" + "ssl.client.props"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getCORBAPropsFile() throws DeploymentException {
		if (remote) {
			// In remote mode only the SOAP and SSL props files exist in the working directory, so
			// no CORBA path is given.
			throw new DeploymentException("RMI protocol is not supported for remote access to Websphere.");
		}
		return profileDir + "/properties/" + "sas.client.props"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getIPCPropsFile() throws DeploymentException {
		if (remote) {
			// Like the CORBA case, remote mode has no IPC props file to point at.
			throw new DeploymentException("IPC protocol cannot handle remote access to Websphere.");
		}
		return profileDir + "/properties/" + "ipc.client.props"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getSOAPPropsFile() {
		if (remote) {
			return getSoapPropertyFile();
		}
		return profileDir + "/properties/" + "soap.client.props"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public boolean isRemote() {
		return remote;
	}

	private String getSoapPropertyFile() {
		return workDir + "/" + "soap.client.props"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	private String getSslPropertyFile() {
		return workDir + "/" + "ssl.client.props"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Make sure that we have all the properties file needed for remote interface
	 * 
	 * @throws IOException
	 */
	private void createRemoteConfigFilesIfNeeded() throws IOException {
		File dir = new File(workDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		createRemoteConfigFile("soap.client.props"); //$NON-NLS-1$
		createRemoteConfigFile("ssl.client.props"); //$NON-NLS-1$
		createRemoteConfigFile("key.p12"); //$NON-NLS-1$
		createRemoteConfigFile("trust.p12"); //$NON-NLS-1$
	}

	/**
	 * Create a specific default config file
	 * 
	 * @param name
	 *            - name of the file to create
	 * @throws IOException
	 */
	private void createRemoteConfigFile(String name) throws IOException {
		// A file that already exists is kept as it is, so edits in the working directory survive
		// later runs.
		File temp = new File(workDir, name);
		if (!temp.exists()) {
			InputStream is = null;
			OutputStream fos = null;
			try {
				is = ConnectionProperties.class.getResourceAsStream("remoteconfig/" + name); //$NON-NLS-1$
				fos = new FileOutputStream(temp);
				IOUtils.copy(is, fos);
				if (name.equals("ssl.client.props")) { //$NON-NLS-1$
					// Adds a user.root line after the template, with backslashes changed to
					// slashes, so C:\work gives "user.root=C:/work". ${user.root} references in
					// the file then expand to the working directory.
					IOUtils.copy(
							new ByteArrayInputStream(
									("user.root=" + workDir.replace('\\', '/') + "\n").getBytes()), fos); //$NON-NLS-1$
				}
			} finally {
				IOUtils.closeQuietly(fos);
				IOUtils.closeQuietly(is);
			}
		}
	}

	/**
	 * Add SSL client properties to the config after adjusting the values of the
	 * keystore path
	 * 
	 * @param clientConfig
	 *            - set of client configuration properties
	 * @param sslPropsFile
	 *            - SSL properties file path
	 * @param customTrustManager
	 *            - whether to register the custom trust manager
	 * @throws IOException
	 */
	private void setupSSLSettings(Properties clientConfig, String sslPropsFile, boolean customTrustManager)
			throws IOException {
		Properties sslConfig = new Properties();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(sslPropsFile);
			sslConfig.load(fis);
		} finally {
			IOUtils.closeQuietly(fis);
		}

		// calculate macro substitutions
		for (Map.Entry<Object, Object> entry : new HashSet<Map.Entry<Object, Object>>(sslConfig.entrySet())) {
			String value = (String)entry.getValue();
			int index;
			if ((index = value.indexOf("${")) >= 0) { //$NON-NLS-1$
				int endIndx;
				for (endIndx = index + 2; endIndx < value.length() && value.charAt(endIndx) != '}'; endIndx++) {
					;
				}
				String replacementKey = value.substring(index + 2, endIndx);
				value = value.substring(0, index) + sslConfig.getProperty(replacementKey) + value.substring(endIndx + 1);
				sslConfig.setProperty((String)entry.getKey(), value);
			}
		}

		// The props file path's hashCode makes the alias and store names differ between files; the
		// hash may be negative, as in DefaultSSLSettingsF-123.
		clientConfig.setProperty("com.ibm.ssl.alias", "DefaultSSLSettingsF" + sslPropsFile.hashCode()); //$NON-NLS-1$ //$NON-NLS-2$
		clientConfig.setProperty("com.ibm.ssl.protocol", getSSLProtocol(sslConfig)); //$NON-NLS-1$
		clientConfig.setProperty("com.ibm.ssl.securityLevel", "HIGH"); //$NON-NLS-1$ //$NON-NLS-2$
		clientConfig.setProperty("com.ibm.ssl.trustManager", "SunX509"); //$NON-NLS-1$ //$NON-NLS-2$
		clientConfig.setProperty("com.ibm.ssl.keyManager", "SunX509"); //$NON-NLS-1$ //$NON-NLS-2$
		clientConfig.setProperty("com.ibm.ssl.contextProvider", "SunJSSE"); //$NON-NLS-1$ //$NON-NLS-2$
		clientConfig.setProperty("com.ibm.ssl.enableSignerExchangePrompt", "false"); //$NON-NLS-1$ //$NON-NLS-2$
		clientConfig.setProperty("com.ibm.ssl.keyStoreName", "ClientDefaultKeyStoreF" + sslPropsFile.hashCode()); //$NON-NLS-1$ //$NON-NLS-2$
		clientConfig.setProperty("com.ibm.ssl.keyStore", //$NON-NLS-1$
				addFileProtocolIfNeeded(sslConfig.getProperty("com.ibm.ssl.keyStore"))); //$NON-NLS-1$
		clientConfig.setProperty("com.ibm.ssl.keyStorePassword", sslConfig.getProperty("com.ibm.ssl.keyStorePassword")); //$NON-NLS-1$ //$NON-NLS-2$
		clientConfig.setProperty("com.ibm.ssl.keyStoreType", sslConfig.getProperty("com.ibm.ssl.keyStoreType")); //$NON-NLS-1$ //$NON-NLS-2$
		clientConfig.setProperty("com.ibm.ssl.keyStoreProvider", "SunJSSE"); //$NON-NLS-1$ //$NON-NLS-2$
		clientConfig.setProperty("com.ibm.ssl.keyStoreFileBased", //$NON-NLS-1$
				sslConfig.getProperty("com.ibm.ssl.keyStoreFileBased")); //$NON-NLS-1$
		clientConfig.setProperty("com.ibm.ssl.trustStoreName", "ClientDefaultTrustStoreF" + sslPropsFile.hashCode()); //$NON-NLS-1$ //$NON-NLS-2$
		clientConfig.setProperty("com.ibm.ssl.trustStore", //$NON-NLS-1$
				addFileProtocolIfNeeded(sslConfig.getProperty("com.ibm.ssl.trustStore"))); //$NON-NLS-1$
		clientConfig.setProperty("com.ibm.ssl.trustStorePassword", //$NON-NLS-1$
				sslConfig.getProperty("com.ibm.ssl.trustStorePassword")); //$NON-NLS-1$
		clientConfig.setProperty("com.ibm.ssl.trustStoreType", sslConfig.getProperty("com.ibm.ssl.trustStoreType")); //$NON-NLS-1$ //$NON-NLS-2$
		clientConfig.setProperty("com.ibm.ssl.trustStoreProvider", "SunJSSE"); //$NON-NLS-1$ //$NON-NLS-2$
		clientConfig.setProperty("com.ibm.ssl.trustStoreFileBased", //$NON-NLS-1$
				sslConfig.getProperty("com.ibm.ssl.trustStoreFileBased")); //$NON-NLS-1$

		// Set only on request; otherwise the key stays absent.
		if (customTrustManager) {
			clientConfig.setProperty("com.ibm.ssl.customTrustManagers", //$NON-NLS-1$
					"com.privavik.trustAllCerts"); //$NON-NLS-1$
		}
	}

	/**
	 * Turns a plain path into a file URL, so /work/key.p12 becomes file:/work/key.p12. Values
	 * already starting with file: pass through unchanged, and so does null.
	 */
	private String addFileProtocolIfNeeded(String fileUrl) {
		if (fileUrl != null && !fileUrl.startsWith("file:")) { //$NON-NLS-1$
			return "file:" + fileUrl;//$NON-NLS-1$
		}
		return fileUrl;
	}

	private String getSSLProtocol(Properties sslConfig) {
		// A missing protocol and an unrecognised one both give DEFAULT_SSL_PROTOCOL.
		String protocol = sslConfig.getProperty("com.ibm.ssl.protocol", DEFAULT_SSL_PROTOCOL);
		return Constants.TLS_PROTOCOLS.contains(protocol) ? protocol : DEFAULT_SSL_PROTOCOL;
	}
}
