/*
 * Adapts a WebSphere installation to the Eclipse server framework by resolving each server
 * attribute from persisted values, from WebSphere configuration files, or from defaults.
 * Attributes read from files go through a static registry of value getters keyed by attribute
 * name, and the results are cached per instance. The cache is invalidated by file-change
 * callbacks, by a server listener and by attribute changes that clear dependent attributes. The
 * host decides whether the server is local or remote: remote servers never open the configuration
 * files and rely on persisted or detected values. The same resolved attributes feed validation,
 * the deploy-mode rules, the port list and the map used to configure the admin client.
 */
package com.privavik.eclipse.blue.websphere;

import com.privavik.eclipse.blue.websphere.admin.ConnectionType;
import com.privavik.eclipse.blue.websphere.configuration.ProfileRegistryFile;
import com.privavik.eclipse.blue.websphere.configuration.SecurityFile;
import com.privavik.eclipse.blue.websphere.configuration.ServerFile;
import com.privavik.eclipse.blue.websphere.configuration.ServerIndexFile;
import com.privavik.eclipse.blue.websphere.configuration.ServersDetector;
import com.privavik.eclipse.blue.websphere.configuration.VariablesFile;
import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.code.common.util.StringEncrypter;
import com.privavik.eclipse.code.common.util.Util;
import com.privavik.eclipse.j2eedt.core.IEARProject;
import com.privavik.eclipse.j2eedt.core.IJEEProject;
import com.privavik.eclipse.j2eedt.core.JEEProjectManager;
import com.privavik.eclipse.j2eedt.core.version.JEEProjectType;
import com.privavik.eclipse.server.core.PrivavikAppServer;
import com.privavik.eclipse.server.core.ServerCorePlugin;
import com.privavik.eclipse.server.core.ServerUtils;
import com.privavik.eclipse.server.core.util.XMLConfigFile;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IModuleDeployment;
import org.eclipse.wst.server.core.IRootDeployment;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerListener;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.ServerEvent;
import org.eclipse.wst.server.core.ServerPort;
import org.eclipse.wst.server.core.model.DeployMode;

public class WebSphereServer extends PrivavikAppServer implements
		IWebSphereServer, XMLConfigFile.IFileChangedListener {

	/**
	 * The first entry is the default for "conn-type" when none is persisted, so a local server
	 * defaults to IPC and a remote one to SOAP.
	 */
	private static final ConnectionType[] SUPPORTED_CONN_TYPES = { ConnectionType.IPC, ConnectionType.SOAP };
	private static final ConnectionType[] SUPPORTED_CONN_TYPES_REMOTE = { ConnectionType.SOAP };

	/**
	 * For a remote server these attributes fall back to the port detected by the server behaviour
	 * instead of going through the value getters.
	 */
	private static final Set<String> PORT_ATTRS = new HashSet<String>(Arrays
			.asList("port-admin-http", "port-admin-https", "port-http",
					"port-https", "port-jvm-debug"));

	/**
	 * Filled as a side effect of the ValueGetter constructor while the static block runs. It is
	 * shared by all instances, so every getter takes the server as an argument and keeps no
	 * per-server state.
	 */
	private static Map<String, ValueGetter> valueGetters = new HashMap<String, ValueGetter>();

	/**
	 * Each configuration file below is created lazily by its getter for local servers only, and
	 * registers this object as its change listener so that fileChanged can drop the cache entries
	 * derived from it.
	 */
	private ServerFile serverFile;
	private ProfileRegistryFile profileRegistry;
	private SecurityFile securityFile;
	private ServerIndexFile serverIndexFile;

	private ServersDetector serversDetector;

	private VariablesFile[] variableFiles;

	/**
	 * Maps an attribute name to the value last read from configuration files. Entries are dropped
	 * by fileChanged, clearAttr and clearAttrs, and the whole map is cleared by the server
	 * listener, saveConfiguration and any variables-file change.
	 */
	private Map<String, String> cache = new HashMap<String, String>();

	/**
	 * Null means not computed yet. It is reset when "hostname" changes or when the server listener
	 * fires, and recomputed from the host on the next isRemote call.
	 */
	private Boolean isRemote;

	/**
	 * Constructing an instance registers it in valueGetters under its attribute, so creating one
	 * in the static block is all it takes to make that attribute file-backed.
	 */
	private static abstract class ValueGetter {
		protected final String attribute;

		public ValueGetter(String attribute) {
			this.attribute = attribute;
			valueGetters.put(attribute, this);
		}

		/**
		 * Resolution order is persisted attribute, then cache, then the file. The file is re-read
		 * when nothing is cached or when the file reports modifications. A file that exists but is
		 * not loaded yields null without touching the cache. On a read error the exception is
		 * logged and the previously cached value, possibly null, is returned.
		 */
		public final String getValue(WebSphereServer server) {
			// first try to get value from persisted attributes
			String value = server.getAttribute(attribute, null);
			if (value != null) {
				return value;
			}
			// then try to get value from external file
			String cached = server.cache.get(attribute);
			XMLConfigFile configFile = getConfigFile(server);
			if (cached == null || ((configFile != null) && configFile.checkForModifications())) {
				try {
					if (configFile != null && !configFile.loaded()) {
						return null;
					}
					cached = internalGetValue(server);					
					server.cache.put(attribute, cached);
				} catch (PrivavikCoreException e) {
					e.log();
				}
			}
			return cached;
		}

		/**
		 * A null result means no single XML file backs the value, as for cell and node names. Such
		 * values are then re-read only when their cache entry is missing.
		 */
		protected abstract XMLConfigFile getConfigFile(WebSphereServer server);
		protected abstract String internalGetValue(WebSphereServer server)
				throws PrivavikCoreException;
	}

	static {
		// Returns the location of the registry profile whose name equals the "profile-name"
		// attribute, or null when no name is set or no profile matches.
		new ValueGetter("profile-dir") {

			@Override
			protected XMLConfigFile getConfigFile(WebSphereServer server) {
				return server.getProfileRegistryFile();
			}
			
			@Override
			public String internalGetValue(WebSphereServer server)
					throws PrivavikCoreException {
				String profileName = server
						.getServerAttribute("profile-name");
				if (profileName != null) {
					for (ProfileRegistryFile.ProfileEntry profile : server
							.getProfileRegistryFile().getProfiles()) {
						if (profileName.equals(profile.getName())) {
							return profile.getLocation();
						}
					}
				}
				return null;
			}
		};
		new ValueGetter("security-enabled") {

			@Override
			protected XMLConfigFile getConfigFile(WebSphereServer server) {
				return server.getSecurityFile();
			}

			@Override
			protected String internalGetValue(WebSphereServer server)
					throws PrivavikCoreException {
				return Boolean.toString(server.getSecurityFile()
						.isSecurityEnabled());
			}
		};
		// Reads the security file through the same path as "security-enabled", so fileChanged
		// drops both entries together when that file changes.
		new ValueGetter("user-name") {

			@Override
			protected XMLConfigFile getConfigFile(WebSphereServer server) {
				return server.getSecurityFile();
			}
			
			@Override
			protected String internalGetValue(WebSphereServer server)
					throws PrivavikCoreException {
				return server.getSecurityFile().getUserName();
			}
		};
		// The standard and error log paths come from the server configuration file, and their
		// cache entries are dropped when that file changes.
		new ValueGetter("log-file-std") {
			protected String internalGetValue(WebSphereServer server)
					throws PrivavikCoreException {
				return server.getServerConfigFile().getStdLogFile();
			}

			@Override
			protected XMLConfigFile getConfigFile(WebSphereServer server) {
				return server.getServerConfigFile();
			}
		};
		new ValueGetter("log-file-err") {

			@Override
			protected String internalGetValue(WebSphereServer server)
					throws PrivavikCoreException {
				return server.getServerConfigFile().getErrLogFile();
			}

			@Override
			protected XMLConfigFile getConfigFile(WebSphereServer server) {
				return server.getServerConfigFile();
			}
		};		
		// Finds the detected server whose name matches "server-name" and returns its cell. An
		// empty or missing server name gives null without scanning.
		new ValueGetter("cell-name") {

			@Override
			protected String internalGetValue(WebSphereServer server)
					throws PrivavikCoreException {
				String serverName = server
						.getServerAttribute("server-name");
				if (serverName != null && !serverName.isEmpty()) {
					for (ServersDetector.Server srv : server.getServersDetector()
							.getServers()) {
						if (srv.getServerName().equals(serverName)) {
							return srv.getCellName();
						}
					}
				}
				return null;
			}

			@Override
			protected XMLConfigFile getConfigFile(WebSphereServer server) {
				return null;
			}
		};
		// Same lookup as for "cell-name", but returns the node of the matching detected server.
		new ValueGetter("node-name") {

			@Override
			protected String internalGetValue(WebSphereServer server)
					throws PrivavikCoreException {
				String serverName = server
						.getServerAttribute("server-name");
				if (serverName != null && !serverName.isEmpty()) {
					for (ServersDetector.Server srv : server.getServersDetector()
							.getServers()) {
						if (srv.getServerName().equals(serverName)) {
							return srv.getNodeName();
						}
					}
				}
				return null;
			}

			@Override
			protected XMLConfigFile getConfigFile(WebSphereServer server) {
				return null;
			}
		};
		
		// All seven port getters read the server index file entry of the configured server, keyed
		// by the attribute name itself.
		new PortValueGetter("port-http");
		new PortValueGetter("port-https");
		new PortValueGetter("port-admin-http");
		new PortValueGetter("port-admin-https");
		
		new PortValueGetter("port-ipc");
		new PortValueGetter("port-corba");
		new PortValueGetter("port-soap");
	}

	/**
	 * Getter shared by all port attributes. The attribute name doubles as the port key passed to
	 * the server index entry.
	 */
	private static final class PortValueGetter extends ValueGetter {

		public PortValueGetter(String attribute) {
			super(attribute);
		}

		@Override
		protected XMLConfigFile getConfigFile(WebSphereServer server) {
			return server.getServerIndexFile();
		}

		@Override
		protected String internalGetValue(WebSphereServer server)
				throws PrivavikCoreException {
			// Returns null when no server name is configured. Otherwise it asks the server index
			// file for that server's port stored under this getter's attribute.
			String serverName = server
					.getServerAttribute("server-name");
			if (serverName != null) {
				return server.getServerIndexFile().getConfigForServer(
						serverName).getPort(attribute);
			}
			return null;
		}
	}

	/**
	 * Only the real server, not a working copy, gets the listener. On events of kind 16 it resets
	 * the cache and the remote flag, and notifies every open configuration file with a null
	 * property.
	 */
	@Override
	protected void initialize() {
		super.initialize();

		// clear cached values on configuration change
		if (getServerWorkingCopy() == null) {
			getServer().addServerListener(new IServerListener() {
				public void serverChanged(ServerEvent event) {
					if (event.getKind() == 16) { 
						cache.clear();
						isRemote = null;
						notifyFileConfigs(null);
					}
				}
			});
		}
	}
	
	/**
	 * The three files are chained, each built with the previous one as parent, and level selects
	 * one of them (0 to 2). If creation fails the array is reset to null so the next call retries,
	 * and the error is rethrown unchecked.
	 */
	public VariablesFile getVariableFile(int level) {
		assert level >= 0 && level <= 2;
		
		if (variableFiles == null && !isRemote()) {
			variableFiles = new VariablesFile[3];
			try {
				variableFiles[0] = new VariablesFile(this, null);
				variableFiles[1] = new VariablesFile(this, variableFiles[0]);
				variableFiles[2] = new VariablesFile(this, variableFiles[1]);
				
				for (int i = 0; i < variableFiles.length; i++) {
					variableFiles[i].addFileChangeListener(this);
				}
				
			} catch (PrivavikCoreException e) {
				e.log();
				variableFiles = null;
				throw new RuntimeException(e);
			}
		}
		return variableFiles[level];		
	}

	/**
	 * Created once for a local server. It returns null for a remote server unless it was created
	 * earlier. Creation errors are logged and rethrown unchecked, so callers do not see a checked
	 * exception.
	 */
	public ServerFile getServerConfigFile() {
		if (serverFile == null && !isRemote()) {
			try {
				serverFile = new ServerFile(this);
				serverFile.addFileChangeListener(this);
			} catch (PrivavikCoreException e) {
				e.log();
				throw new RuntimeException(e);
			}
		}
		return serverFile;
	}

	/**
	 * Same lazy, local-only creation and listener registration as the other configuration files.
	 */
	public ProfileRegistryFile getProfileRegistryFile() {
		if (profileRegistry == null && !isRemote()) {
			try {
				profileRegistry = new ProfileRegistryFile(this);
				profileRegistry.addFileChangeListener(this);
			} catch (PrivavikCoreException e) {
				e.log();
				throw new RuntimeException(e);
			}
		}
		return profileRegistry;
	}

	/**
	 * Same lazy, local-only creation and listener registration as the other configuration files.
	 */
	public SecurityFile getSecurityFile() {
		if (securityFile == null && !isRemote()) {
			try {
				securityFile = new SecurityFile(this);
				securityFile.addFileChangeListener(this);
			} catch (PrivavikCoreException e) {
				e.log();
				throw new RuntimeException(e);
			}
		}
		return securityFile;
	}

	/**
	 * Same lazy, local-only creation and listener registration as the other configuration files.
	 */
	public ServerIndexFile getServerIndexFile() {
		if (serverIndexFile == null && !isRemote()) {
			try {
				serverIndexFile = new ServerIndexFile(this);
				serverIndexFile.addFileChangeListener(this);
			} catch (PrivavikCoreException e) {
				e.log();
				throw new RuntimeException(e);
			}
		}
		return serverIndexFile;
	}

	/**
	 * The detector is not registered as a file listener, so cached cell and node names are only
	 * dropped through clearAttrs, the server listener or saveConfiguration.
	 */
	public ServersDetector getServersDetector() {
		if (serversDetector == null && !isRemote()) {
			serversDetector = new ServersDetector(this);
		}
		return serversDetector;
	}

	/**
	 * Identity comparison maps each changed file to the cache entries derived from it. HTTP and
	 * admin port entries are not removed here; their getter re-reads when the server index file
	 * reports modifications.
	 */
	public void fileChanged(XMLConfigFile file) {
		if (file == securityFile) {
			cache.remove("security-enabled");
			cache.remove("user-name");
		} else if (file == profileRegistry) {
			cache.remove("profile-dir");
		} else if (file == serverIndexFile) {
			cache.remove("port-ipc");
			cache.remove("port-corba");
			cache.remove("port-soap");
		} else if (file == serverFile) {
			cache.remove("log-file-err");
			cache.remove("log-file-std");
		} else if (file instanceof VariablesFile) {
			cache.clear();
		}
	}

	/**
	 * Remote port attributes use the persisted value, falling back to the port detected by the
	 * behaviour. Other getter-backed attributes use only the persisted value when remote, or the
	 * full getter lookup when local. Remaining attributes are handled below, and anything unknown
	 * goes to the superclass.
	 */
	@Override
	protected String internalGetServerAttribute(String attr) {
		if (isRemote() && PORT_ATTRS.contains(attr)) {
			return getAttribute(attr,
					((WebSphereServerBehaviour) getPrivavikServerDelegate())
							.getDetectedPort(attr));
		} else {
			ValueGetter getter = valueGetters.get(attr);
			if (getter != null) {
				return isRemote() ? getAttribute(attr, null) : getter.getValue(this);
			}
		}
		if (attr.equals("conn-type")) {
			return getAttribute("conn-type", getSupportedConnectionTypes()[0].getType());
		} else if (attr.equals("publisher-type")) {
			// A remote server always reports "remote" whatever is persisted. A local one defaults
			// to "loose-config".
			return isRemote() ? "remote" : getAttribute(attr, "loose-config"); 
		} else if (attr.equals("profile-name")) {
			// When nothing is persisted on a local server, the registry's default profile is used.
			// It is written back only on a working copy, so the real server just reports it. An
			// unloaded registry yields null.
			String value = getAttribute("profile-name", null);
			if (value == null && !isRemote()) {
				try {
					if (!getProfileRegistryFile().loaded()) {
						return null;
					}
					value = getProfileRegistryFile().getDefaultProfileName();
					if (value != null && getServerWorkingCopy() != null) {
						setAttribute("profile-name", value);						
					}
				} catch (PrivavikCoreException e) {
					e.log();
				}
			}
			return value;
		} else if (attr.equals("server-name")) {
			// Like profile-name, a missing server name defaults to the detector's default server
			// and is persisted only on a working copy.
			String value = getAttribute("server-name", null);
			if (value == null && !isRemote()) {
				value = getServersDetector().getDefaultServerName();
				if (value != null && getServerWorkingCopy() != null) {
					setAttribute("server-name", value);
				}
			}
			return value;
		} else if (attr.equals("password")) {
			// The password is stored encrypted. If decryption fails the error is logged and the
			// stored text is returned as is. Null and empty values skip decryption.
			String value = getAttribute("password", null);
			if (value != null && !value.isEmpty()) {
				try {
					value = Util.decrypt(value);
				} catch (StringEncrypter.EncryptionException e) {
					WebSpherePlugin.getDefault_2().log(e);
				}
			}
			return value;
		} else {
			return super.internalGetServerAttribute(attr);
		}
	}

	/**
	 * A password is encrypted before it is stored, while null or empty is stored unchanged. If
	 * encryption fails nothing is stored. "publisher-type" goes through setDeployMode so that
	 * existing deployments are adjusted.
	 */
	public final void setServerAttribute(String attr, String value) {
		if (attr.equals("password")) {
			try {
				if (value != null && !value.isEmpty()) {
					super.setAttribute(attr, Util.encrypt(value));
				} else {
					super.setAttribute(attr, value);
				}
			} catch (StringEncrypter.EncryptionException e) {
				WebSpherePlugin.getDefault_2().log(e);
			}
		} else if (attr.equals("publisher-type")) {
			setDeployMode(value);
		} else {
			super.setServerAttribute(attr, value);
		}
	}

	/**
	 * The deployments are read before the attribute is set. supports then evaluates every mode
	 * against the new publisher type, and the first supported mode in enum order becomes the
	 * replacement. For example, switching to "loose-config" supports only EXPLODED, so a PACKAGED
	 * deployment is changed to EXPLODED and written back through the working copy.
	 */
	private void setDeployMode(final String value) {
		assert "remote".equals(value) == isRemote();
		final IRootDeployment[] deployments = getServer().getDeployments();
		setAttribute("publisher-type", value);
		boolean[] supported = new boolean[DeployMode.values().length];
		
		DeployMode defaultSupported = null;
		for (DeployMode mode : DeployMode.values()) {
			supported[mode.ordinal()] = supports(mode);
			if (defaultSupported == null && supported[mode.ordinal()]) {
				defaultSupported = mode;
			}
		}
		
		assert defaultSupported != null;
		boolean needUpdate = false;
		for (IRootDeployment deployment : deployments) {
			if (!supported[deployment.getDeployMode().ordinal()]) {
				needUpdate = true;
				deployment.setDeployMode(defaultSupported);
			}
		}
		if (needUpdate) {
			try {
				getServerWorkingCopy().modifyDeployments(deployments, null, null);
			} catch (CoreException e) {
				WebSpherePlugin.getDefault_2().log(e);
			}
		}
	}
	
	/**
	 * Ports whose attribute is missing or not numeric are left out, so the array can hold anywhere
	 * from zero to seven entries.
	 */
	public ServerPort[] getServerPorts() {
		List<ServerPort> result = new ArrayList<ServerPort>();
		addPort(result, "port-http", "HTTP", "http", "web");
		addPort(result, "port-https", "HTTPS", "https");
		addPort(result, "port-admin-http", "Admin Console", "http");
		addPort(result, "port-admin-https", "Admin Console Secure",
				"https");
		addPort(result, "port-ipc", "Management through IPC",
				"ipc");
		addPort(result, "port-corba",
				"Management through CORBA/RMI", "corba");
		addPort(result, "port-soap", "Management through SOAP",
				"soap");
		return result.toArray(new ServerPort[result.size()]);
	}

	/**
	 * Built from the server host and the admin HTTP port; a null port appears as the text "null"
	 * in the URL.
	 */
	public String getAdminConsoleURL() {
		return MessageFormat.format("http://{0}:{1}/ibm/console", getServer()
				.getHost(), getServerAttribute("port-admin-http"));
	}

	/**
	 * EAR checks run only when the superclass reports no error. Any added EAR without a web, EJB
	 * or connector child is rejected with status code 22.
	 */
	public IStatus canModifyModules(IModule[] add, IModule[] remove) {
		IStatus result = super.canModifyModules(add, remove);
		if ((result == null || result.getSeverity() < IStatus.ERROR)
				&& add != null) {
			for (IModule module : add) {
				IEARProject ear = JEEProjectManager.createEARProject(module
						.getProject());
				if (ear != null) {
					if (ear.getChildModules(JEEProjectType.EJB, JEEProjectType.WEB, JEEProjectType.JCA).isEmpty()) {
						return ServerCorePlugin
								.createErrorStatus(
										22,
										"Cannot deploy EAR project unless it contains at least one Web, EJB or Connector module.");
					}
				}
			}
		}
		return result;
	}

	/**
	 * All three known publisher types share one rule. A child whose parent is not EXPLODED is
	 * PACKAGED. Otherwise it is EXPLODED only inside an EAR and only for EJB, web, connector or
	 * application-client modules, or for a utility module whose location has zero segments. Any
	 * other publisher type throws.
	 */
	public DeployMode calculateDeployMode(IModuleDeployment deployment) {
		String publisherType = getServerAttribute("publisher-type");
		if ("loose-config".equals(publisherType) || "classic".equals(publisherType) || "remote".equals(publisherType)) {
			assert deployment.getParentDeployment().getDeployMode() != DeployMode.DEFAULT;
			if (deployment.getParentDeployment().getDeployMode() != DeployMode.EXPLODED) {
				return DeployMode.PACKAGED;
			}
			IJEEProject jp = JEEProjectManager.create(deployment.getProject());
			if (jp == null) {
				return DeployMode.PACKAGED;
			}
			JEEProjectType type = jp.getType();
			IJEEProject parent = JEEProjectManager.create(deployment.getParentDeployment().getProject());
			boolean isExploded = (parent instanceof IEARProject) &&
				((type == JEEProjectType.EJB) || (type == JEEProjectType.WEB) || (type == JEEProjectType.JCA) || (type == JEEProjectType.APP_CLIENT) || ((type == JEEProjectType.UTILITY) && (getLocation(deployment, false).segmentCount() == 0)));
			return isExploded ? DeployMode.EXPLODED : DeployMode.PACKAGED;
		}
		throw new IllegalArgumentException("Deployment publisher not supported: " + publisherType);
	}
	
	/**
	 * A value that does not parse as an integer is silently dropped rather than reported.
	 */
	private void addPort(List<ServerPort> result, String attr, String name,
			String protocol, String... contentTypes) {
		String value = getServerAttribute(attr);
		if (value != null) {
			try {
				int port = Integer.parseInt(value);
				result.add(new ServerPort(attr, name, port, protocol,
						contentTypes, false));
			} catch (NumberFormatException e) {
				// Ignore
			}
		}
	}

	/**
	 * "loose-config" allows only EXPLODED, while "classic" and "remote" allow EXPLODED and
	 * PACKAGED. An unknown or null publisher type throws, which setDeployMode and
	 * calculateDeployMode both rely on to fail fast.
	 */
	public boolean supports(DeployMode mode) {
		String publisherType = getServerAttribute("publisher-type");
		if ("loose-config".equals(publisherType)) {
			if (mode == DeployMode.EXPLODED) {
				return true;
			}
			return false;
		} else if ("classic".equals(publisherType)) {
			if (mode != DeployMode.EXPLODED && mode != DeployMode.PACKAGED) { 
				return false;
			}
			return true;
		} else if ("remote".equals(publisherType)) {
			if (mode != DeployMode.EXPLODED && mode != DeployMode.PACKAGED) { 
				return false;
			}
			return true;
		} else {
			throw new IllegalArgumentException("Deployment publisher not supported: " + publisherType);
		}
	}

	public ConnectionType[] getSupportedConnectionTypes() {
		return isRemote() ? SUPPORTED_CONN_TYPES_REMOTE : SUPPORTED_CONN_TYPES;
	}

	/**
	 * Configuration files are told about every change first. Changes then cascade down the
	 * dependency chain: server-location clears profile-name, profile-name clears profile-dir,
	 * profile-dir clears server-name, and server-name clears every value derived from the selected
	 * server, credentials included.
	 */
	@Override
	protected void serverAttributeChanged(String attribute, String oldValue,
			String newValue) {
		notifyFileConfigs(attribute);
		if (attribute.equals("server-location")) {
			clearAttr("profile-name");
		}
		if (attribute.equals("profile-name")) {
			clearAttr("profile-dir");
		}
		if (attribute.equals("profile-dir")) {
			clearAttr("server-name");
		}
		if (attribute.equals("hostname")) {
			isRemote = null;
		}
		if (attribute.equals("server-name")) {
			clearAttrs("cell-name", "node-name",
					"security-enabled",
					"user-name", "password",
					"port-ipc", "port-soap",
					"port-corba", "log-file-std",
					"log-file-err");
		}
		super.serverAttributeChanged(attribute, oldValue, newValue);
	}

	/**
	 * Only files already created are notified. A null property comes from the server listener and
	 * stands for a general change.
	 */
	private void notifyFileConfigs(String property) {
		if (profileRegistry != null) {
			profileRegistry.serverPropertyChange(property);
		}
		if (securityFile != null) {
			securityFile.serverPropertyChange(property);
		}
		if (serverFile != null) {
			serverFile.serverPropertyChange(property);
		}
		if (serverIndexFile != null) {
			serverIndexFile.serverPropertyChange(property);
		}
		if (serversDetector != null) {
			serversDetector.serverPropertyChange(property);
		}
		if (variableFiles != null) {
			for (VariablesFile f : variableFiles)
				f.serverPropertyChange(property);
		}
	}

	/**
	 * Each name is cleared from both the persisted attributes and the cache, so the next read
	 * falls through to the value getters.
	 */
	private void clearAttrs(String... attrNames) {
		for (String attrName : attrNames) {
			setAttribute(attrName, (String) null);
			cache.remove(attrName);
		}
	}

	private void clearAttr(String attrName) {
		cache.remove(attrName);
		setAttribute(attrName, (String) null);
	}

	/**
	 * Log files exist only for local servers; remote servers return null.
	 */
	@Override
	public File getStdLogFile() {
		return isRemote() ? null : new File(getServerAttribute("log-file-std"));
	}

	@Override
	public File getErrLogFile() {
		return isRemote() ? null : new File(getServerAttribute("log-file-err"));
	}

	/**
	 * Only drops cached file values, so later reads consult the persisted attributes and files
	 * again.
	 */
	public void saveConfiguration(IProgressMonitor monitor) throws CoreException {
		cache.clear();
	}
	
	@Override
	public Map<String, String> getAdminClientConfiguration() {
		Map<String, String> config = new HashMap<String, String>();

		config.put("host", getServer().getHost());

		String connectionType = getServerAttribute("conn-type");
		String port;
		if (connectionType.equals("IPC")) {
			port = getServerAttribute("port-ipc");
		} else if (connectionType.equals("RMI")
				|| connectionType.equals("JSR160RMI")) {
			port = getServerAttribute("port-corba");
		} else if (connectionType.equals("SOAP")) {
			port = getServerAttribute("port-soap");
		} else {
			throw new IllegalArgumentException("Unsupported connection type: "
					+ connectionType);
		}
		config.put("port", port);
		
		config.put("type", connectionType);
		config.put("cell-name",
				getServerAttribute("cell-name"));
		config.put("node-name",
				getServerAttribute("node-name"));
		config.put("server-name",
				getServerAttribute("server-name"));
		config.put("securityEnabled",
				getServerAttribute("security-enabled"));
		if (Boolean.parseBoolean(getServerAttribute("security-enabled"))) {
			config.put("username",
					getServerAttribute("user-name"));
			config.put("password",
					getServerAttribute("password"));
		}
		config.put("profile-dir",
				getServerAttribute("profile-dir"));
		config.put("remote", Boolean.toString(isRemote()));
		config.put("working-dir", getTempServerAssemblyLocation().append("@admin@").toOSString());

		return config;
	}
	
	/**
	 * Returns null when the plugin instance is unavailable. Otherwise the path is the plugin state
	 * location plus the escaped server id.
	 */
	public IPath getTempServerAssemblyLocation() {
		return WebSpherePlugin.getDefault_2() != null ? WebSpherePlugin.getDefault_2().getStateLocation().append(ServerUtils.escapeServerId(getServer().getId())) : null;
	}

	/**
	 * A local server reads the debug port from the server configuration file and falls back to
	 * 7777 on a read or parse failure. A remote server uses "port-jvm-debug", persisted or
	 * detected, and falls back to 7777 only when that is null.
	 */
	@Override
	public int getDebugPort() {
		if (!isRemote()) {
			ServerFile file = getServerConfigFile();
			try {
				return Integer.parseInt(file.getDebugPort());
			} catch (PrivavikCoreException e) {
				return 7777;
			} catch (NumberFormatException e1) {
				return 7777;
			}
		} else {
			String port = getServerAttribute("port-jvm-debug");
			if (port != null) {
				return Integer.parseInt(port);
			}
			return 7777;
		}
	}

	@Override
	public ConnectionType getConnectionType() {
		// The "conn-type" value must equal a ConnectionType constant name, otherwise valueOf
		// throws.
		return ConnectionType.valueOf(getServerAttribute("conn-type"));
	}

	public boolean isRemote() {
		if (isRemote == null) {
			String host = getServer().getHost();
			isRemote = ! ("localhost".equals(host) || "127.0.0.1".equals(host));
		}
		return isRemote;
	}

	/**
	 * The working copy is compared with its original server to warn about renames. Local servers
	 * get profile and server-name checks, while remote ones get a SOAP port check. Both then get
	 * the security checks.
	 */
	@Override
	public IStatus[] validate() {
		List<IStatus> result = new ArrayList<IStatus>();
		for (IStatus st : super.validate()) {
			result.add(st);
		}
		
		IServer originalServer = getServer();
		if (originalServer != null && originalServer.isWorkingCopy()) {
			originalServer = ((IServerWorkingCopy)originalServer).getOriginal();
		}
		IWebSphereServer original = originalServer != null ? (IWebSphereServer)originalServer.loadAdapter(IWebSphereServer.class, null) : null;
		
		if (!isRemote()) {
			// Set when the profile name is missing, unknown or changed, so that the later
			// server-name rename warning is not added on top.
			boolean profileNameChanged = false;
			try {
				String profileName = getServerAttribute("profile-name");
				List<ProfileRegistryFile.ProfileEntry> profiles = getProfileRegistryFile().getProfiles();
				if (profiles.size() == 0) {
					result.add(ServerCorePlugin.createErrorStatus("profile-name".hashCode(), 
							"Selected WebSphere installation does not contain any profiles."));
				} else if (profileName == null || profileName.isEmpty()) {
					profileNameChanged = true;
					result.add(ServerCorePlugin.createErrorStatus("profile-name".hashCode(), "Profile name must be specified"));					
				} else {
					boolean found = false;
					for (ProfileRegistryFile.ProfileEntry entry : profiles) {
						if (entry.getName().equals(profileName)) {
							found = true;
							break;
						}
					}
					if (!found) {
						profileNameChanged = true;
						result.add(ServerCorePlugin.createErrorStatus("profile-name".hashCode(), "Profile {0} does not exist for WebSphere Application Server located in {1}", profileName, getServerAttribute("server-location")));
					} else if (originalServer != null && !profileName.equals(original.getServerAttribute("profile-name"))) {
						profileNameChanged = true;
						result.add(ServerCorePlugin.createStatus(IStatus.WARNING, "profile-name".hashCode(), "Make sure that all deployments are removed from the server before changing profile name."));
					} else {
						// The duplicate profile-directory warning is issued only when the profile
						// name is valid and unchanged.
						IServer server = ServerUtils.getDuplicateConfiguredServer(getServerWorkingCopy(), "profile-dir", getServerAttribute("profile-dir"));
						if (server != null) {							
							result.add(ServerCorePlugin.createWarningStatus("profile-dir".hashCode(), "\"{0}\" is already configured with the selected server profile location. You are advised to use only single connector per WebSphere profile.", server.getName()));
						}
					}				
				}
			} catch (PrivavikCoreException e) {
				e.log();
				result.add(ServerCorePlugin.createErrorStatus("profile-name".hashCode(), e.getLocalizedMessage()));
			}
			String serverName = getServerAttribute("server-name");
			if (serverName != null && !serverName.isEmpty()) {
				boolean found = false;
				for (ServersDetector.Server server : getServersDetector().getServers()) {
					if (server.getServerName().equals(serverName)) {
						found = true;
						break;
					}
				}				
				if (!found) {
					result.add(ServerCorePlugin.createErrorStatus("server-name".hashCode(), "Server {0} does not exist.", serverName));
				} else if (getSecurityFile().getFile() == null || getServerIndexFile().getFile() == null) {
					result.add(ServerCorePlugin.createStatus(IStatus.ERROR, "server-name".hashCode(), "Server configruation files are missing."));
				} else if (originalServer != null && !profileNameChanged && !serverName.equals(original.getServerAttribute("server-name"))) {
					result.add(ServerCorePlugin.createStatus(IStatus.WARNING, "server-name".hashCode(), "Make sure that all deployments are removed from the server before changing server name."));
				}
			} else {
				result.add(ServerCorePlugin.createErrorStatus("server-name".hashCode(), "Server name must be specified"));					
			}
		} else {
			String soapPort = getServerAttribute("port-soap");
			if (soapPort == null || soapPort.isEmpty()) {
				result.add(ServerCorePlugin.createErrorStatus("port-soap".hashCode(), "Server''s SOAP port must be specified"));
			} else {
				try {
					int val = Integer.parseInt(soapPort);
					// Non-positive values reuse the parse-failure path, so "0", "-5" and "abc" all
					// give the same error.
					if (val <= 0) {
						throw new NumberFormatException();
					}
				} catch (Exception e) {
					result.add(ServerCorePlugin.createErrorStatus("port-soap".hashCode(), "SOAP port must be a positive integer."));
				}
			}
		}
		// The flag the user set is compared with the security file. A mismatch in either direction
		// gives a warning, and a failed read of the file skips the comparison.
		boolean isSecEnabledByUser = Boolean.parseBoolean(getServerAttribute("security-enabled"));
		if (!isRemote()) {
			try {
				boolean isSecEnabled = getSecurityFile().isSecurityEnabled();
				if (isSecEnabled ^ isSecEnabledByUser) {
					if (isSecEnabled) {
						result.add(ServerCorePlugin.createStatus(IStatus.WARNING, "security-enabled".hashCode(), 
								"Administrative security is enabled on the server. There might be issues with connecting to the server if valid credential are not provided"));
					} else {
						result.add(ServerCorePlugin.createStatus(IStatus.WARNING, "security-enabled".hashCode(), "Administrative security is not enabled on the server."));
					}
				}
			} catch (PrivavikCoreException e) {
				// Ignore
			}
		}
		// Credentials are required whenever the user enables security, for both local and remote
		// servers.
		if (isSecEnabledByUser) {
			String userName = getServerAttribute("user-name");
			if (userName == null || userName.isEmpty()) {
				result.add(ServerCorePlugin.createErrorStatus("user-name".hashCode(), "User name must be specified"));
			}
			String password = getServerAttribute("password");
			if (password == null || password.isEmpty()) {
				result.add(ServerCorePlugin.createErrorStatus("password".hashCode(), "Password must be specified"));
			}
		}
		return result.toArray(new IStatus[result.size()]);
	}
}
