package com.privavik.eclipse.blue.websphere.configuration;

import com.privavik.eclipse.blue.websphere.IWebSphereServer;
import com.privavik.eclipse.blue.websphere.WebSpherePlugin;
import com.privavik.eclipse.core.PrivavikCoreException;

import java.io.File;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The node's server index, config/cells/<cell>/nodes/<node>/serverindex.xml under the profile:
 * the end points (ports) of each server of the node.
 */
public class ServerIndexFile extends WASConfigFile {

	public static final String NAME = "serverindex.xml"; //$NON-NLS-1$

	/** The end point that gives each port attribute of a server. */
	private static final Map<String, String> END_POINTS = new HashMap<String, String>();
	static {
		END_POINTS.put("port-http", "WC_defaulthost"); //$NON-NLS-1$ //$NON-NLS-2$
		END_POINTS.put("port-https", "WC_defaulthost_secure"); //$NON-NLS-1$ //$NON-NLS-2$
		END_POINTS.put("port-admin-http", "WC_adminhost"); //$NON-NLS-1$ //$NON-NLS-2$
		END_POINTS.put("port-admin-https", "WC_adminhost_secure"); //$NON-NLS-1$ //$NON-NLS-2$
		END_POINTS.put("port-ipc", "IPC_CONNECTOR_ADDRESS"); //$NON-NLS-1$ //$NON-NLS-2$
		END_POINTS.put("port-corba", "BOOTSTRAP_ADDRESS"); //$NON-NLS-1$ //$NON-NLS-2$
		END_POINTS.put("port-soap", "SOAP_CONNECTOR_ADDRESS"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public ServerIndexFile(IWebSphereServer server) throws PrivavikCoreException {
		super(server, "profile-dir", "cell-name", "node-name"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		updateFileLocation();
	}

	@Override
	protected void updateFileLocation() {
		try {
			String profileDir = server.getServerAttribute("profile-dir"); //$NON-NLS-1$
			String cellName = server.getServerAttribute("cell-name"); //$NON-NLS-1$
			String nodeName = server.getServerAttribute("node-name"); //$NON-NLS-1$
			File file = profileDir == null || cellName == null || nodeName == null ? null
					: new File(profileDir, "config/cells/" + cellName + "/nodes/" + nodeName + "/" + NAME); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			setConfigFile(file != null && file.exists() ? file : null);
		} catch (PrivavikCoreException e) {
			e.log();
		}
	}

	/** The entry of the named server; an error when the index has none. */
	public ServerConfig getConfigForServer(String serverName) throws PrivavikCoreException {
		Node entry = getNode(MessageFormat.format("/*/serverEntries[@serverName=\"{0}\"]", serverName)); //$NON-NLS-1$
		if (entry == null) {
			throw new PrivavikCoreException("Server {0} is not listed in {1}", WebSpherePlugin.getDefault(), serverName, NAME); //$NON-NLS-1$
		}
		return new ServerConfig((Element) entry);
	}

	/** A server's entry in the index. */
	public static class ServerConfig {

		private final Element entry;

		ServerConfig(Element entry) {
			this.entry = entry;
		}

		/** The port of a port attribute (port-http, port-soap, ...), or null when the server has none. */
		public String getPort(String attribute) {
			String endPointName = END_POINTS.get(attribute);
			NodeList endPoints = entry.getElementsByTagName("specialEndpoints"); //$NON-NLS-1$
			for (int i = 0; endPointName != null && i < endPoints.getLength(); i++) {
				Element endPoint = (Element) endPoints.item(i);
				if (endPointName.equals(endPoint.getAttribute("endPointName"))) { //$NON-NLS-1$
					NodeList address = endPoint.getElementsByTagName("endPoint"); //$NON-NLS-1$
					if (address.getLength() > 0) {
						String port = ((Element) address.item(0)).getAttribute("port"); //$NON-NLS-1$
						return port.isEmpty() ? null : port;
					}
				}
			}
			return null;
		}
	}
}
