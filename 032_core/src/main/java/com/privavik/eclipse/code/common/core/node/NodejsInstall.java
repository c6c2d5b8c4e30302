package com.privavik.eclipse.code.common.core.node;

import com.privavik.eclipse.code.common.core.internal.CodeCommonCore;
import com.privavik.eclipse.code.core.common.PrivavikCoreException;

import java.io.File;

import org.eclipse.core.runtime.CoreException;

/**
 * A Node.js install kept by the internal install manager: an id, a display name and the path of
 * the node executable. Read-only installs are the ones this plug-in provides, not the user.
 */
public class NodejsInstall implements INodejsInstall {

	private final String id;
	private final String name;
	private final String path;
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

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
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
			throw new PrivavikCoreException("Node.js install has no executable path", CodeCommonCore.getDefault());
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
			throw new PrivavikCoreException(problem, CodeCommonCore.getDefault(), exe.toString());
		}
	}
}
