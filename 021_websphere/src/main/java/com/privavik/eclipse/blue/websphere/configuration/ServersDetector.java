/*
 * Lists the servers of a profile by scanning config/cells/<cell>/nodes/<node>/servers and keeping
 * only those directories that hold the marker files expected at each level. The scan is lazy: the
 * first call to getDefaultServerName or getServers runs it and caches the result.
 * serverPropertyChange with null or "profile-dir" clears the flag, so the next query rescans.
 */
package com.privavik.eclipse.blue.websphere.configuration;

import com.privavik.eclipse.blue.websphere.IWebSphereServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class ServersDetector {

	/**
	 * A directory counts as a cell only if it contains both cell.xml and an entry named nodes; the
	 * node and server arrays below work the same way.
	 */
	private static final String[] CELL_FILES = new String[] { "cell.xml",
			"nodes" };
	private static final String[] NODE_FILES = new String[] { "node.xml",
			"servers" };
	private static final String[] SERVER_FILES = new String[] { "server.xml" };
	
	private IWebSphereServer server;
	private boolean initialized;
	private List<Server> servers;

	public ServersDetector(IWebSphereServer server) {
		this.server = server;
	}

	public void serverPropertyChange(String property) {
		if (property == null || property.equals("profile-dir")) {
			initialized = false;
		}
	}

	private void initializeIfNeeded() {
		if (!initialized) {
			servers = new ArrayList<Server>();
			// The flag is set before the profile check, so a missing or empty profile dir caches
			// an empty list until the property changes again.
			initialized = true;
			
			String profileDir = server.getServerAttribute("profile-dir");
			if (profileDir == null || profileDir.isEmpty()) {
				return;
			}
			
			IPath cellsDir = new Path(profileDir).append("config/cells");
			List<String> cells = detectDirs(cellsDir.toFile(), CELL_FILES);
			for (String cellName : cells) {
				IPath nodesDir = cellsDir.append(cellName).append("nodes");
				List<String> nodes = detectDirs(nodesDir.toFile(), NODE_FILES);
				for (String nodeName : nodes) {
					IPath serversDir = nodesDir.append(nodeName).append(
							"servers");
					// This local list and the loop variable below shadow the fields; the adds
					// therefore go through this.servers explicitly.
					List<String> servers = detectDirs(serversDir.toFile(),
							SERVER_FILES);
					for (String server : servers) {
						this.servers.add(new Server(server, nodeName, cellName));
					}
				}
			}
		}
	}

	private List<String> detectDirs(File location, String[] fileNames) {
		List<String> result = new ArrayList<String>();
		// listFiles returns null when the location is missing or is not a directory, which yields
		// an empty list.
		File[] dirs = location.listFiles();
		if (dirs != null) {
			for (File dir : dirs) {
				if (dir.isDirectory()) {
					boolean allOk = true;
					for (String fileName : fileNames) {
						if (!new File(dir, fileName).exists()) {
							allOk = false;
							break;
						}
					}
					if (allOk) {
						result.add(dir.getName());
					}
				}
			}
		}
		return result;
	}

	public String getDefaultServerName() {
		initializeIfNeeded();
		// The default is the first server found, so it depends on the order of the listFiles
		// results.
		return servers.isEmpty() ? null : servers.get(0).getServerName();
	}

	public List<Server> getServers() {
		initializeIfNeeded();
		// Returns the cached list itself; a rescan replaces it with a new list rather than
		// clearing it.
		return servers;
	}

	public class Server {

		private String serverName;
		private String nodeName;
		private String cellName;

		public Server(String serverName, String nodeName, String cellName) {
			super();
			this.serverName = serverName;
			this.nodeName = nodeName;
			this.cellName = cellName;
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

	}
}
