/*
 * Reads a variables.xml file at cell, node or server scope and resolves symbolic variable names,
 * falling back to the parent scope's file. The depth of the parent chain gives the level: 0 is
 * cell, 1 is node and 2 is server. Looked-up values are cached per file, and the cache is cleared
 * when this file or any ancestor changes. substituteString passes this lookup to a substitution
 * engine.
 */
package com.privavik.eclipse.blue.websphere.configuration;

import com.privavik.eclipse.blue.websphere.IWebSphereServer;
import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.server.core.util.IDynamicVariable;
import com.privavik.eclipse.server.core.util.IVariableProvider;
import com.privavik.eclipse.server.core.util.VariableSubstitutionEngine;
import com.privavik.eclipse.server.core.util.XMLConfigFile;

import java.io.File;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class VariablesFile extends WASConfigFile implements XMLConfigFile.IFileChangedListener {

	public static final String NAME = "variables.xml"; //$NON-NLS-1$
	
	private VariablesFile parent;
	private IWebSphereServer server;
	private int level;
	private Map<String, String> cache;
	private VariableSubstitutionEngine engine;

	public VariablesFile(IWebSphereServer server, VariablesFile parent) 
			throws PrivavikCoreException {
		super(server, "profile-dir", "cell-name", "node-name", "server-name");
		this.parent = parent;
		if (parent == null) {
			level = 0;
		} else {
			// For example, a cell file has level 0, a node file with that parent has level 1, and
			// a server file below the node file has level 2.
			level = parent.level + 1;
		}
		this.server = server;
		// Listens on itself and on every ancestor, because cached values may have come from a
		// parent file.
		for (VariablesFile f = this; f != null; f = f.parent) {
			f.addFileChangeListener(this);
		}
		// Must run after level is set, since setLocation builds the path from it.
		updateFileLocation();
	}
	
	public void fileChanged(XMLConfigFile file) {
		if (cache != null) {
			cache.clear();
		}
	}

	@Override
	protected void updateFileLocation() {
		try {
			setLocation(
					server.getServerAttribute("profile-dir"),
					server.getServerAttribute("cell-name"),
					server.getServerAttribute("node-name"),
					server.getServerAttribute("server-name"));
		} catch (PrivavikCoreException e) {
			e.log();
		}
	}

	public void setLocation(String profileDir, String cellName, String nodeName, String serverName) throws PrivavikCoreException {
		IPath fileName = new Path(profileDir).append("config/cells". //$NON-NLS-1$
				toString()).append(cellName);
		// At level 1 the path is, for example, <profile>/config/cells/C/nodes/N/variables.xml;
		// level 2 adds servers/S.
		if (level > 0) {
			fileName = fileName.append("nodes").append(nodeName); //$NON-NLS-1$
		}
		if (level > 1) {
			fileName = fileName.append("servers").append(serverName); //$NON-NLS-1$
		}
		fileName = fileName.append(NAME);
		File file = fileName.toFile();
		if (file.exists()) {
			setConfigFile(file);
		} else {
			setConfigFile(null);
		}
	}
	
	private String getVariableValue(String name) throws PrivavikCoreException {
		String value;
		
		// Only non-null values are cached, so a name that resolves nowhere is looked up again on
		// every call.
		if (cache != null && (value = cache.get(name)) != null) {
			return value;
		}
		
		value = getString(MessageFormat.format("//entries[@symbolicName=\"{0}\"]/@value", name)); //$NON-NLS-1$
		// An empty value also falls through to the parent. At the top level an empty string is
		// returned and cached.
		if ((value == null || value.isEmpty()) && parent != null) {
			value = parent.getVariableValue(name);
		}
		if (value != null) {
			if (cache == null) {
				cache = new HashMap<String, String>();
			}
			cache.put(name, value);
		}
		return value;
	}
	
	public String substituteString(String str) throws PrivavikCoreException {
		if (engine == null) {
			// The engine is created once and reused. Lookup errors are logged and treated as an
			// unknown variable.
			engine = new VariableSubstitutionEngine(new IVariableProvider() {
				public String getStaticVariable(String name) {
					try {
						return getVariableValue(name);
					} catch (PrivavikCoreException e) {
						e.log();
					}
					return null;
				}
				public IDynamicVariable getDynamicVariable(String name) {
					// No dynamic variables are offered, so only static names from the variables
					// files are substituted.
					return null;
				}
			});
		}
		return engine.performStringSubstitution(str);
	}

}
