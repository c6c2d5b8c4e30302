/*
 * Keeps an in-memory map of Node.js installs keyed by id, filled once when the singleton is
 * created and written to an XML file by savePreferences. Loading runs in order: registry installs
 * from the Tern manager, then the system install, then user entries from the file, which never
 * replace ids already present. The default id comes from the file and falls back to the system
 * install when absent or unknown. Only installs that are not read-only are saved, with the default
 * id if it still names a known install.
 */
package com.privavik.eclipse.modernweb.common.core.nodejs.internal;

import com.privavik.eclipse.code.common.core.node.TernNodejsInstall;
import com.privavik.eclipse.code.common.core.node.TernNodejsInstallManager;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.XMLMemento;
import com.privavik.eclipse.modernweb.common.core.ModernWebCorePlugin;
import com.privavik.eclipse.modernweb.common.core.nodejs.INodejsInstall;
import com.privavik.eclipse.modernweb.common.core.nodejs.INodejsInstallManager;
import com.privavik.eclipse.modernweb.common.core.nodejs.NodejsInstallManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.DOMException;

public class NodejsInstallManagerImpl implements INodejsInstallManager {
	/**
	 * The path is resolved against this plugin's state location; its leading parent step leaves
	 * that folder for a neighbouring plugin's state folder.
	 */
	private static final String NODEJS_INSTALL_PREF_FILENAME = "../com.privavik.eclipse.javascript.debug.wip.core/nodejs-installs.xml";
	/**
	 * This is a HashMap, so getNodejsInstalls returns installs in no fixed order; only getInstance
	 * is synchronized, not access to the map.
	 */
	private Map<String, INodejsInstall> nodeJSInstalls = new HashMap<String, INodejsInstall>();
	private String defaultNodeJSId = null;

	private static NodejsInstallManagerImpl instance;

	/**
	 * Synchronized lazy creation loads the map once, even when several threads ask for the
	 * instance first.
	 */
	public synchronized static INodejsInstallManager getInstance() {
		if (instance == null) {
			instance = new NodejsInstallManagerImpl();
		}
		return instance;
	}

	private NodejsInstallManagerImpl() {
		initNodeJSInstalls();
	}

	private void initNodeJSInstalls() {
		loadNodeJSInstallsFromRegistry();
		NodejsInstall systemNodejs = new NodejsInstall("system-node-js",
				"System default Node.js",
				NodejsInstallManager.NODEJS_EXECUTABLE, true);
		// The system install is put after the registry installs, so it replaces a registry entry
		// with the same id; the file is loaded afterwards and cannot replace it.
		nodeJSInstalls.put("system-node-js", systemNodejs);

		loadNodeJSInstallPreferences(NODEJS_INSTALL_PREF_FILENAME);
		if (defaultNodeJSId == null
				|| !nodeJSInstalls.containsKey(defaultNodeJSId)) {
			defaultNodeJSId = "system-node-js";
		}
	}

	private void loadNodeJSInstallsFromRegistry() {
		for (TernNodejsInstall install : TernNodejsInstallManager.getManager()
				.getNodejsInstalls()) {
			// The native install is skipped; every other registry install is stored as read-only.
			if (install.isNative())
				continue;
				INodejsInstall nodeJSInstall = new NodejsInstall(install.getId(),
						install.getName(), install.getPath().toString(), true);
				nodeJSInstalls.put(nodeJSInstall.getId(), nodeJSInstall);
		}
	}

	private void loadNodeJSInstallPreferences(String nodejsInstallPrefFilename) {
		String filename = ModernWebCorePlugin.getDefault().getStateLocation()
				.append(nodejsInstallPrefFilename).toOSString();
		File prefFile = new File(filename);
		if (!prefFile.exists()) {
			return;
		}

		try (BufferedReader reader = new BufferedReader(new FileReader(prefFile))) {
			XMLMemento root = XMLMemento.createReadRoot(reader);
			for (IMemento iMemento : root.getChildren("NodeJSInstall")) {
				String id = iMemento.getString("Id");
				String name = iMemento.getString("Name");
				String installPath = iMemento.getString("InstallPath");
				// A file entry whose id is already in the map is ignored, so a saved entry cannot
				// shadow a registry or system install.
				if(!nodeJSInstalls.containsKey(id)) {
					nodeJSInstalls.put(id , new NodejsInstall(id,
							name, installPath, false));
				}
			}
			String defaultId = root.getString("DefaultId");
			// A missing DefaultId leaves the default unchanged. Any exception, such as malformed
			// XML, is logged, and entries read before it stay in the map.
			if (defaultId != null) {
				defaultNodeJSId = defaultId;
			}
		} catch (Exception ex) {
			ModernWebCorePlugin
					.getDefault()
					.log("Error while trying to retreive Node.js installs from preference file",
							ex);
		}
	}
	
	@Override
	public INodejsInstall[] getNodejsInstalls() {
		return nodeJSInstalls.values().toArray(
				new INodejsInstall[nodeJSInstalls.size()]);
	}

	@Override
	public INodejsInstall findNodejsInstall(String id) {
		return nodeJSInstalls.get(id);
	}

	@Override
	public void removeNodeJSInstall(String id) {
		nodeJSInstalls.remove(id);
	}

	public INodejsInstall findNodejsInstallWithName(String name) {
		for (INodejsInstall nodejsInstall : nodeJSInstalls.values()) {
			// The name is compared after trimming, so " Node 8 " matches an install named "Node
			// 8"; stored names are not trimmed.
			if (nodejsInstall.getName().equals(name.trim())) {
				return nodejsInstall;
			}
		}
		return null;
	}

	@Override
	public String getDefaultNodeJSInstallId() {
		return defaultNodeJSId;
	}

	@Override
	public INodejsInstall getDefaultNodeJSInstall() {
		return findNodejsInstall(defaultNodeJSId);
	}

	@Override
	public void setDefaultNodeJSInstallId(String defaultNodeJSId) {
		this.defaultNodeJSId = defaultNodeJSId;
	}

	@Override
	public void addNodeJSInstall(INodejsInstall selectedElement) {
		nodeJSInstalls.put(selectedElement.getId(), selectedElement);
	}

	@Override
	public boolean isJSDTBased() {
		return false;
	}

	@Override
	public void savePreferences() {
		XMLMemento memento = generateMementoFromCache();
		if (memento != null) {
			saveMemento(memento);
		}
	}
	
	private XMLMemento generateMementoFromCache() {
		if(nodeJSInstalls.size() < 0) {
			return null;
		}
		XMLMemento memento = XMLMemento.createWriteRoot("root");
		for (INodejsInstall install : nodeJSInstalls.values()) {
			// Read-only installs come from the registry or the system entry and are rebuilt on
			// every start, so they are not written.
			if (install.isReadOnly()) {
				continue;
			}
			try {
				IMemento child = memento.createChild("NodeJSInstall");
				child.putString("Id", install.getId());
				child.putString("Name", install.getName());
				child.putString("InstallPath", install.getPath());
			} catch (DOMException ex) {
				memento = null;
				ModernWebCorePlugin.getDefault().log(
						"Error while writing to Node.js preferences", ex);
				return null;
			}
		}
		// A default that points at a removed install is left out, so the next load falls back to
		// the system install.
		if (nodeJSInstalls.containsKey(defaultNodeJSId)) {
			memento.putString("DefaultId", defaultNodeJSId);
		}
		return memento;
	}

	private IStatus saveMemento(XMLMemento memento) {
		String filename = ModernWebCorePlugin.getDefault().getStateLocation()
				.append(NODEJS_INSTALL_PREF_FILENAME).toOSString();
		File prefFile = new File(filename);

		OutputStreamWriter writer = null;
		try {
			// The parent folder is created when missing, because the path lies outside this
			// plugin's own state folder.
			if (!prefFile.getParentFile().exists()) {
				prefFile.getParentFile().mkdirs();
			}
			FileOutputStream stream = new FileOutputStream(prefFile, false);
			writer = new OutputStreamWriter(stream, "utf-8"); //$NON-NLS-1$
			memento.save(writer);
			return Status.OK_STATUS;
		} catch (IOException ex) {
			// On a write failure the partial file is deleted, so the next load finds no file
			// instead of broken XML.
			prefFile.delete();
			String message = "Unable to store Node.js install preferences";
			ModernWebCorePlugin.getDefault().log(message, ex);
			return new Status(IStatus.ERROR, "com.privavik.eclipse.modernweb.common.core",
					message, ex);
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException ex) {
				String message = "Unable to store Node.js install preferences";
				ModernWebCorePlugin.getDefault().log(message, ex);
				return new Status(IStatus.ERROR, "com.privavik.eclipse.modernweb.common.core",
						message, ex);

			}
		}
	}
}
