/*
 * Adapts a JSDT runtime install to INodejsInstall by passing each getter through to the wrapped
 * IJSRuntimeInstall. Installs contributed to JSDT count as read-only, and validation goes through
 * NodejsInstall's shared check using that flag and the install path.
 */
package com.privavik.eclipse.code.common.core.node;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.jsdt.core.runtime.IJSRuntimeInstall;
import org.eclipse.wst.jsdt.core.runtime.JSRuntimeManager;

public class JSDTNodejsInstall implements INodejsInstall {

	private IJSRuntimeInstall install;

	public JSDTNodejsInstall(IJSRuntimeInstall install) {
		super();
		this.install = install;
	}

	public String getId() {
		return install.getId();
	}

	public String getName() {
		return install.getName();
	}

	public String getPath() {
		return install.getInstallLocation().toString();
	}

	public String[] getArguments() {
		return install.getJSRuntimeArguments();
	}

	public boolean isReadOnly() {
		return JSRuntimeManager.isContributedRuntimeInstall(install.getId());
	}

	public void validateNodeJSInstall() throws CoreException {
		NodejsInstall.validateInstall(isReadOnly(), getPath());

	}

	/**
	 * Wrappers are equal when their wrapped installs are equal, matching hashCode, so separate
	 * wrappers built around the same install compare equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof JSDTNodejsInstall) {
			return install.equals(((JSDTNodejsInstall)obj).install);
		}
		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		return install.hashCode();
	}



}
