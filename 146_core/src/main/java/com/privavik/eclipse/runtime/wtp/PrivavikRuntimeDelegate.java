package com.privavik.eclipse.runtime.wtp;

import com.privavik.eclipse.server.core.ServerCorePlugin;

import java.util.Objects;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMInstallType;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.wst.server.core.model.RuntimeDelegate;

/**
 * The delegate of a runtime of the product's server types (the adapter a server's runtime gives
 * for this class): the Java VM the runtime's server runs on, and its string attributes, whose
 * changes the runtime type hears (propertyChange).
 */
public class PrivavikRuntimeDelegate extends RuntimeDelegate {

	private static final String ATTR_VM_INSTALL_ID = "vm-install-id"; //$NON-NLS-1$
	private static final String ATTR_VM_INSTALL_TYPE_ID = "vm-install-type-id"; //$NON-NLS-1$

	/** The runtime's own Java VM, or the workspace's default one when it names none (or a removed one). */
	public IVMInstall getVMInstall() {
		String id = getAttribute(ATTR_VM_INSTALL_ID);
		IVMInstallType type = id == null ? null : JavaRuntime.getVMInstallType(getAttribute(ATTR_VM_INSTALL_TYPE_ID));
		IVMInstall vm = type == null ? null : type.findVMInstall(id);
		return vm != null ? vm : JavaRuntime.getDefaultVMInstall();
	}

	/** Makes the VM the runtime's own (null: the workspace default). */
	public void setVMInstall(IVMInstall vm) {
		setAttribute(ATTR_VM_INSTALL_TYPE_ID, vm == null ? null : vm.getVMInstallType().getId());
		setAttribute(ATTR_VM_INSTALL_ID, vm == null ? null : vm.getId());
	}

	/** The attribute's value, or null when it is not set. */
	public String getAttribute(String id) {
		return getAttribute(id, (String) null);
	}

	@Override
	public void setAttribute(String id, String value) {
		String old = getAttribute(id);
		super.setAttribute(id, value);
		if (!Objects.equals(old, value)) {
			propertyChange(id, old, value);
		}
	}

	/** Told after an attribute has taken a new value. */
	protected void propertyChange(String name, Object oldValue, Object newValue) {
	}

	/** Whether the runtime's location is an existing folder (an error status when not, else OK). */
	protected IStatus internalVerifyLocation() {
		IPath location = getRuntime() == null ? null : getRuntime().getLocation();
		if (location == null || !location.toFile().isDirectory()) {
			return new Status(IStatus.ERROR, ServerCorePlugin.PLUGIN_ID, "The runtime location {0} is not a folder." //$NON-NLS-1$
					.replace("{0}", String.valueOf(location))); //$NON-NLS-1$
		}
		return Status.OK_STATUS;
	}
}
