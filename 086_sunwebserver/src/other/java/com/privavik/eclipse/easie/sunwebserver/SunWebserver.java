package com.privavik.eclipse.easie.sunwebserver;

import com.privavik.eclipse.appserver.TailLogThread;
import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.easie.core.IAppServerManager;
import com.privavik.eclipse.easie.core.IRuntimeLauncher;
import com.privavik.eclipse.easie.core.preference.IServerPreferences;
import com.privavik.eclipse.easie.sun.Sun;
import com.privavik.eclipse.easie.sunwebserver.preference.SunWebserverPreferences;

import java.io.File;
import java.io.IOException;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleListener;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.IOConsoleOutputStream;
import org.eclipse.ui.console.MessageConsole;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Abstract super-class of all Sun Webserver application server stubs, implementing
 * information about how to configure/run the servers. Subclasses provide
 * localized information such as default configuration location and start/stop
 * class information.
 */
public abstract class SunWebserver extends Sun implements IRuntimeLauncher {
	public static final String LOCALHOST = "localhost";
	public static final int DEBUG_PORT_NUMBER = 7896;
	
	private boolean isDebug = false;
	private TailLogThread deployLogThread;

	protected IAppServerManager createAppServerManager() {
		return new SunWebserverManager(this);
	}

	public boolean useSuffixOnExplodedDirs() {
		return false;
	}

	/**
	 * If packaged, we deploy to an auto-deploy sub-folder.
	 */
	public String getRelativePackagedDeploymentLocation() {
		return "auto-deploy";
	}

    /**
     * The last two segments, "myeclipse" and "_default", are what add- and
     * removeDeploymentFromServerConfiguration test for. The same relative path text is written
     * into server.xml, so all three must change together.
     */
    public String getExplodedRootContextDirName() {
        return ".." + File.separator + "web-app" + File.separator + "myeclipse" + File.separator + "_default";
    }
	
	public String getBaseDeploymentLocation() {
		return getServerPreferences().getString(
				SunWebserverConstant.SUN_WS_CONFIG_KEY);
	}

	/**
	 * The flag is written into server.xml before the server starts, so the JVM debug setting
	 * follows the launch mode.
	 */
	protected void beforeStart(boolean theIsDebug) {
		setDebug(theIsDebug);
		changeDebugOption(theIsDebug);
	}

	/**
	 * Clearing the field lets the next afterDeployment start a fresh tail thread.
	 */
	protected void beforeShutdown() {
		if (deployLogThread != null) {
			deployLogThread.setShouldContinue(false);
			deployLogThread = null;
		}
	}

	public PrivavikPlugin getLauncherPlugin() {
		return SunWebserverLauncherPlugin.getInstance();
	}

	/**
	 * @return the name of the admin-service
	 */
	protected abstract String getAdminServiceName();

	/**
	 * @return the location of the base config directory using the current
	 *         preference setting.
	 */
	protected IPath getConfigurationLocation() {
		return new Path(getServerPreferences()
				.getString(SunWebserverConstant.SUN_WS_CONFIG_KEY));
	}

	/**
	 * @return the server configuration file
	 */
	protected IPath getServerConfigurationFile() {
		return getConfigurationLocation().append("config").append(
				"server.xml");
	}

	/**
	 * @return flag to determine if we're running an admin-server configuration
	 */
	public boolean isAdminConfiguration() {
		// An admin configuration is recognised only by the config directory's last segment being
		// "admin-server". Any other name counts as a normal instance.
		return getConfigurationLocation().lastSegment().equals("admin-server");
	}

	/**
	 * @return the server's error log file
	 */
	protected File getLogFile() {
		return getConfigurationLocation().append("logs").append("errors")
				.toFile();
	}

	/**
	 * Execute the reconfig from the bin folder
	 * 
	 * @throws IOException
	 */
	protected void reconfigureServer() throws IOException {
		// Runtime.exec returns once the process is started, so callers do not wait for reconfig to
		// finish, and its output is not read.
		Runtime.getRuntime().exec(new String[] {
				getConfigurationLocation().append("bin").append(
						(PlatformUtil.isWindowsPlatform() ? "reconfig.bat"
								: "reconfig")).toString() });
	}
	
	public void beforeUndeployment(IPath theDeploymentPath, boolean theIsExplodedFlag, int theProjectType) throws PrivavikCoreException {
		removeDeploymentFromServerConfiguration(theDeploymentPath);
	}	

	@Override
	public void afterDeployment(IPath theDeploymentPath, boolean theIsExplodedFlag, int theProjectType) throws PrivavikCoreException {
		super.afterDeployment(theDeploymentPath, theIsExplodedFlag, theProjectType);
		// The entry is added after the superclass step. For admin configurations that ends the
		// work: no reconfig is run and no log is tailed.
		addDeploymentToServerConfiguration(theDeploymentPath);
		
		// nothing more to do if we're deploying to the admin server
		if (isAdminConfiguration()) {
			return;
		}

		try {
			reconfigureServer();
			
			if (isRunning()) {
				MessageConsole messageConsole = getConsole();
				File logFile = getLogFile();
				
				if (messageConsole != null) {
					// At most one deploy tail thread runs until beforeShutdown clears it, so
					// repeated deployments do not stack threads.
					if (deployLogThread == null) {
						deployLogThread = new TailLogThread(logFile, messageConsole.newOutputStream(), null);
						// No process is passed above (null), so the thread is told not to be
						// process-based.
						deployLogThread.setProcessBased(false);
						deployLogThread.start();
					}
				}
			}
		} catch (IOException e) {
			// A reconfig failure is only logged. The server.xml change made above stays in place.
			getLauncherPlugin().log(e);
		}
	}
	
	/**
	 * Find and activate the current configuration's console view
	 */
	private MessageConsole getConsole() {
		MessageConsole messageConsole = null;
		IConsoleManager consoleManager = ConsolePlugin.getDefault()
				.getConsoleManager();
		
		// Consoles are matched by name prefix. If several match, the last one in the manager's
		// list is used.
		for (IConsole console : consoleManager.getConsoles()) {
			if (console instanceof MessageConsole && console.getName().startsWith(getId())) {
				messageConsole = (MessageConsole) console;
			}
		}

		if (messageConsole == null) {
			// The new console is named exactly getId(), so later prefix lookups find it instead of
			// creating another.
			messageConsole = new MessageConsole(getId(), null);
			consoleManager.addConsoles(new IConsole[] { messageConsole });
		}
		
		messageConsole.activate();
		return messageConsole;
	}

	/**
	 * Provide a listener that when the console is available for this debug ID,
	 * launch a log thread to tail the log file.
	 */
	protected void setupConsole() {
		// add console listener
		ConsolePlugin.getDefault().getConsoleManager().addConsoleListener(
				new IConsoleListener() {
					public void consolesAdded(IConsole[] theConsoles) {
						for (IConsole console : theConsoles) {
							if (console.getName().startsWith(getId())) {
								setupTailLog(console);
								break;
							}
						}
						
						// The listener removes itself after the first batch of added consoles,
						// even when none matched, so it runs at most once.
						ConsolePlugin.getDefault().getConsoleManager()
								.removeConsoleListener(this);
					}

					public void consolesRemoved(IConsole[] theConsoles) {
					}
				});
	}

	/**
	 * Boot-strap the tail log thread. This is a two-step process. First, the
	 * consoles must update in order for us to get the console instance. We turn
	 * the console instance into a debug console to setup a stream monitor. We
	 * then provide the monitor, a display location on file-system and the
	 * associated process to the thread. The log thread will then keep the
	 * console and the tailed log-file in sync.
	 * 
	 * @param theConsole
	 */
	protected void setupTailLog(IConsole theConsole) {
		File logFile = getLogFile();

		// Only debug consoles expose a process and the standard output stream. Any other console
		// gets no tail thread.
		if (theConsole instanceof org.eclipse.debug.ui.console.IConsole
				&& logFile != null) {
			org.eclipse.debug.ui.console.IConsole ioConsole = (org.eclipse.debug.ui.console.IConsole) theConsole;
			IOConsoleOutputStream outputStream = ioConsole
					.getStream("org.eclipse.debug.ui.ID_STANDARD_OUTPUT_STREAM");
			// This thread is not kept in deployLogThread, so beforeShutdown does not touch it. It
			// is given the console's process instead.
			new TailLogThread(logFile, outputStream, ioConsole.getProcess())
					.start();
		}
	}

	/**
	 * @return Returns the isDebug.
	 */
	public boolean isDebug() {
		return isDebug;
	}

	/**
	 * @param isDebug
	 *            The isDebug to set.
	 */
	public void setDebug(boolean isDebug) {
		this.isDebug = isDebug;
	}

	/**
	 * Change the debug flag of <i>server.xml</i>.
	 * 
	 * @param isDebug
	 */
	protected void changeDebugOption(boolean isDebug) {
		try {
			ServerConfig config = new ServerConfig();

			// Only the first //server/jvm/debug element is changed. If there is none, the problem
			// is logged and the file is still rewritten.
			Object debugNode = config.evaluateXPath("//server/jvm/debug",
					XPathConstants.NODE);

			if (debugNode instanceof Node) {
				((Node) debugNode).setTextContent(
						isDebug ? "true" : "false");
			} else {
				getLauncherPlugin().log(
						"Unable to set the debug option in file "
								+ config.getFile().toString());
			}

			config.saveChanges();
		} catch (Exception e) {
			// Any failure, including a missing server.xml, is only logged and does not stop the
			// start.
			getLauncherPlugin().log(e);
		}
	}
	
    protected void removeDeploymentFromServerConfiguration(IPath theDeploymentPath) {
        String[] segments = theDeploymentPath.segments();

    	// Only deployments whose path ends in myeclipse/_default touch server.xml. All others
    	// leave it unchanged.
    	if (segments[segments.length-1].equals("_default") && segments[segments.length-2].equals("myeclipse")) {
    		try {
    			ServerConfig config = new ServerConfig();
    			
    			// Every matching web-app entry is removed, so duplicates from repeated deployments
    			// all go.
    			NodeList nodes = (NodeList) config.evaluateXPath("//server/virtual-server/web-app[path = '../web-app/myeclipse/_default']", XPathConstants.NODESET);
    			
    			for (int i = 0; i < nodes.getLength(); i++) {
    				Node n = nodes.item(i);
    				n.getParentNode().removeChild(n);
    			}

    			config.saveChanges();
    			
    			// Reconfig runs after the save so the server reads the file without the entry.
    			reconfigureServer();
    		} catch (Exception e) {
    			getLauncherPlugin().log(e);
    		}
    	} 
    }
    
    protected void addDeploymentToServerConfiguration(IPath theDeploymentPath) {
        String[] segments = theDeploymentPath.segments();

    	if (segments[segments.length-1].equals("_default") && segments[segments.length-2].equals("myeclipse")) {
    		try {
    			ServerConfig config = new ServerConfig();
    			Document doc = config.getDocument();
    			
    			// build our node
    			Node webApp = doc.createElement("web-app");
    			
    			Node newOne = doc.createElement("uri");
    			newOne.setTextContent("/");
    			webApp.appendChild(newOne);

    			newOne = doc.createElement("path");
    			newOne.setTextContent("../web-app/myeclipse/_default");
    			webApp.appendChild(newOne);

    			newOne = doc.createElement("description");
    			newOne.setTextContent("Deployed with MyEclipse");
    			webApp.appendChild(newOne);
 			
    			// find the insertion point
    			Node server = (Node) config.evaluateXPath("//server/virtual-server", XPathConstants.NODE);
    			NodeList nodes = (NodeList) config.evaluateXPath("//server/virtual-server/web-app", XPathConstants.NODESET);
    			
    			// The new entry goes before any existing web-app, or is appended when the virtual
    			// server has none.
    			if (nodes.getLength() > 0) {
    				server.insertBefore(webApp, nodes.item(0));
    			} else {
    				((Node) config.evaluateXPath("//server/virtual-server", XPathConstants.NODE)).appendChild(webApp);
    			}

                // No reconfig here; afterDeployment runs it after this method returns.
                config.saveChanges();
    		} catch (Exception e) {
    			getLauncherPlugin().log(e);
    		}
    	} 
    }

	public void updateServerStatus() {
		/* no-op */
	}

	/**
	 * Returns the prompt for the first failing setting, checking home before config. Null means
	 * both name existing directories.
	 */
	public String getValidationMessage() {
		IPreferenceStore prefs = getServerPreferences();
		String sunwebserverHome = prefs
				.getString(SunWebserverConstant.SUN_WS_HOME_KEY);
		String sunwebserverConf = prefs
				.getString(SunWebserverConstant.SUN_WS_CONFIG_KEY);

		if (sunwebserverHome == null || sunwebserverHome.length() == 0 || !new File(sunwebserverHome).isDirectory()) {
			return getLauncherPlugin().getResourceString(SunWebserverConstant.SUN_WS_HOME_PROMPT_KEY);
		}

		if (sunwebserverConf == null || sunwebserverConf.length() == 0 || !new File(sunwebserverConf).isDirectory()) {
			return getLauncherPlugin().getResourceString(SunWebserverConstant.SUN_WS_CONFIG_PROMPT_KEY);
		}

		return null;
	}

	protected IServerPreferences createServerPreferences() {
		return new SunWebserverPreferences(this, getLauncherPlugin()
				.getPreferenceStore());
	}
	
	/**
	 * Utility class simplifying the use of XPath to editing the config file.
	 */
	private class ServerConfig {
		private File file;
		private Document doc;
		private XPath xPath = XPathFactory.newInstance().newXPath();

		/**
		 * Throws IOException when server.xml is absent, which callers catch and log.
		 */
		public ServerConfig() throws SAXException, IOException,
				ParserConfigurationException {
			file = getServerConfigurationFile().toFile();

			if (file == null || !file.exists()) {
				throw new IOException("File " + file + " does not exist");
			}

			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities from the config file
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder docBuilder = docBuilderFactory
					.newDocumentBuilder();

			doc = docBuilder.parse(file);
		}

		public File getFile() {
			return file;
		}

		public Document getDocument() {
			return doc;
		}
		
		/**
		 * Overwrites server.xml in place with the default transformer settings.
		 */
		public void saveChanges() throws TransformerException {
			StreamResult streamResult = new StreamResult(file
					.getAbsolutePath());
			Transformer trans = TransformerFactory.newInstance()
					.newTransformer();

			trans.transform(new DOMSource(doc), streamResult);
		}

		public Object evaluateXPath(String expression, QName returnType)
				throws XPathExpressionException 
		{
			return xPath.evaluate(expression, doc, returnType);
		}
	}
}
