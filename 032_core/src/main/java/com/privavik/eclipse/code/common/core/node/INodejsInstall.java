/*
 * Describes one Node.js installation: id, name, executable path, arguments, a read-only flag and a
 * validation hook.
 */
package com.privavik.eclipse.code.common.core.node;

import org.eclipse.core.runtime.CoreException;

public interface INodejsInstall {

	public String getId();

	public String getName();

	public String getPath();

	public String[] getArguments();

	public boolean isReadOnly();

	public void validateNodeJSInstall() throws CoreException;

}
