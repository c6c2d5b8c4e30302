/*
 * Opens a WebSphere admin client from a string map of connection settings and uses it to deploy,
 * update, undeploy, start, stop and query applications and the server. While connecting, the
 * constructor sets JVM system properties for the IPC, RMI or SOAP connector, builds SSL client
 * properties from the profile's ssl.client.props, and restores the old system properties once it
 * returns or throws. It then reads the server's cell, node and server names, checks them against
 * the expected ones unless autodetection is on, and builds the JMX target string. Install, update
 * and uninstall run through doAdminTask, which attaches an AListener to the AppManagement MBean,
 * runs the call and waits for that listener's completion or failure notification. stateCode turns
 * server state strings into STATE_* codes, both for polling and for pushed state notifications.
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

public class WebSphereAdminClientProxy implements IWebSphereAdminClientProxy 
{
	/**
	 * Shared by every instance and passed as the options table to application management calls.
	 * Undeployment passes doAdminTask a copy of this table, so the handback key is not added here.
	 */
	private static final Hashtable<String,Object> localeOpts = new Hashtable<String, Object>();

	/**
	 * Only these keys of the constructor's map go into the admin client properties; the profile
	 * directory and the expected server identity are read separately.
	 */
	private final static String[] TRANSIENT_PROPS = { CONN_HOST, CONN_PORT,  CONN_TYPE, CONN_SEC_ENABLED, CONN_USER_NAME, CONN_PASSWORD };

	static {
		// Runs once at class load, so every later call sends the default locale as it was at that
		// moment.
		localeOpts.put("app.client.locale", Locale.getDefault());
	}
	
	/**
	 * Set to null by disconnect; after that isAlive reports false, stopServer does nothing and
	 * setServerStateListener registers nothing.
	 */
	private AdminClient      		adminClient;
	private final AppManagement	    proxy;
	private final String 			host;
	private       String 			nodeName;
	private       String 			cellName;
	private       String 			serverName;
	/**
	 * Holds a string such as WebSphere:cell=c1,node=n1,server=server1, built at the end of the
	 * constructor and passed as the target of start, stop and getBLAStatus.
	 */
	private       String 			jmxTarget;
	/**
	 * Created by the first overrideSystemProp call; maps each overridden property to its value
	 * before the first override, or to null if it was unset.
	 */
	private Map<String,String>      oldSystemProps;

	/**
	 * Created by the first runCommand and reused for every later admin command.
	 */
	private Session         session;

	private String connectorType;
	/**
	 * Kept as the raw string from the configuration; getPorts parses it.
	 */
	private String connectorPort;
	private IServerStateListener stateListener;
	/**
	 * Non-null once a JMX state listener has been built, so at most one is built and registered
	 * per instance.
	 */
	private NotificationListener stateNotificationListener;

	/**
	 * CONN_TYPE must be present, and CONN_PROFILE_DIR must name a profile whose properties
	 * directory holds the client property files. A failure to create the client or to look up the
	 * AppManagement proxy ends as ConnectException; any other failure ends as DeploymentException.
	 */
	public WebSphereAdminClientProxy(Map<String, String> configuration) throws DeploymentException, ConnectException{
		try {
			// Creates the JVM's default SSL socket factory before any SSL system property is
			// overridden below; the returned factory is not kept.
			SSLSocketFactory.getDefault();
			Properties clientConfig = new Properties();
			// Null values are skipped because Properties, as a Hashtable, throws on a null value.
			for (String prop : TRANSIENT_PROPS) {
				String value = configuration.get(prop);
				if(value != null)
					clientConfig.put(prop, value);
			}
			this.host = configuration.get(CONN_HOST);
			String connectorType = configuration.get(CONN_TYPE);
			this.connectorType = connectorType;
			this.connectorPort = configuration.get(CONN_PORT);
			String profileDir = configuration.get(CONN_PROFILE_DIR);
			if (connectorType.equals(CONN_TYPE_IPC)) {
				// IPC reads its client settings from the profile's ipc.client.props; SSL settings
				// go into the client properties and not into system properties.
				clientConfig.put("com.ibm.IPC.ConfigURL", "file:" + profileDir + "/properties/ipc.client.props");
				try {
					setupSSLSettings(clientConfig, profileDir + "/properties/ssl.client.props");
				} catch (IOException e) {
					throw new DeploymentException("Cannot load SSL Configuration file", e);
				}
			} else if (connectorType.equals(CONN_TYPE_RMI)) {
				// The RMI connector is configured through JVM system properties; each one is
				// recorded, so the finally block puts the old value back.
				overrideCORBASystemProps();
				overrideSSLSystemProps(profileDir + "/properties/ssl.client.props");
				// NOTE: These MUST overriden after SSL props,
				//       cause they wouldn't be loaded if any of
				//       SSL properties was set.
				overrideSystemProp("com.ibm.CORBA.ConfigURL", "file:" + profileDir + "/properties/sas.client.props");
				overrideSystemProp("com.ibm.SSL.ConfigURL", "file:" + profileDir + "/properties/ssl.client.props");
			} else if(connectorType.equals(CONN_TYPE_SOAP)) {
				// SOAP registers the default IBM SSL socket factory for the calling thread, then
				// takes its SSL settings from the profile in the same way as IPC.
				MultiplexingSSLSocketFactory.addSSLSocketFactoryForCurThread((com.ibm.websphere.ssl.protocol.SSLSocketFactory)com.ibm.websphere.ssl.protocol.SSLSocketFactory.getDefault());
				try {
					setupSSLSettings(clientConfig, profileDir + "/properties/ssl.client.props");
				} catch (IOException e) {
					throw new DeploymentException("Cannot load SSL Configuration file", e);
				}
				overrideSystemProp("com.ibm.SOAP.ConfigURL", "file:" + profileDir + "/properties/soap.client.props");
			} else {
				// Any other connector type is rejected here, including JMS and JSR160RMI, so later
				// code only ever sees SOAP, IPC or RMI.
				throw new DeploymentException("Unsupported connector type: " + connectorType);
			}
			clientConfig.put("app.client.locale", Locale.getDefault() ); 
			try {
				// Client creation and the proxy lookup share one handler, so a failure in either
				// one gives the same ConnectException, with the original exception as its cause.
				this.adminClient = AdminClientFactory.createAdminClient( clientConfig );
				proxy = AppManagementProxy.getJMXProxyForClient(adminClient);
			} catch (Exception ex){
				ConnectException cex = new ConnectException("Cannot connect to WebSphere server.");
				cex.initCause(ex);
				throw cex;
			}

			try{
				// Reads the actual identity from the server MBean; these three fields are what the
				// check below and jmxTarget use.
				ObjectName server = adminClient.getServerMBean();
				this.serverName = (String) adminClient.getAttribute(server, "name");
				this.cellName   = (String) adminClient.getAttribute(server, "cellName");
				this.nodeName   = (String) adminClient.getAttribute(server, "nodeName");
			} catch( Exception ex ){
				throw new DeploymentException( "Cannot acquire server name", ex );
			}

			// Boolean.parseBoolean(null) is false, so the identity check runs unless the key is
			// exactly "true" in any case. For example, if node-name is n1 but the server reports
			// n2, the exception lists both triples.
			if (!Boolean.parseBoolean(configuration.get(CONN_AUTODETECT_SERVER_ID))) {
				if (!nodeName.equals(configuration.get(CONN_NODE_NAME))||
					!cellName.equals(configuration.get(CONN_CELL_NAME))||
					!serverName.equals(configuration.get(CONN_SERVER_NAME)))
				{
					throw new DeploymentException(MessageFormat.format(
						"Expected server: cell={0}, node={1}, server={2}, but connected to server: cell={3}, node={4}, server={5}",
						configuration.get(CONN_CELL_NAME),
						configuration.get(CONN_NODE_NAME),
						configuration.get(CONN_SERVER_NAME),
						cellName,
						nodeName,
						serverName));
				}
			}
			jmxTarget = MessageFormat.format("WebSphere:cell={0},node={1},server={2}", cellName, nodeName, serverName);
		} finally {
			// Runs on success and on failure, so the overridden system properties only stay in
			// effect while the client is being created.
			restoreSystemProps();
		}
	}
	
	/**
	 * Loads the SSL settings into a scratch Properties, then sets each one as a system property,
	 * recording its earlier value for restoreSystemProps.
	 */
	private void overrideSSLSystemProps( String configFile ) throws DeploymentException {
		final Properties props = new Properties();
		try {
			setupSSLSettings(props, configFile );
		} catch (IOException e) {
			throw new DeploymentException("Cannot load SSL Configuration file", e );
		}
		for( Map.Entry<Object, Object> entries : props.entrySet() ){
			overrideSystemProp(
				(String) entries.getKey(),
				(String)entries.getValue());
		}
	}
	
	private void overrideCORBASystemProps() {
		overrideSystemProp("org.omg.CORBA.ORBClass", 
			"com.ibm.CORBA.iiop.ORB");
		overrideSystemProp("org.omg.CORBA.ORBSingletonClass",            
			"com.ibm.rmi.corba.ORBSingleton");
		overrideSystemProp("javax.rmi.CORBA.UtilClass",                  
			"com.ibm.CORBA.iiop.UtilDelegateImpl");
		overrideSystemProp("javax.rmi.CORBA.StubClass",                  
			"com.ibm.rmi.javax.rmi.CORBA.StubDelegateImpl");
		overrideSystemProp("javax.rmi.CORBA.PortableRemoteObjectClass",  
			"com.ibm.CORBA.iiop.PortableRemoteObject");
	}
	
	/**
	 * An entry recorded as null means the property was unset before, so it is cleared instead of
	 * being set.
	 */
	private void restoreSystemProps() {
		if(oldSystemProps!=null) {
			for(Map.Entry<String, String> entry: oldSystemProps.entrySet()) {
				if(entry.getValue()==null) {
					System.clearProperty(entry.getKey());
				} else {
					System.setProperty(entry.getKey(), entry.getValue());
				}
			}
		}
	}
	/**
	 * Only the first override of a name records its earlier value, so overriding the same name
	 * twice still restores the value from before the constructor ran.
	 */
	private void overrideSystemProp(String name, String value) {
		if(oldSystemProps==null)
			oldSystemProps = new HashMap<String, String>();
		if(!oldSystemProps.containsKey(name))
			oldSystemProps.put(name, System.getProperty(name));
		System.setProperty(name, value);
	}
		
	/**
	 * Reads the SSL file, resolves references of the form ${key} to other keys of the same file,
	 * and writes a fixed set of com.ibm.ssl.* client properties. The alias and the store names end
	 * in the hash of the file path, so two profiles with different paths get different names.
	 */
	private void setupSSLSettings(Properties clientConfig, String sslPropsFile) throws IOException {
		Properties sslConfig = new Properties();
		FileInputStream sslIn = new FileInputStream(sslPropsFile);
		try {
			sslConfig.load(sslIn);
		} finally {
			sslIn.close();
		}

		// Resolve indirections
		for(Map.Entry<Object,Object> entry: new HashSet<Map.Entry<Object,Object>>(sslConfig.entrySet())) {
			String value = (String)entry.getValue();
			int i;
			// Only the first ${ in each value is resolved. For example, with A=/opt/p, the value
			// ${A}/etc/key.p12 becomes /opt/p/etc/key.p12. A missing key puts the text null in its
			// place, and a value with no closing brace makes the last substring call throw.
			if((i = value.indexOf("${"))>=0) {
				// TODO: Somehow support including previous values of this property
				int i2;
				for(i2 = i + 2; i2 < value.length(); i2++)
					if(value.charAt(i2)=='}') break;
				String replacementKey = value.substring(i + 2, i2);
				value = value.substring(0, i) + sslConfig.getProperty(replacementKey) + value.substring(i2 + 1);
				sslConfig.setProperty((String)entry.getKey(), value);
			}
		}
		
		clientConfig.setProperty("com.ibm.ssl.alias", "DefaultSSLSettingsF" + sslPropsFile.hashCode());
		// Falls back to TLS when the file does not set a protocol.
		clientConfig.setProperty("com.ibm.ssl.protocol", sslConfig.getProperty("com.ibm.ssl.protocol", "TLS"));
		clientConfig.setProperty("com.ibm.ssl.securityLevel", "HIGH");
		clientConfig.setProperty("com.ibm.ssl.trustManager", "SunX509");
		clientConfig.setProperty("com.ibm.ssl.keyManager", "SunX509");
		clientConfig.setProperty("com.ibm.ssl.contextProvider", "SunJSSE");
		clientConfig.setProperty("com.ibm.ssl.enableSignerExchangePrompt", "false");

		clientConfig.setProperty("com.ibm.ssl.keyStoreName", "ClientDefaultKeyStoreF" + sslPropsFile.hashCode());
		// The keyStore and trustStore entries must exist, since null fails at startsWith. Every
		// value copied from sslConfig must also be non-null, because setProperty throws on null.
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
	
	private String addFileProtocolIfNeeded(String v) {
		// For example, /p/key.p12 becomes file:/p/key.p12, and file:/p/key.p12 is left unchanged.
		return v.startsWith("file:")?v:"file:"+v;
	}
	
	@Override
	public String getHost(){
		return host;
	}
	
	@Override
	public String getNodeName(){
		return nodeName;
	}
	
	@Override
	public String getCellName(){
		return cellName;
	}
	
	@Override
	public String getServerName(){
		return serverName;
	}
	
	@Override
	public boolean isAlive(){
		try{
			// Gives false after disconnect and when the connector fails; otherwise gives true
			// whenever the client returns any non-null answer.
			return adminClient != null && adminClient.isAlive() != null;
		} catch( ConnectorException ex ){
			return false;
		}
	}

	public String getJMXTarget(){
		return jmxTarget;
	}
	
	/**
	 * Used by the AdminTask bodies to make the install, update and uninstall calls.
	 */
	public AppManagement getProxy(){
		return proxy;
	}
	public AdminClient getAdminClient(){
		return adminClient;
	}
	
	@Override
	public void stopServer() throws DeploymentException {
		// Does nothing when the connection is not alive; the four JMX and connector exceptions are
		// each wrapped in a DeploymentException.
		if( isAlive() ){
			try {
				adminClient.invoke(adminClient.getServerMBean(), "stop", null, null);
			} catch (InstanceNotFoundException ex) {
				throw new DeploymentException(ex);
			} catch (MBeanException ex) {
				throw new DeploymentException(ex);
			} catch (ReflectionException ex) {
				throw new DeploymentException(ex);
			} catch (ConnectorException ex) {
				throw new DeploymentException(ex);
			}
		}
	}
	
	@Override
	public void disconnect(){
		this.adminClient = null;
	}

	@Override
	public String deployApplication(Map<String, Object> configuration, final IProgressCallback callback_) throws DeploymentException, IOException {
		final IProgressCallback callback;
		if(callback_ == null)
			callback = new NullProgressCallback();
		else
			callback = callback_;
		// The deployment mode picks the deployer, so an unsupported mode throws before anything on
		// the server changes.
		final IDeploymentConfig config = createDeploymentConfig(configuration);
		final String appName    = config.getAppName();
		if (isDeployed(appName)) {
			undeployApplication(appName, callback);
		}
		// doAdminTask adds the handback key to config.getConfig() before perform runs, so the
		// install call and the listener share that key.
		if(!doAdminTask(appName, config.getConfig(), 
			MessageFormat.format("Installing {0}", appName),
			new AdminTask() {
				public void perform() throws AdminException, DeploymentException {
					getProxy().installApplication(config.getEARLocation(), appName, config.getConfig(), null);
				}
			},
			"InstallApplication", callback)) {
			throw new DeploymentException("Failed to install application");
		}
		callback.message("Deployment finished");
		return appName;
	}
	
	@Override
	public void undeployApplication( final String applicationName, final IProgressCallback callback ) throws DeploymentException {
		final Hashtable<String,Object> uninstallOpts = new Hashtable<String, Object>(localeOpts);
		doAdminTask(applicationName, uninstallOpts, 
			MessageFormat.format("Uninstalling {0}", applicationName),
			new AdminTask() {
				public void perform() throws AdminException, DeploymentException {
					getProxy().uninstallApplication(applicationName, uninstallOpts, null);
				}
			},
			"UninstallApplication", 
			callback);
	}
	
	@Override
	public boolean stopApplication( String appName ) throws DeploymentException {
		try {
			// Reports success as a non-null result from the proxy; AdminException is wrapped.
			return getProxy().stopApplication( appName, getJMXTarget(), localeOpts, null ) != null;
		} catch( AdminException e ){
		    throw new DeploymentException(e);
		}
	}

	@Override
	public boolean startApplication( String appName ) throws DeploymentException {
		try {
			return getProxy().startApplication( appName, getJMXTarget(), localeOpts, null ) != null;
		} catch( AdminException e ){
			throw new DeploymentException(e);
		}
	}
	
	@Override
	public int getApplicationState( String appName ) throws DeploymentException {
		try {
		    // Runs the getBLAStatus command for the application on this server's JMX target and
		    // scans the result for the first string that holds an execution state. For example, a
		    // string containing ExecutionState.STARTED gives STATE_STARTED; PARTIAL_START counts
		    // as stopped; no matching string gives STATE_UNKNOWN.
		    CommandMgr cMgr = CommandMgr.getCommandMgr( getAdminClient() );
			AdminCommand command = cMgr.createCommand("getBLAStatus");
			command.setParameter("blaID", appName);
			command.setParameter("cuID", null);
			command.setParameter("targetID", getJMXTarget());
			command.validate();
			runCommand(command);
			CommandResult cr = command.getCommandResult();
			if (cr.isSuccessful())
			{
				Collection<?> c = (Collection<?>)cr.getResult();
				Iterator<?> i = c.iterator();
				while (i.hasNext())
				{
				   Object o = i.next();
				   if (o instanceof String)
				   {
					   String status = (String)o;
					   if (status.contains("ExecutionState.STOPPED")) {
						   return STATE_STOPPED;
					   } else if (status.contains("ExecutionState.STARTED")) {
						   return STATE_STARTED;
					   } else if (status.contains("ExecutionState.PARTIAL_START")) {
						   return STATE_STOPPED;
					   }
				   }
				}
			} else {
				// An unsuccessful command result throws with the command's own exception.
				throw new DeploymentException(cr.getException());
			}
		} catch( ConnectorException e ){
			throw new DeploymentException(e);
		} catch( AdminException e ){
		    throw new DeploymentException(e);
		}
		return STATE_UNKNOWN;
	}

	@Override
	public boolean isDeployed( String appName ) throws DeploymentException {
		try {
			return getProxy().checkIfAppExists( appName, localeOpts, null );
		} catch( AdminException e ){
		    throw new DeploymentException(e);
		}
	}
	
	private void runCommand(AdminCommand command) throws DeploymentException {
	    
		if (session == null) {
			// The session user is content followed by the current time in milliseconds in hex; the
			// session is created once per instance.
			String id = Long.toHexString(System.currentTimeMillis());
			String user = "content" + id;
			session = new Session(user, true);
		}
		AsyncCommandClient asyncCmdClientHelper = new AsyncCommandClient(session, null);
		try {
			// Any Throwable from parameter processing is wrapped, so a bad parameter ends as
			// DeploymentException before execute runs.
			asyncCmdClientHelper.processCommandParameters(command);
	    } catch (Throwable th) {
			throw new DeploymentException(th);
	    }
	    asyncCmdClientHelper.execute(command);
	}

	private IDeploymentConfig createDeploymentConfig(Map<String, Object> configuration) throws DeploymentException {
		// For example, mode classic gives a ClassicDeployer and loose-config gives a
		// LooseConfigDeployer; a null or any other mode throws.
		String mode = (String) configuration.get(DPL_MODE);
		if(DPL_MODE_LOOSE_CONFIG.equals(mode)) {
			return new LooseConfigDeployer(configuration, this);
		} else if(DPL_MODE_CLASSIC.equals(mode)) {
			return new ClassicDeployer(configuration, this);
		} else {
			throw new DeploymentException("Unsupported deployment mode: " + mode);
		}
	}

	/**
	 * Attaches an notification listener and returns ObjectName of application manager the listener was attached to.
	 *  
	 * @param listener AListener which to use for the notification
	 * @return the object name passed into {@link AdminClient#removeNotificationListener(ObjectName, javax.management.NotificationListener)}
	 */
	private ObjectName addListener(AListener listener) throws JMException, ConnectorException {
	    // Only application management notifications pass the filter. The first AppManagement MBean
	    // found is used, and if none exists, iter.next throws. The listener is also passed as its
	    // own handback.
	    NotificationFilterSupport myFilter = new NotificationFilterSupport();
	    myFilter.enableType("websphere.admin.appmgmt");
	    Iterator<?> iter = getAdminClient().queryNames(new ObjectName("WebSphere:type=AppManagement,*"), null).iterator();
	    ObjectName on = (ObjectName) iter.next();
	    getAdminClient().addNotificationListener(on, listener, myFilter, listener);
	    return on;
	}


	/**
	 * Adds a notification listener and runs the given task. Waits for task to finish, failed or waits for timeout.
	 * 
	 * @param appName application name of the application we're working on
	 * @param task task to perform
	 * @param eType task name whose completion ends the wait
	 * @param callback callback to notify about task progress with, null for no callback
	 */
	protected boolean doAdminTask(String appName, Map<String,Object> options,
			String label, 
			AdminTask task, String eType, IProgressCallback callback) throws DeploymentException {
		if(callback == null)
			callback = new NullProgressCallback();
		// The current time in milliseconds as a string marks this call; it is put into the
		// options, so the server's notifications for this task carry it and AListener ignores all
		// others.
		Object handback = String.valueOf(System.currentTimeMillis());
		options.put("HandBackForClient", handback);
		AListener listener = new AListener(eType, handback, callback);
		try {
			ObjectName on = addListener(listener);
			try {
				callback.beginTask(label);
				task.perform();
				// NOTE: Task does not throw exceptions when something goes wrong :|
				//       are there any other ways to determine failure?
				synchronized(listener) {
					// Up to 1200 waits of at most 500 ms each, about ten minutes. Interrupts are
					// ignored. The loop ends by returning true on completion, by throwing the
					// listener's error, or by throwing a generic failure once the time runs out.
					for(int i = 0; i<2*600; i++) {
						try {
							listener.wait(500);
						} catch (InterruptedException ex) {}
						if(listener.isDone()) {
							if(listener.getError()!=null) {
								throw new DeploymentException(listener.getError());
							} else {
								return true;
							}
						}
					}
					throw new DeploymentException("Deployment failed. Please check your server log for more details.");
				}
			} finally {
				// Removes the listener on every exit: success, error or timeout.
				getAdminClient().removeNotificationListener(on, listener);
			}
		} catch (ConnectorException e) {
			throw new DeploymentException(e);
		} catch (JMException e) {
			throw new DeploymentException(e);
		} catch (AdminException e) {
			throw new DeploymentException(e);
		}
	}

	/**
	 * Notification listener waiting for deployment/un-deployment to finish
	 * 
	 */
	class AListener implements NotificationListener {
	    /**
	     * Written from the notification thread; done is set under the listener's lock, and error
	     * is assigned before that, so doAdminTask reads both after seeing done.
	     */
	    private boolean done = false;
	    private String error = null;
	    private final String eventTypeToCheck;
	    private final IProgressCallback callback;
	    private final Object handback;
	    
	    /**
	     * Constructs a new notification listener.
	     */
	    public AListener( String eType, Object handback, IProgressCallback callback ){
	    	eventTypeToCheck = eType;
	    	this.handback    = handback;
	    	this.callback    = callback;
	    }
	    
	    /**
	     * Test if the deployment operation is finished.
	     * @return boolean True if the deployment completed or False if
	     *   it has not.
	     */
		public boolean isDone() {
	        return done;
	    }
	    
	    /**
	     * Implement the notification listener to listen for deployment
	     * status
	     */
		public void handleNotification(Notification notf, java.lang.Object obj) {
			// Every notification must carry an AppNotification as its user data; each one is
			// printed to standard output before the handback check.
			AppNotification ev =
				(AppNotification) notf.getUserData();
			System.out.println(ev);
			if(handback.equals(ev.props.get("HandBackForClient"))) {
				callback.message(ev.message);
				String status = ev.taskStatus;
				// Wait only for 'Failed' status at task itself (ie. with no sub-task name)
				if("Failed".equals(status) && (ev.subtaskName==null || "".equals(ev.subtaskName))  ) {
					error = ev.message;
					done();
				} else {
					// Completion only counts when the task name equals the one given, for example
					// InstallApplication; a Completed status from any other task does not end the
					// wait.
					if (ev.taskName.equals(eventTypeToCheck) && status.equals("Completed"))
						done();
				}
			}
		}
		
		/**
		 * notifyAll wakes the waiting loop in doAdminTask early, without waiting for the 500 ms to
		 * end.
		 */
		private synchronized void done() {
			done = true;
			notifyAll();
		}
		
		public String getError() {
			return error;
		}
	}
	
	/**
	 * perform makes the server call; doAdminTask attaches the listener before calling it, so no
	 * notification is missed.
	 */
	protected interface AdminTask {
		/**
		 * Method to perform administrative task
		 */
		void perform() throws AdminException, DeploymentException;
	}

	
	/**
	 * Used in place of a null callback so that callers need no null checks.
	 */
	private class NullProgressCallback implements IProgressCallback {
		public void beginTask(String name) {}

		public void message(String message) {}
	}

	/** The server MBean's state attribute (STARTING, STARTED, STOPPING, STOPPED) as a STATE_* code. */
	@Override
	public int getServerState() throws DeploymentException {
		try {
			// String.valueOf turns a null attribute into "null", which maps to STATE_UNKNOWN;
			// every exception is wrapped.
			return stateCode(String.valueOf(adminClient.getAttribute(adminClient.getServerMBean(), "state"))); //$NON-NLS-1$
		} catch (Exception ex) {
			throw new DeploymentException(ex);
		}
	}

	/**
	 * Matches the suffix in upper case, so the state must be non-null. For example, running gives
	 * STATE_STARTED, STOPPING gives 3, and STARTING does not match STARTED because only the end of
	 * the string is compared.
	 */
	static int stateCode(String state) {
		String s = state.toUpperCase(Locale.ENGLISH);
		if (s.endsWith("STARTING")) //$NON-NLS-1$
			return STATE_STARTING;
		if (s.endsWith("STARTED") || s.endsWith("RUNNING")) //$NON-NLS-1$ //$NON-NLS-2$
			return STATE_STARTED;
		if (s.endsWith("STOPPING")) //$NON-NLS-1$
			return STATE_STOPPING;
		if (s.endsWith("STOPPED")) //$NON-NLS-1$
			return STATE_STOPPED;
		return STATE_UNKNOWN;
	}

	/** Asks the server MBean to restart; the server takes its debug mode from its configuration. */
	@Override
	public void restartServer(boolean debug) throws DeploymentException {
		try {
			adminClient.invoke(adminClient.getServerMBean(), "restart", null, null); //$NON-NLS-1$
		} catch (Exception ex) {
			throw new DeploymentException(ex);
		}
	}

	@Override
	public void updateApplication(Map<String, Object> configuration, IProgressCallback callback) throws DeploymentException, IOException {
		// Unlike deployApplication, this does not remove the installed application first; it sends
		// a partial archive with the update operation and waits for UpdateApplication. A null
		// callback is handled inside doAdminTask.
		final IDeploymentConfig config = createDeploymentConfig(configuration);
		final String appName = config.getAppName();
		if (!doAdminTask(appName, config.getConfig(), MessageFormat.format("Updating {0}", appName), //$NON-NLS-1$
				new AdminTask() {
					public void perform() throws AdminException, DeploymentException {
						getProxy().updateApplication(appName, null, config.getEARLocation(), "partialapp", "update", //$NON-NLS-1$ //$NON-NLS-2$
								config.getConfig(), null);
					}
				}, "UpdateApplication", callback)) { //$NON-NLS-1$
			throw new DeploymentException("Failed to update application"); //$NON-NLS-1$
		}
	}

	/** The port this client connected to, under the attribute of its connector. */
	@Override
	public Map<String, Integer> getPorts() {
		Map<String, Integer> ports = new HashMap<String, Integer>();
		// Only SOAP, IPC and RMI get past the constructor, so RMI is the connector that maps to
		// port-corba. For example, SOAP with port 8880 gives {port-soap=8880}.
		String attribute = CONN_TYPE_SOAP.equals(connectorType) ? "port-soap" //$NON-NLS-1$
				: CONN_TYPE_IPC.equals(connectorType) ? "port-ipc" : "port-corba"; //$NON-NLS-1$ //$NON-NLS-2$
		try {
			// A null or non-numeric port makes valueOf throw NumberFormatException, which leaves
			// the map empty.
			ports.put(attribute, Integer.valueOf(connectorPort));
		} catch (NumberFormatException e) {
			// no port known
		}
		return ports;
	}

	/**
	 * Follows the server MBean's state notifications (j2ee.state.*); a notification from an
	 * application MBean reports that application's state.
	 */
	@Override
	public void setServerStateListener(IServerStateListener listener) {
		// The field is read on each notification, so a new listener takes over at once and null
		// stops the callbacks. The JMX listener is only created when adminClient is set, so a call
		// made after disconnect registers nothing.
		this.stateListener = listener;
		if (stateNotificationListener != null || adminClient == null)
			return;
		stateNotificationListener = new NotificationListener() {
			public void handleNotification(Notification notification, Object handback) {
				IServerStateListener l = stateListener;
				String type = notification.getType();
				if (l == null || type == null || !type.startsWith("j2ee.state.")) //$NON-NLS-1$
					return;
				// For example, the type j2ee.state.stopped gives stopped, which maps to
				// STATE_STOPPED.
				int state = stateCode(type.substring("j2ee.state.".length())); //$NON-NLS-1$
				Object source = notification.getSource();
				// A source whose type key is Application is reported as that application's state
				// under its name key; any other source counts as the server's own state.
				if (source instanceof ObjectName && "Application".equals(((ObjectName) source).getKeyProperty("type"))) { //$NON-NLS-1$ //$NON-NLS-2$
					l.applicationStateChanged(((ObjectName) source).getKeyProperty("name"), state); //$NON-NLS-1$
				} else {
					l.serverStateChanged(state);
				}
			}
		};
		try {
			// With no filter, every notification from the server MBean arrives and is screened by
			// type prefix inside the listener. If registration fails, the listener is still kept,
			// so later calls do not try to register it again.
			adminClient.addNotificationListener(adminClient.getServerMBean(), stateNotificationListener, null, null);
		} catch (Exception ex) {
			// the server's state is still polled by the admin client's owner
		}
	}
}
