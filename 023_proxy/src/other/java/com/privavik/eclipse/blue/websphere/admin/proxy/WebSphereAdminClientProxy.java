/*
 * Connects to a WebSphere server through AdminClient over the IPC, RMI or SOAP connector and wraps
 * the application-management steps a deployer needs: install, uninstall, start, stop, status and
 * stopping the server. The constructor builds client properties from the configuration map and the
 * profile's property files. It changes JVM system properties through overrideSystemProp and
 * restores them in a finally block. It then reads the connected server's cell, node and server
 * names to form the JMX target used by start, stop and status calls. Install and uninstall go
 * through doAdminTask, which waits for app-management notifications tagged with a per-call
 * handback.
 */
package com.privavik.eclipse.blue.websphere.admin.proxy;

import com.privavik.eclipse.blue.websphere.admin.proxy.internal.ClassicDeployer;
import com.privavik.eclipse.blue.websphere.admin.proxy.internal.IDeploymentConfig;
import com.privavik.eclipse.blue.websphere.admin.proxy.internal.LooseConfigDeployer;
import com.privavik.eclipse.blue.websphere.admin.proxy.internal.MultiplexingSSLSocketFactory;
import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.AdminClientFactory;
import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.application.AppManagement;
import com.ibm.websphere.management.application.AppManagementProxy;
import com.ibm.websphere.management.application.AppNotification;
import com.ibm.websphere.management.async.client.AsyncCommandClient;
import com.ibm.websphere.management.cmdframework.AdminCommand;
import com.ibm.websphere.management.cmdframework.CommandMgr;
import com.ibm.websphere.management.cmdframework.CommandResult;
import com.ibm.websphere.management.exception.AdminException;
import com.ibm.websphere.management.exception.ConnectorException;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.management.InstanceNotFoundException;
import javax.management.JMException;
import javax.management.MBeanException;
import javax.management.Notification;
import javax.management.NotificationFilterSupport;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.net.ssl.SSLSocketFactory;

/**
 * This class is NOT thread-safe. It is assumed that only one thread will
 * ever use it. Client callbacks may be called on any thread.
 * 
 */
@SuppressWarnings("restriction")
public class WebSphereAdminClientProxy implements IWebSphereAdminClientProxy { 
	
	/**
	 * Shared options passed to app-management calls so that WebSphere returns messages in the JVM
	 * default locale.
	 */
	private static final Hashtable<String, Object> localeOpts = new Hashtable<String, Object>();

	static {
		// request messages from WebSphere in the default locale
		localeOpts.put("app.client.locale", Locale.getDefault());
		
		// hook into the FFDC registry to filter FFDC logging
		try {
			// Catching Throwable also covers linkage errors when the FFDC classes are absent, so
			// class initialization does not fail here.
			MyEclipseFfdcProvider.setUp();
		} catch (Throwable e) {
			// ignore failures to install the provider
		}
	}
 
	/**
	 * Only these keys are copied from the configuration map into the client properties;
	 * profile-dir and the expected names are read separately.
	 */
	private static final String[] TRANSIENT_PROPS = new String[] {
		"host", "port", "type", "securityEnabled", "username", "password"		
	};
	/**
	 * Set to null by disconnect, after which isAlive reports false and stopServer returns without
	 * doing anything.
	 */
	private AdminClient adminClient;
	private final AppManagement proxy;
	private final String host;
	private String nodeName;
	private String cellName;
	private String serverName;
	private String jmxTarget;
	/**
	 * Holds the original values of system properties changed by overrideSystemProp; a null value
	 * means the property was unset before. restoreSystemProps replays this map.
	 */
	private Map<String, String> oldSystemProps;
	/**
	 * Created lazily by runCommand on first use and reused for later commands.
	 */
	private Session session;

	public WebSphereAdminClientProxy(Map<String, String> configuration) throws DeploymentException, ConnectException {
		try {
			// Obtains the JVM default SSL socket factory before any system property below is
			// changed; the returned factory is not kept.
			SSLSocketFactory.getDefault();
			
			Properties clientConfig = new Properties();
			// copy transient properties only to clientConfig
			for(String prop : TRANSIENT_PROPS) {
				String value = configuration.get(prop);
				if (value != null) {
					clientConfig.put(prop, value);
				}
			}
			
			// Like every override in this constructor, this one lasts only until the finally block
			// restores the earlier value.
			overrideSystemProp("com.ibm.websphere.thinclient", "true");
			
			host = configuration.get("host");
			String connectorType = configuration.get("type");
			String profileDir = configuration.get("profile-dir");
			
			clientConfig.put("autoAcceptSignerForThisConnectionOnly", "false");
			
			// The type must be present: a missing value fails on this equals call instead of
			// reaching the unsupported-type branch.
			if (connectorType.equals("IPC")) {
				// IPC reads its connector settings from the profile's ipc.client.props, while its
				// SSL settings go into clientConfig rather than into system properties.
				clientConfig.put("com.ibm.IPC.ConfigURL","file:" + profileDir + "/properties/ipc.client.props");
				try {
					setupSSLSettings(clientConfig, profileDir + "/properties/ssl.client.props");
				}
				catch(IOException ex) {
					throw new DeploymentException("Cannot load SSL Configuration file", ex);
				}
			} 
			else if (connectorType.equals("RMI")) {
				// RMI takes its ORB classes and SSL settings from system properties, so each one
				// is overridden and recorded for restoring at the end of the constructor.
				overrideCORBASystemProps();
				overrideSSLSystemProps(profileDir + "/properties/ssl.client.props");							
				overrideSystemProp("com.ibm.CORBA.ConfigURL", "file:"
						+ profileDir + "/properties/sas.client.props");
				overrideSystemProp("com.ibm.SSL.ConfigURL", "file:"
						+ profileDir + "/properties/ssl.client.props");
			} 
			else if (connectorType.equals("SOAP")) {
				// SOAP registers the WebSphere default SSL socket factory for the current thread
				// before the SSL settings are copied into clientConfig.
				MultiplexingSSLSocketFactory.addSSLSocketFactoryForCurThread(
						(com.ibm.websphere.ssl.protocol.SSLSocketFactory)
						com.ibm.websphere.ssl.protocol.SSLSocketFactory.getDefault());
								
				try {
					setupSSLSettings(clientConfig, profileDir + "/properties/ssl.client.props");
				}
				catch(IOException ex) {
					throw new DeploymentException("Cannot load SSL Configuration file", ex);
				}
							
				overrideSystemProp("com.ibm.SOAP.ConfigURL", "file:"
						+ profileDir + "/properties/soap.client.props");
			} else {
				throw new DeploymentException("Unsupported connector type: "
						+ connectorType);
			}
			
			clientConfig.put("app.client.locale", Locale.getDefault());
			try {
				adminClient = AdminClientFactory.createAdminClient(clientConfig);
				proxy = AppManagementProxy.getJMXProxyForClient(adminClient);
			}
			catch (Exception ex) {
				// Any failure while creating the client or its app-management proxy surfaces as
				// ConnectException, with the underlying exception kept as the cause.
				ConnectException cex = new ConnectException("Cannot connect to WebSphere server.");
				cex.initCause(ex);
				throw cex;
			}
			
			try
			{
				// The names come from the MBean of the server actually reached, not from the
				// configuration.
				ObjectName server = adminClient.getServerMBean();
				serverName = (String) adminClient.getAttribute(server, "name");
				cellName = (String) adminClient.getAttribute(server, "cellName");
				nodeName = (String) adminClient.getAttribute(server, "nodeName");
			}
			catch (Exception ex) {
				throw new DeploymentException("Cannot acquire server name", ex);
			}
			
			// A missing or non-true autodetect-server value means direct mode. The three names
			// read from the server must equal cell-name, node-name and server-name in the
			// configuration, otherwise construction fails and reports both sets.
			if (!Boolean.parseBoolean(configuration.get("autodetect-server"))) {
				// DIRECT - verify params
				if (!nodeName.equals(configuration.get("node-name")) 
					|| !cellName.equals(configuration.get("cell-name"))
					|| !serverName.equals(configuration.get("server-name")))
				{
					throw new DeploymentException(MessageFormat.format("Expected server: cell={0}, node={1}, server={2}, " +
							"but connected to server: cell={3}, node={4}, server={5}", 
							configuration.get("cell-name"), configuration.get("node-name"), configuration.get("server-name"),
							cellName, nodeName, serverName));
				}
			}
			
			// Example: cell c1, node n1 and server s1 give WebSphere:cell=c1,node=n1,server=s1,
			// the target used by startApplication, stopApplication and getApplicationState.
			jmxTarget = MessageFormat.format("WebSphere:cell={0},node={1},server={2}", cellName, nodeName, serverName);
		} finally {
			// Runs on success and on every exception, so each overridden system property returns
			// to the value it had before the constructor ran.
			restoreSystemProps();
		}
	}

	/**
	 * Loads and expands the SSL file through setupSSLSettings, then sets each resulting
	 * com.ibm.ssl property as a JVM system property for the RMI connector.
	 */
	private void overrideSSLSystemProps(String configFile) throws DeploymentException {
		Properties props = new Properties();
		try {
			setupSSLSettings(props, configFile);
		} catch (IOException ex) {
			throw new DeploymentException("Cannot load SSL Configuration file", ex);
		}
		
		for(Map.Entry<Object, Object> entries : props.entrySet()) {
			overrideSystemProp(
				(String)entries.getKey(), 
				(String)entries.getValue()
			);
		}		
	}

	private void overrideCORBASystemProps() {
		overrideSystemProp("org.omg.CORBA.ORBClass",
				"com.ibm.CORBA.iiop.ORB");
		overrideSystemProp(
				"org.omg.CORBA.ORBSingletonClass",
				"com.ibm.rmi.corba.ORBSingleton");
		overrideSystemProp("javax.rmi.CORBA.UtilClass",
				"com.ibm.CORBA.iiop.UtilDelegateImpl");
		overrideSystemProp("javax.rmi.CORBA.StubClass",
				"com.ibm.rmi.javax.rmi.CORBA.StubDelegateImpl");
		overrideSystemProp(
				"javax.rmi.CORBA.PortableRemoteObjectClass",
				"com.ibm.CORBA.iiop.PortableRemoteObject");
	}

	/**
	 * A null saved value means the property did not exist before, so it is cleared rather than
	 * set. The map itself is kept, so a later call applies the same values again.
	 */
	private void restoreSystemProps() {
		if (oldSystemProps != null) {
			for(Map.Entry<String, String> entry : oldSystemProps.entrySet()) {
				if (entry.getValue() == null) {
					System.clearProperty(entry.getKey());
				} else {
					System.setProperty(entry.getKey(), entry.getValue());
				}
			}
		}
	}

	private void overrideSystemProp(String name, String value) {
		if (oldSystemProps == null) {
			oldSystemProps = new HashMap<String, String>();
		}
		// Only the first override of a name records the old value, so repeated overrides still
		// restore the value from before the first one.
		if (!oldSystemProps.containsKey(name)) {
			oldSystemProps.put(name, System.getProperty(name));
		}
		System.setProperty(name, value);
	}

	/**
	 * Reads the SSL properties file and fills clientConfig with key store and trust store entries
	 * taken from it, plus fixed protocol and provider settings.
	 */
	private void setupSSLSettings(Properties clientConfig, String sslPropsFile) throws IOException {		
		Properties sslConfig = new Properties();
		try (FileInputStream in = new FileInputStream(sslPropsFile)) {
			sslConfig.load(in);
		}
		
		/* expand variables */
		for (Map.Entry<Object, Object> entry: new HashSet<Map.Entry<Object, Object>>(sslConfig.entrySet())) {
			String value = (String) entry.getValue();
			int indx, endIndx;
			if ((indx = value.indexOf("${")) >= 0) {
				// Advances endIndx to the closing brace; the endIndx + 1 substring below then
				// drops that brace.
				for (endIndx = indx+2; endIndx < value.length() && value.charAt(endIndx) != '}'; endIndx++);
				String replacementKey = value.substring(indx + 2, endIndx);
				
				value = value.substring(0, indx) + sslConfig.getProperty(replacementKey) + value.substring(endIndx + 1);
				
				sslConfig.setProperty((String)entry.getKey(), value);
			}			
		}
		
		// The alias and the store names are built from the file path's hashCode, so the same path
		// always yields the same names.
		clientConfig.setProperty("com.ibm.ssl.alias", "DefaultSSLSettingsF" + sslPropsFile.hashCode());
		clientConfig.setProperty("com.ibm.ssl.protocol", "TLS");
		clientConfig.setProperty("com.ibm.ssl.securityLevel", "HIGH");
		clientConfig.setProperty("com.ibm.ssl.trustManager", "SunX509");
		clientConfig.setProperty("com.ibm.ssl.keyManager", "SunX509");
		clientConfig.setProperty("com.ibm.ssl.contextProvider", "SunJSSE");
		clientConfig.setProperty("com.ibm.ssl.enableSignerExchangePrompt", "false");
		
		clientConfig.setProperty("com.ibm.ssl.keyStoreName", "ClientDefaultKeyStoreF" + sslPropsFile.hashCode());
		// The key store entry must exist in the file, because addFileProtocolIfNeeded calls
		// startsWith on it; the same holds for the trust store below.
		clientConfig.setProperty("com.ibm.ssl.keyStore", addFileProtocolIfNeeded(sslConfig.getProperty("com.ibm.ssl.keyStore")));
		clientConfig.setProperty("com.ibm.ssl.keyStorePassword", sslConfig.getProperty("com.ibm.ssl.keyStorePassword"));
		clientConfig.setProperty("com.ibm.ssl.keyStoreType", sslConfig.getProperty("com.ibm.ssl.keyStoreType"));
		clientConfig.setProperty("com.ibm.ssl.keyStoreProvider", "SunJSSE");
		clientConfig.setProperty("com.ibm.ssl.keyStoreFileBased", sslConfig.getProperty("com.ibm.ssl.keyStoreFileBased"));
		
		clientConfig.setProperty("com.ibm.ssl.trustStoreName", "ClientDefaultTrustStoreF" + sslPropsFile.hashCode());
		clientConfig.setProperty("com.ibm.ssl.trustStore", addFileProtocolIfNeeded(sslConfig.getProperty("com.ibm.ssl.trustStore")));
		clientConfig.setProperty("com.ibm.ssl.trustStorePassword", sslConfig.getProperty("com.ibm.ssl.trustStorePassword"));
		clientConfig.setProperty("com.ibm.ssl.trustStoreType", sslConfig.getProperty("com.ibm.ssl.trustStoreType"));
		clientConfig.setProperty("com.ibm.ssl.trustStoreProvider", "SunJSSE");
		clientConfig.setProperty("com.ibm.ssl.trustStoreFileBased", sslConfig.getProperty("com.ibm.ssl.trustStoreFileBased"));
	}

	/**
	 * Example: /opt/p/key.p12 becomes file:/opt/p/key.p12, while file:/opt/p/key.p12 is returned
	 * unchanged.
	 */
	private String addFileProtocolIfNeeded(String fileUrl) {
		if (!fileUrl.startsWith("file:")) {
			return "file:" + fileUrl;
		}
		
		return fileUrl;
	}
	
	public String getHost() {
		return host;
	}
	
	public String getNodeName() {
		return nodeName;
	}
	public String getCellName() {
		return cellName;
	}
	public String getServerName() {
		return serverName;
	}
	/**
	 * Returns false after disconnect or when the client throws ConnectorException; otherwise alive
	 * means the client's isAlive returned a non-null value.
	 */
	public boolean isAlive() {
		try {
			return adminClient != null && adminClient.isAlive() != null;
		} catch (ConnectorException e) {
			return false;
		}
	}
	public String getJMXTarget() {
		return jmxTarget;
	}

	public AppManagement getProxy() {
		return proxy;
	}
	
	public AdminClient getAdminClient() {
		return adminClient;
	}
			
	/**
	 * Invokes the stop operation on the connected server's own MBean; each checked exception from
	 * the call is wrapped in DeploymentException.
	 */
	public void stopServer() throws DeploymentException {
		if (!isAlive()) {
			return;
		}
		
		try {
			adminClient.invoke(adminClient.getServerMBean(), "stop", null, null);
		} catch (InstanceNotFoundException e) {
			throw new DeploymentException(e);
		} catch (MBeanException e) {
			throw new DeploymentException(e);
		} catch (ReflectionException e) {
			throw new DeploymentException(e);
		} catch (ConnectorException e) {
			throw new DeploymentException(e);
		}
	}
	
	/**
	 * Only drops the reference: nothing is sent to the server, and getAdminClient returns null
	 * afterwards.
	 */
	public void disconnect() {
		adminClient = null;
	}
	
	/**
	 * The deployment config chosen by deployment-mode supplies the name, EAR location and install
	 * options. An application already installed under that name is uninstalled first, so
	 * installation starts from an absent application.
	 */
	public String deployApplication(Map<String, Object> configuration, IProgressCallback callback) throws DeploymentException, IOException {
		if (callback == null) {
			callback = new NullProgressCallback();
		}
		
		final IDeploymentConfig config = createDeploymentConfig(configuration);
		final String appName = config.getAppName();
		
		if (isDeployed(appName)) {
			undeployApplication(appName, callback);
		}
		
		if (doAdminTask(appName, config.getConfig(),
				MessageFormat.format("Installing {0}", appName),
				new AdminTask() {

					@Override
					public void perform() throws AdminException, DeploymentException {
						getProxy().installApplication(config.getEARLocation(), appName, config.getConfig(), null);
					}				
				}, "InstallApplication", callback))
		{
			callback.message("Deployment finished");
			return appName;
		}
		else {
			throw new DeploymentException("Failed to install application");
		}
	}
	
	public void undeployApplication(final String applicationName, IProgressCallback callback) throws DeploymentException {
		// Copies the shared locale options because doAdminTask adds a handback entry to the map it
		// receives.
		final Hashtable<String, Object> uninstallOpts = new Hashtable<String, Object>(localeOpts);
		doAdminTask(applicationName, uninstallOpts,
			MessageFormat.format("Uninstalling {0}", applicationName),
			new AdminTask() {

				@Override
				public void perform() throws AdminException, DeploymentException {
					getProxy().uninstallApplication(applicationName, uninstallOpts, null);							
				}				
			}, "UninstallApplication", callback);
	}

	public boolean stopApplication(String appName) throws DeploymentException {
		try {
			// Returns true when the proxy returns a non-null result; AdminException becomes
			// DeploymentException.
			return getProxy().stopApplication(appName, getJMXTarget(), localeOpts, null) != null;
		} catch (AdminException e) {
			throw new DeploymentException(e);
		}
	}
	
	public boolean startApplication(String appName) throws DeploymentException {
		try {
			return getProxy().startApplication(appName, getJMXTarget(), localeOpts, null) != null;
		} catch (AdminException e) {
			throw new DeploymentException(e);
		}
	}

	
	/**
	 * Runs the getBLAStatus command for the application on this server's JMX target. It returns at
	 * the first result string that mentions a known state: STOPPED and PARTIAL_START both give 4,
	 * STARTED gives 2. If no string matches, the result is 0. An unsuccessful command rethrows its
	 * exception as DeploymentException.
	 */
	public int getApplicationState(String appName) throws DeploymentException 
	{
        try {
            CommandMgr cMgr = CommandMgr.getCommandMgr(getAdminClient());
            AdminCommand command = cMgr.createCommand("getBLAStatus");
            command.setParameter("blaID", appName);
            command.setParameter("cuID", null);
            command.setParameter("targetID", getJMXTarget());
            command.validate();
            
            runCommand(command);
            CommandResult cr = command.getCommandResult();
            if (cr.isSuccessful()) {
                Collection<?> c = (Collection<?>)cr.getResult();
                for (Object o: c) {
                	if (o instanceof String) {
                		String status = (String) o;
                		if (status.contains("ExecutionState.STOPPED")) {
                			return 4;
                		}
                		else if (status.contains("ExecutionState.STARTED")) {
                			return 2;
                		}
                		else if (status.contains("ExecutionState.PARTIAL_START")) {
                			return 4;
                		}
                	}
                }
                
                return 0;
            }
            
            throw new DeploymentException(cr.getException());
        } catch (ConnectorException e) {
            throw new DeploymentException(e);
        } catch (AdminException e) {
            throw new DeploymentException(e);
        }
	}
	
	public boolean isDeployed(String appName) throws DeploymentException {
		try {
			return getProxy().checkIfAppExists(appName, localeOpts, null);
		} catch (AdminException e) {
			throw new DeploymentException(e);
		}
	}
    
    /**
     * Creates one Session per proxy on first use, named from the current time in hex; a time of
     * 255 ms, for example, gives user contentff. Every later command reuses it. Any error while
     * processing the parameters becomes DeploymentException, and execute runs only after that
     * succeeds.
     */
    private void runCommand(AdminCommand command) throws DeploymentException {
            if (session == null) {
                    String id = Long.toHexString(System.currentTimeMillis());
                    String user = "content" + id;
                    session = new Session(user, true);
            }
            AsyncCommandClient asyncCmdClientHelper = new AsyncCommandClient(session, null);
            try {
                    asyncCmdClientHelper.processCommandParameters(command);
            } catch (Throwable th) {
                throw new DeploymentException(th);
            }
            asyncCmdClientHelper.execute(command);
    }

	private IDeploymentConfig createDeploymentConfig(
			Map<String, Object> configuration) throws DeploymentException {
		// Only loose-config and classic are accepted; a missing mode is reported as unsupported
		// mode null.
		String mode = (String) configuration.get("deployment-mode");
		if ("loose-config".equals(mode)) {
			return new LooseConfigDeployer(configuration, this);
		} else if ("classic".equals(mode)) {
			return new ClassicDeployer(configuration, this);
		} else {
			throw new DeploymentException("Unsupported deployment mode: " + mode);
		}
	}
	
	/**
	 * Listens only for websphere.admin.appmgmt notifications on the first AppManagement MBean
	 * returned by the query, and passes the listener itself as handback. The caller must remove
	 * the listener using the returned name.
	 */
	private ObjectName addListener(AListener listener) throws JMException,
			ConnectorException {
		NotificationFilterSupport myFilter = new NotificationFilterSupport();
		myFilter.enableType("websphere.admin.appmgmt");
		
		Iterator<?> iter = getAdminClient()
				.queryNames(
						new ObjectName("WebSphere:type=AppManagement,*"), null)
				.iterator();
		ObjectName on = (ObjectName) iter.next();
		getAdminClient().addNotificationListener(on, listener, myFilter,
				listener);
		return on;
	}
	
	/**
	 * Follows one admin task. Only events whose HandBackForClient property equals this listener's
	 * handback are handled, and each is forwarded to the callback. The listener finishes on a
	 * failed top-level task with no subtask name, recording its message, or on a Completed event
	 * for the expected task name.
	 */
	class AListener implements NotificationListener {
		/**
		 * Read by doAdminTask while it holds this listener's lock, and set inside the synchronized
		 * done method.
		 */
		private boolean done = false;
		private String error = null;
		
		private final String eventTypeToCheck;
		private final IProgressCallback callback;
		private final Object handback;

		public AListener(String eType, Object handback, IProgressCallback callback) {
			this.eventTypeToCheck = eType;			
			this.handback = handback;
			this.callback = callback;
		}
		public boolean isDone() {
			return done;
		}

		@Override
		public void handleNotification(Notification notf, Object h) {
			AppNotification ev = (AppNotification) notf.getUserData();

			System.out.println(ev);
			
			if (handback.equals(ev.props.get("HandBackForClient"))) {
				callback.message(ev.message);
				String status = ev.taskStatus;
				if ("Failed".equals(status)
						&& (ev.subtaskName == null || "".equals(ev.subtaskName))) {
					error = ev.message;
					done();
				} else if (ev.taskName.equals(eventTypeToCheck)
						&& status.equals("Completed")) {
					done();
				}
			}
		}
		
		/**
		 * Synchronized so that it can notify the thread in doAdminTask that waits on this
		 * listener.
		 */
		private synchronized void done() {
			done = true;
			this.notifyAll();
		}
		public String getError() {
			return error;
		}		
	}
	
	/**
	 * Used when a caller passes no callback, so later code can call it without null checks.
	 */
	private class NullProgressCallback implements IProgressCallback {
		@Override
		public void beginTask(String name) {}
		
		@Override
		public void message(String message) {}
	}
	
	protected interface AdminTask {
		void perform() throws AdminException, DeploymentException;
	}

	/**
	 * Tags the options with a handback made from the current time in milliseconds, so the listener
	 * can pick out notifications for this call. The listener is registered before the task runs,
	 * so notifications raised during perform are already captured.
	 */
	protected boolean doAdminTask(String appName, Map<String, Object> options,
			String label, AdminTask task, String eType, IProgressCallback callback) throws DeploymentException {
		if (callback == null) {
			callback = new NullProgressCallback();
		}
		
		Object handback = String.valueOf(System.currentTimeMillis());
		options.put("HandBackForClient", handback);
		
		AListener listener = new AListener(eType, handback, callback);
		
		try {
			ObjectName on = addListener(listener);
			try {			
				
				callback.beginTask(label);
				
				task.perform();
				
				// wait up to 20 minutes for the task to finish
				synchronized (listener) {
					int tries = 0;
					// tries runs from 0 to 1199, so with wait(500) the loop gives up after about
					// 1200 × 0.5 s = 600 s if no result arrives. done wakes it early. An interrupt
					// is ignored and the waiting continues.
					while(tries++ < 20*60) {
						try {
							listener.wait(500);
						} catch (InterruptedException e) {}
						
						// A finished listener with an error message turns it into
						// DeploymentException; without one, the task succeeded.
						if (listener.isDone()) {
							if (listener.getError() == null) {
								return true;
							}
							else {
								throw new DeploymentException(listener.getError());
							}
						}					
					}
				}
				
			} finally {
				// Removes the listener on every exit path, including a successful return and a
				// thrown exception.
				getAdminClient().removeNotificationListener(on, listener);
			}
		} catch (ConnectorException e) {
			throw new DeploymentException(e);
		} catch (JMException e) {
			throw new DeploymentException(e);
		} catch (AdminException e) {
			throw new DeploymentException(e);
		}

		// Reached only when the wait loop runs out before the listener finishes.
		throw new DeploymentException("Deployment failed. Please check your server log for more details.");		
	}


}
