/*
 * Adapts a JSDT runtime install to INodejsInstall by passing id, name, path and arguments through
 * to the wrapped object. It counts as read-only when JSRuntimeManager reports it as contributed.
 * Equality and hash code follow the wrapped install, so two wrappers of one install are equal.
 */
package com.privavik.eclipse.modernweb.common.core.nodejs.internal;

import com.privavik.eclipse.modernweb.common.core.nodejs.INodejsInstall;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.jsdt.core.runtime.IJSRuntimeInstall;
import org.eclipse.wst.jsdt.core.runtime.JSRuntimeManager;

public class JSDTNodejsInstall implements INodejsInstall {
	private IJSRuntimeInstall install;
	
	public JSDTNodejsInstall(IJSRuntimeInstall install) {
		this.install = install;
	}

	@Override
	public String getId() {
		return install.getId();
	}

	@Override
	public String getName() {
		return install.getName();
	}

	@Override
	public String getPath() {
		return install.getInstallLocation().toString();
	}

	@Override
	public String[] getArguments() {
		return install.getJSRuntimeArguments();
	}

	@Override
	public boolean isReadOnly() {
		return JSRuntimeManager.isContributedRuntimeInstall(install.getId());
	}

	@Override
	public void validateNodeJSInstall() throws CoreException {
		// Validation uses NodejsInstall's rule, passing whether JSDT contributed this install and
		// its location string.
		NodejsInstall.validateInstall(isReadOnly(), getPath());
	}
	
	@Override
	public boolean equals(Object other) {
		if(other instanceof JSDTNodejsInstall) {
			return this.install.equals(((JSDTNodejsInstall) other).install);
		} else {
			return super.equals(other);
		}
	}
	
	@Override
	public int hashCode() {
		return this.install.hashCode();
	}

}
