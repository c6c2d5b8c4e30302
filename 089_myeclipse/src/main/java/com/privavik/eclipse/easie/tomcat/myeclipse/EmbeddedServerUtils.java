/*
 * Resets the embedded Tomcat and edits its configuration files. On reset, resertDefaultServer
 * picks the enabled MyEclipseTomcat servers whose exploded deployment location lies under the
 * plug-in base path. It then runs ResetServerRunnable in a progress dialog on a forked thread.
 * That runnable shuts each server down, undeploys its applications, then deletes the whole
 * configuration area and resets the plug-in settings. Separately, setPort rewrites the plain
 * HTTP/1.1 connector port of the Catalina service in a server XML file, and includeMetro adds a
 * bundle's lib jar pattern to the shared.loader entry of a properties file.
 */
package com.privavik.eclipse.easie.tomcat.myeclipse;

import com.privavik.eclipse.ast.deploy.core.Deployment;
import com.privavik.eclipse.ast.deploy.core.DeploymentManager;
import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.core.util.UIUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Utility class to manage embedded tomcat server
 * 
 */
public class EmbeddedServerUtils {

	/**
	 * Constructor for EmbeddedServerUtils.
	 */
	private EmbeddedServerUtils() {
		super();

	}

	/**
	 * The server list is gathered on the calling thread before the dialog runs. run(true, false,
	 * ...) forks a thread that cannot be canceled, so any dialog opened during the reset must be
	 * sent back to the UI thread. Exceptions thrown by the runnable reach here wrapped in
	 * InvocationTargetException and are only logged.
	 */
	public static void resertDefaultServer(Shell shell) {
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
		dialog.setCancelable(false);
		dialog.setOpenOnRun(true);
		MyEclipseTomcat [] tomcats = getActiveTomcats();
		try {
			dialog.run(true, false, new ResetServerRunnable(tomcats));
		} catch (InvocationTargetException e) {
			MyEclipseTomcatLauncherPlugin.getInstance().log(e);
		} catch (InterruptedException e) {
			MyEclipseTomcatLauncherPlugin.getInstance().log(e);
		}
	}

	/**
	 * Resets the directory where Tomcat configuration files reside.
	 * @param progressMonitor monitor to report progress to
	 * @return <code>true</code> upon successful completion.
	 */
	protected static boolean resetConfigurationArea(IProgressMonitor progressMonitor) {
		File configLoc = new File(MyEclipseTomcatLauncherPlugin.getInstance()
				.getBasePath());
		// walkFiles lists every entry under the base path, each directory after its contents;
		// adding the base directory last means it is reached only once it should be empty.
		Collection<File> toDelete = walkFiles(configLoc);
		toDelete.add(configLoc);
		// One work unit per entry, whether it is deleted or skipped. For example, a base directory
		// holding two files and a subdirectory with one file gives 5 units.
		progressMonitor.beginTask(Messages.EmbeddedServerUtils_title_removing_files,toDelete.size());
		boolean skipAll = false;
		for(Iterator<File> i = toDelete.iterator(); i.hasNext(); ) {
			File f = i.next();
			boolean skip = false;
			// Each failed delete asks the user again until the file goes or is skipped. Retry
			// (index 0) and any unlisted result fall to the default branch and retry the delete.
			// Skip leaves only this file, Skip All stops prompting for every remaining failure,
			// and Cancel returns false at once, before resetSettings runs.
			while (!f.delete() && ! skip && ! skipAll) {
				final String message = Util.format(Messages.EmbeddedServerUtils_warning_locked_file, f.getAbsolutePath());
				// The reset runs in a forked thread, so the dialog is made and opened on the UI thread.
				final int[] choice = new int[1];
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						// The button order fixes the indices the switch below tests: 0 Retry, 1
						// Skip, 2 Skip All, 3 Cancel; the last argument makes Skip the default
						// button.
						MessageDialog messageDialog = new MessageDialog(UIUtil.getActiveShell(), 
								Messages.EmbeddedServerUtils_title_locked_file, 
								null, 
								message, 
								MessageDialog.WARNING, 
								new String[] {
									Messages.EmbeddedServerUtils_button_retry, 
									Messages.EmbeddedServerUtils_button_skip, 
									Messages.EmbeddedServerUtils_button_skip_all, 
									Messages.EmbeddedServerUtils_button_cancel
								}, 
								1
						);
						choice[0] = messageDialog.open();
					}
				});
				switch (choice[0]) {
				case 1:
					skip = true;
					break;
				case 2:
					skipAll = true;
					break;
				case 3:
					return false;
				default:
					break;
				}
					
			}
			progressMonitor.worked(1);
		}
		// Settings are reset only after every entry has been deleted or skipped.
		MyEclipseTomcatLauncherPlugin.getInstance().resetSettings();
		progressMonitor.done();
		return true;
	}

	/**
	 * Recursive post-order listing: each subdirectory's contents are added before the subdirectory
	 * itself, so deleting in list order meets directories after they are emptied. The directory
	 * passed in is not part of the result.
	 */
	private static Collection<File> walkFiles(File dir) {
		Collection<File> allFiles = new LinkedList<File>();
		File[] listFiles = dir.listFiles();
		for (int i = 0; i < listFiles.length; i++) {
			File f = listFiles[i];
			if (f.isDirectory()) {
				allFiles.addAll(walkFiles(f));
			}
			allFiles.add(f);
		}
		return allFiles;
	}

	/**
	 * Undeploy all applications from a server
	 * @param server server to undeploy applications
	 * @param monitor monitor to report progress to
	 * @throws PrivavikCoreException 
	 */
	protected static void undeployApplications(MyEclipseTomcat server, IProgressMonitor monitor) throws PrivavikCoreException {
		// Total work is 100 for the shutdown plus 50 per deployment, so 3 deployments give 250
		// units. A PrivavikCoreException from any undeploy stops the remaining ones and propagates
		// to the caller.
		Deployment[] deployments = DeploymentManager.getDefault().getDeploymentsForServer(server);
		monitor.beginTask(Messages.EmbeddedServerUtils_title_undeploying_applications, 50 * deployments.length + 100);
		if (isRunning(server)) {
			server.shutdown();
			// shutdown is followed by polling until the server leaves the launch map; emptyCycle
			// keeps UI events flowing if this runs on the UI thread.
			while (isRunning(server)) {
				emptyCycle();
			}
		}
		monitor.worked(100);
		for(int i = 0; i < deployments.length; i++) {
			Deployment deployment = deployments[i];
			deployment.undeploy(false, new SubProgressMonitor(monitor,50));
		}
	}

	/**
	 * Processes next event in deamon thread loop
	 */
	private static void emptyCycle() {
		// On a UI thread this dispatches one pending event and sleeps 50 ms only when none was
		// waiting. Off the UI thread, where getCurrent returns null, it just sleeps 50 ms.
		// Interrupts are ignored.
		Display display = Display.getCurrent();
		if (display != null) {
			if (! display.readAndDispatch()) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
				}
			}
		} else {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
			
		}
		
	}

	/**
	 * checks if embedded server is running
	 * @param server server to check
	 * @return <code>true</code> if embedded server is running.
	 */
	private static boolean isRunning(MyEclipseTomcat server) {
		// A server counts as running exactly while it has an entry in the EASIECore launch map.
		return EASIECore.getDefault().getServerLaunchMap().containsKey(server);
	}

	/**
	 * Get all tomcat sever instances defined under MyEclipse and configured to use MyEclipse web location
	 * @return all matching Tomcat server instances
	 */
	private static MyEclipseTomcat [] getActiveTomcats() {
		IAppServer[] enabledServers = EASIECore.getDefault().getEnabledServers();
		Collection<MyEclipseTomcat> servers = new LinkedList<MyEclipseTomcat>();
		for (int i = 0; i < enabledServers.length; i++) {
			IAppServer appServer = enabledServers[i];
			if (appServer instanceof MyEclipseTomcat ) {
				MyEclipseTomcat tomcat = (MyEclipseTomcat ) appServer;
				// Selection is a plain string prefix test of the deployment location against the
				// plug-in base path.
				if (tomcat.getExplodedDeploymentLocation(1).startsWith(MyEclipseTomcatLauncherPlugin.getInstance().getBasePath())) {
					servers.add(tomcat);
				}
			}
		}
		return servers.toArray(new MyEclipseTomcat[servers.size()]);
	}

	/**
	 * Set port of the connector in the config file.
	 */
	public static void setPort(File config, int portNumber) {
		// The file is left untouched when no Catalina service is found. Parse, I/O and transform
		// errors are logged; a transformer factory error is printed to standard error instead.
		try {
			Element catalina = findServerElement(config);
			if (catalina != null) {
				checkPort(config, portNumber, catalina);
			}
		} catch (ParserConfigurationException e) {
			MyEclipseTomcatLauncherPlugin.getInstance().log(e); 
		} catch (SAXException e) {
			MyEclipseTomcatLauncherPlugin.getInstance().log(e); 
		} catch (IOException e) {
			MyEclipseTomcatLauncherPlugin.getInstance().log(e); 
		} catch (TransformerConfigurationException e) {
			MyEclipseTomcatLauncherPlugin.getInstance().log(e);
		} catch (TransformerException e) {
			MyEclipseTomcatLauncherPlugin.getInstance().log(e);
		} catch (TransformerFactoryConfigurationError e) {
			e.printStackTrace();
		}
	}
	
	public static void includeMetro(File catProps) {
		Properties properties = new Properties();
		try {
			FileInputStream inputStream = new FileInputStream(catProps);
			properties.load(inputStream);
			inputStream.close();
			Bundle bundle = Platform.getBundle("com.privavik.eclipse.ws.xfire"); //$NON-NLS-1$
			if (bundle == null) {
				return;
			}
		    URL libLocation = FileLocator.find(bundle, new Path(""), null); //$NON-NLS-1$
		    libLocation = FileLocator.resolve(libLocation);
		    String location = "${catalina.home}/../../" + new Path(libLocation.getPath()).lastSegment() + "/lib/*.jar"; //$NON-NLS-1$ //$NON-NLS-2$
		    
			String property = (String) properties.get("shared.loader"); //$NON-NLS-1$
			String nProperty = null;
			// Missing or empty shared.loader becomes just the pattern, and an existing value gains
			// ",<pattern>". If the pattern is already present, nProperty stays null and the file
			// is not rewritten.
			if (Util.isNullOrEmpty(property))
				nProperty = location;
			else if (!property.contains(location)) {
				nProperty = property + "," + location;
			}
			if (nProperty != null) {
				properties.setProperty("shared.loader", nProperty); //$NON-NLS-1$
				FileOutputStream outputStream = new FileOutputStream(catProps);
				properties.store(outputStream, null);
				outputStream.close();
			}
		} catch (FileNotFoundException e) {
			MyEclipseTomcatLauncherPlugin.getDefault().log("Error configuring shared.loader for Metro support", e); //$NON-NLS-1$
		} catch (IOException e) {
			MyEclipseTomcatLauncherPlugin.getDefault().log("Error configuring shared.loader for Metro support", e); //$NON-NLS-1$
		}
	}

	/**
	 * Parses with external entities and external DTD loading turned off. Only direct children of
	 * the root element are scanned, and the first Service element named Catalina is returned, or
	 * null if there is none.
	 */
	private static Element findServerElement(File config)
			throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities or DTDs
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
		factory.setExpandEntityReferences(false);
		DocumentBuilder documentBuilder = factory.newDocumentBuilder();
		Document document = documentBuilder.parse(config );
		NodeList childNodes = document.getDocumentElement().getChildNodes();
		Element catalina = null;
		for (int i=0; i<childNodes.getLength(); i++) {
			Node item = childNodes.item(i);
			if (item.getNodeType() == Node.ELEMENT_NODE) {
				if (item.getNodeName().equals("Service")) { //$NON-NLS-1$
					Element element = (Element) item;
					if ("Catalina".equals(element.getAttribute("name"))) { //$NON-NLS-1$ //$NON-NLS-2$
						catalina = element;
						break;
					}
				}
			}
		}
		return catalina;
	}

	/**
	 * Only direct Connector children of the Catalina service count, with protocol HTTP/1.1 and
	 * SSLEnabled not "true". A missing or unparseable port is taken as -1, so it is rewritten
	 * unless portNumber is also -1. Each changed connector rewrites the whole document to the
	 * file; for example, port="8080" with portNumber 8081 becomes port="8081".
	 */
	private static void checkPort(File config, int portNumber, Element catalina)
			throws TransformerException, TransformerConfigurationException,
			TransformerFactoryConfigurationError {
		NodeList childNodes = catalina.getChildNodes();
		for (int i=0; i<childNodes.getLength(); i++) {
			Node item = childNodes.item(i);
			if (item.getNodeType() == Node.ELEMENT_NODE) {
				if (item.getNodeName().equals("Connector")) { //$NON-NLS-1$
					Element element = (Element) item;
					if ("HTTP/1.1".equals(element.getAttribute("protocol"))) { //$NON-NLS-1$ //$NON-NLS-2$
						if (!"true".equals(element.getAttribute("SSLEnabled"))) { //$NON-NLS-1$ //$NON-NLS-2$
							int port = -1;
							try {
								port = Integer.parseInt(element.getAttribute("port")); //$NON-NLS-1$
							}
							catch (RuntimeException e) {
								port = -1;
							}
							if (portNumber != port) {
								element.setAttribute("port", String.valueOf(portNumber)); //$NON-NLS-1$
								Source source = new DOMSource(element.getOwnerDocument());
								Result result = new StreamResult(config);
								Transformer transformer = TransformerFactory.newInstance().newTransformer();
								transformer.transform(source, result);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Holds the server list fixed at construction and performs the reset on the dialog's worker
	 * thread.
	 */
	private final static class ResetServerRunnable implements IRunnableWithProgress {
		private final MyEclipseTomcat [] tomcats;

		private ResetServerRunnable(MyEclipseTomcat [] tomcats) {
			this.tomcats = tomcats;
		}

		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
			try {
				// Work is 20 units per server plus 300 for the configuration reset, so 2 servers
				// give 340.
				monitor.beginTask(Messages.EmbeddedServerUtils_title_resetting_server, tomcats.length * 20 + 300);
				for (int i = 0; i < tomcats.length; i++) {
					MyEclipseTomcat tomcat = tomcats[i];
					SubProgressMonitor subProgressMonitor = new SubProgressMonitor(monitor, 20);
					undeployApplications(tomcat, subProgressMonitor);
				}
				// Reached only if every undeploy succeeded. A PrivavikCoreException skips the
				// configuration reset.
				IProgressMonitor progressMonitor = new SubProgressMonitor(monitor, 300);
				// The boolean result is not used, so a Cancel in the locked-file dialog ends the
				// task the same way as a completed reset.
				resetConfigurationArea(progressMonitor);
			} catch (PrivavikCoreException e) {
			}
			// Runs whether the undeploy loop finished or threw, since the exception is caught
			// above.
			monitor.done();
		}
	}
}
