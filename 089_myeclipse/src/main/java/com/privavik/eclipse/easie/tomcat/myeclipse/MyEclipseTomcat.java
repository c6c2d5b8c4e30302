/*
 * Represents the built-in Tomcat as a single server object that is created on first use and
 * registered with EASIECore. start makes sure the built-in Tomcat files are prepared before the
 * inherited start runs. getURL builds an http address from the local host name, the
 * embedded.server.port preference and a web project's context root. It returns that address only
 * if a TCP connection to the port succeeds within 20 seconds. The deployment answers are fixed:
 * exploded by default, not loose-config, and the server stops for deployment.
 */
package com.privavik.eclipse.easie.tomcat.myeclipse;

import com.privavik.eclipse.ast.deploy.core.DeploymentCore;
import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IDebugServer;
import com.privavik.eclipse.easie.tomcat.Tomcat;
import com.privavik.eclipse.j2eedt.core.IJ2EEProject;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.j2eedt.core.WebProject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.channels.SocketChannel;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.widgets.Display;

public class MyEclipseTomcat extends Tomcat implements IDebugServer {
	
	/**
	 * Id and name are read from the plug-in's resource strings once, when the class loads.
	 */
	private static String DEFAULT_INST_ID = MyEclipseTomcatLauncherPlugin.getInstance().getResourceString("Tomcat6_server_defaultinstanceid"); //$NON-NLS-1$
	private static String DEFAULT_INST_NAME = MyEclipseTomcatLauncherPlugin.getInstance().getResourceString("Tomcat6_server_defaultinstancename"); //$NON-NLS-1$

	static private MyEclipseTomcat defaultInstance;
	
	
	@Override
	public void start(boolean debug) throws PrivavikCoreException {
		// ensure the correct version of tomcat files is installed
		MyEclipseTomcatLauncherPlugin.getInstance().prepareBuiltInTomcat();
		super.start(debug);
	}
	
	/**
	 * @return a Tomcat instance representing the built-in Tomcat in MyEclipse.
	 */
	static public MyEclipseTomcat getDefault() {
		// The first call creates and registers the instance; later calls return that same
		// registered object.
		if (defaultInstance==null) {
			// runtime initialization
			defaultInstance = new MyEclipseTomcat();
			// register with the server registry
			EASIECore.getDefault().registerServer(defaultInstance);
		}
		return defaultInstance;
	}
	
	public String getId() {
		return DEFAULT_INST_ID;
	}
	
	public String getName() {
		return DEFAULT_INST_NAME;
	}


	public PrivavikPlugin getLauncherPlugin() {
		return MyEclipseTomcatLauncherPlugin.getInstance();
	}



	/** Returns the plug-in id root where the Tomcat 6 preference pages resides */
	public String getPreferenceRoot() {
		return "com.privavik.eclipse.easie.tomcat.myeclipse" + //$NON-NLS-1$
				".integratedsandbox.preferencepage"; //$NON-NLS-1$
	}



	/**
	 * Returns null for a null resource, a project that is not a WebProject, a connect timeout, or
	 * an I/O error.
	 */
	public String getURL(IResource resource) {
		if (resource != null) {
			IJ2EEProject project = J2EECore.getDefault().getJ2EEProject(resource.getProject().getName());
			if (project instanceof WebProject) {
				SocketChannel sChannel = null;
				try {
					int port = getPortNumber();
					String url = "http://" + InetAddress.getLocalHost().getCanonicalHostName() + ":" + port + ((IWebProject) project).getContextRoot(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					sChannel = SocketChannel.open();
					sChannel.configureBlocking(false);
					sChannel.connect(new InetSocketAddress(InetAddress.getLocalHost(), port));
					long start = System.currentTimeMillis();
					Display display = Display.getDefault();
					// Polls for up to 20000 ms. While UI events are pending they are dispatched
					// and the connection is not checked. An IOException from finishConnect, such
					// as a refused connection while the server starts, replaces the channel with a
					// fresh non-blocking connect and keeps trying.
					while (System.currentTimeMillis() - start < 20000) {
						if (display.readAndDispatch()) {
							continue;
						}
						try {
							if (sChannel.finishConnect()){
								break;
							}
						}
						catch (UnknownHostException ex) {
							DeploymentCore.getDefault().log(ex);
							continue;
						}
						catch(IOException ex) {
							sChannel = SocketChannel.open();
							sChannel.configureBlocking(false);
							sChannel.connect(new InetSocketAddress(InetAddress.getLocalHost(), port));
							continue;
						}
					}
					// The URL is returned only after a connection was actually made, and that
					// probe connection is closed first.
					if (sChannel.isConnected()) {
						sChannel.close();
						return url;
					}
					else {
						return null;
					}
				}
				catch(UnknownHostException ex) {
					DeploymentCore.getDefault().log(ex);
				}
				catch(IOException ex) {
					DeploymentCore.getDefault().log(ex);
				}
				finally {
					if (sChannel != null) {
						try {
							sChannel.close();
						}
						catch(IOException ex) {
							DeploymentCore.getDefault().log(ex);
						}
					}
				}
			}
		}
		return null;
	}

	private int getPortNumber() {
		// Reads the port from the server preferences under embedded.server.port.
		return getServerPreferences().getInt("embedded.server.port"); //$NON-NLS-1$
	}
	
	public boolean isLooseConfigDeploymentModel() {
		return false;
	}
	public boolean isExplodedDefaultDeploymentMode() {
		return true;
	}
	public boolean shouldStopForDeployment() {
		return true;
	}
}
