package com.privavik.eclipse.modernweb.common.core.nodejs.internal;

import com.privavik.eclipse.code.core.common.PrivavikCoreException;
import com.privavik.eclipse.modernweb.common.core.ModernWebCorePlugin;
import com.privavik.eclipse.modernweb.common.core.nodejs.INodejsInstall;

import java.io.File;

import org.eclipse.core.runtime.CoreException;

/**
 * A Node.js install kept by the install manager: an id, a display name and the path of the node
 * executable. Name and path are edited by the preference page; read-only installs are the ones the
 * plug-ins provide.
 */
public class NodejsInstall implements INodejsInstall {

	private String id;
	private String name;
	private String path;
	private final boolean readOnly;

	public NodejsInstall(String id, String name, String path, boolean readOnly) {
		this.id = id;
		this.name = name;
		this.path = path;
		this.readOnly = readOnly;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String[] getArguments() {
		return new String[0];
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void validateNodeJSInstall() throws CoreException {
		validateInstall(readOnly, path);
	}

	/**
	 * Throws unless path names an existing, executable file. A read-only install that fails is
	 * reported as a broken provided install, since the user cannot edit it.
	 */
	public static void validateInstall(boolean readOnly, String path) throws CoreException {
		if (path == null || path.trim().isEmpty()) {
			throw new PrivavikCoreException("Node.js install has no executable path", ModernWebCorePlugin.getDefault());
		}
		File exe = new File(path);
		String problem = null;
		if (!exe.isFile()) {
			problem = "Node.js executable {0} does not exist";
		} else if (!exe.canExecute()) {
			problem = "Node.js executable {0} does not have executable permission";
		}
		if (problem != null) {
			if (readOnly) {
				problem = "Provided install is broken: " + problem;
			}
			throw new PrivavikCoreException(problem, ModernWebCorePlugin.getDefault(), exe.toString());
		}
	}
}
