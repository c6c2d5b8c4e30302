/*
 * Runtime delegate that ties a WebSphere install location to a JDT Java VM install and can create
 * a stub copy of itself. Whenever the location attribute is set, at initialize or on change,
 * updateWasJRE either reuses a standard VM already installed at location/java or finds, creates or
 * updates a VM with id '<runtime id>-runtime-JDK', noting in created whether it made that VM. A
 * lifecycle listener, registered once per instance and removed in dispose, reacts to this runtime
 * being added or changed by creating a requested stub and by discarding a VM created here that the
 * runtime did not select.
 */
package com.privavik.eclipse.blue.websphere;

import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.runtime.wtp.PrivavikRuntimeDelegate;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.launching.StandardVMType;
import org.eclipse.jdt.launching.AbstractVMInstallType;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMInstall2;
import org.eclipse.jdt.launching.IVMInstallType;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.launching.LibraryLocation;
import org.eclipse.jdt.launching.VMStandin;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IRuntimeLifecycleListener;
import org.eclipse.wst.server.core.IRuntimeType;
import org.eclipse.wst.server.core.IRuntimeWorkingCopy;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.util.RuntimeLifecycleAdapter;

public class WebSphereRuntime extends PrivavikRuntimeDelegate {

	private static final String PROP_LOCATION = "location"; //$NON-NLS-1$

	/**
	 * Optional VM name set by setDefaultVMName; when non-null it restricts the location match and
	 * names created or updated VMs.
	 */
	private String jdkName;

	private IVMInstall locationMatch;

	/**
	 * VM with the derived id, found or created; it is the default JRE only when locationMatch is
	 * null.
	 */
	private IVMInstall wasJDK;

	/**
	 * True only while wasJDK was created by this instance and has not yet been disposed.
	 */
	private boolean created;

	/**
	 * One-shot request flag that createStubIfRequested consumes.
	 */
	private boolean createStubRuntime;

	private IRuntimeLifecycleListener listener;

	@Override
	protected void initialize() {
		super.initialize();
		String location = getAttribute(PROP_LOCATION);
		if (location != null && !location.isEmpty()) {
			updateWasJRE();
		}
		// This guard keeps a second initialize call from registering a second listener.
		if (listener == null) {
			listener = new RuntimeLifecycleAdapter() {
				// Events for other runtimes are ignored by comparing ids.
				public void runtimeChanged(IRuntime runtime) {
					if (getRuntime() != null && runtime != null
							&& getRuntime().getId().equals(runtime.getId())) {
						createStubIfRequested();
					}
				}

				public void runtimeAdded(IRuntime runtime) {
					if (getRuntime() != null && runtime != null
							&& getRuntime().getId().equals(runtime.getId())) {
						// On add, the stub is created first, then a VM created here is removed
						// unless the saved runtime selected it.
						createStubIfRequested();
						disposeCreatedVMIfRequired();
					}
				}
			};
			ServerCore.addRuntimeLifecycleListener(listener);
		}
	}

	protected void propertyChange(String name, Object oldValue, Object newValue) {
		if (name.equals(PROP_LOCATION) && newValue != null
				&& !((String) newValue).isEmpty()) {
			updateWasJRE();
		}
	}

	private void updateWasJRE() {
		locationMatch = locateVMInstall();
		if (locationMatch != null) {
			return;
		}

		// Example: a runtime with id 'r1' gives 'r1-runtime-JDK', so repeated calls find the same
		// VM instead of creating another.
		String jdkId = new StringBuilder().append(getRuntime().getId())
				.append("-runtime-JDK").toString(); //$NON-NLS-1$

		if (wasJDK == null) {
			wasJDK = getVMInstall(jdkId);
		}

		IStatus status = internalVerifyLocation();
		// A null status or any severity below ERROR, warnings included, lets the VM be created or
		// updated; an error leaves wasJDK as it was found.
		if (status == null || status.getSeverity() < IStatus.ERROR) {
			if (wasJDK == null) {
				wasJDK = createNewVMInstall(jdkId);
				if (wasJDK != null) {
					created = true;
				}
			} else {
				updateVMInstall();
			}
		}
	}

	private IVMInstall locateVMInstall() {
		String location = getAttribute(PROP_LOCATION);
		if (location == null || location.isEmpty()) {
			return null;
		}

		IVMInstallType vmType = JavaRuntime
				.getVMInstallType(StandardVMType.ID_STANDARD_VM_TYPE);

		// The candidate VM home is the location joined with getJavaLocation(), made canonical so
		// it equals a VM registered through a different path form; the absolute path is the
		// fallback when canonicalising fails.
		File file = new File(location, getJavaLocation());
		try {
			file = file.getCanonicalFile();
		} catch (IOException e) {
			file = file.getAbsoluteFile();
		}

		for (IVMInstall install : vmType.getVMInstalls()) {
			// With jdkName set, only VMs of that exact name can match.
			if (jdkName != null && !install.getName().equals(jdkName)) {
				continue;
			}
			if (file.equals(install.getInstallLocation())) {
				return install;
			}
		}
		return null;
	}

	/**
	 * Prefers the VM found at the install location and may return null when no VM was found or
	 * created.
	 */
	public IVMInstall getDefaultRuntimeJRE() {
		return locationMatch != null ? locationMatch : wasJDK;
	}

	@Override
	public void dispose() {
		disposeCreatedVMIfRequired();
		if (listener != null) {
			ServerCore.removeRuntimeLifecycleListener(listener);
		}
		super.dispose();
	}

	private void disposeCreatedVMIfRequired() {
		// only remove the VM if active one is not already set to be what we
		// created
		if (created
				&& (getVMInstall() == null || !getVMInstall().equals(wasJDK))) {
			try {
				wasJDK.getVMInstallType().disposeVMInstall(wasJDK.getId());
				JavaRuntime.saveVMConfiguration();
			} catch (Exception e) {
				WebSpherePlugin.getDefault_2().logError("Unable to dispose VM.",
						e); //$NON-NLS-1$
			}
		}

		// created is cleared in every case, so a second call does nothing.
		created = false;
	}

	private VMStandin createVMWorkingCopy(String jdkId) {
		// The name defaults to '<runtime name> JRE' when no jdkName was given.
		String name = jdkName == null ? new StringBuilder().append(
				getRuntime().getName()).append(" JRE").toString() : jdkName; //$NON-NLS-1$
		String location = getAttribute(PROP_LOCATION);
		if (location == null || location.isEmpty()) {
			return null;
		}

		IVMInstallType vmType = JavaRuntime
				.getVMInstallType(StandardVMType.ID_STANDARD_VM_TYPE);
		File file = new File(location, getJavaLocation());
		// Each null return from here on means there is no usable VM at location/java: the path is
		// missing, the standard VM type rejects it, or it has no default libraries.
		if (!file.exists()) {
			return null;
		}

		IStatus s = vmType.validateInstallLocation(file);
		if (!s.isOK()) {
			return null;
		}

		LibraryLocation[] libs = vmType.getDefaultLibraryLocations(file);
		if (libs == null || libs.length == 0) {
			return null;
		}

		VMStandin vmStandin = new VMStandin(vmType, jdkId);
		vmStandin.setName(name);
		try {
			vmStandin.setInstallLocation(file.getCanonicalFile());
		} catch (IOException e) {
			vmStandin.setInstallLocation(file.getAbsoluteFile());
		}
		vmStandin.setVMArgs(null);
		vmStandin.setLibraryLocations(null);
		if (vmType instanceof AbstractVMInstallType) {
			AbstractVMInstallType type = (AbstractVMInstallType) vmType;
			vmStandin.setJavadocLocation(type
					.getDefaultJavadocLocation(vmStandin.getInstallLocation()));
		}

		return vmStandin;
	}

	private IVMInstall createNewVMInstall(String jdkId) {
		VMStandin wc = createVMWorkingCopy(jdkId);
		if (wc == null) {
			return null;
		}

		// convertToRealVM registers the standin with its VM type, and saving persists the VM
		// configuration; a save failure is logged and reported as null.
		IVMInstall vmInstall = wc.convertToRealVM();
		try {
			JavaRuntime.saveVMConfiguration();
		} catch (CoreException e) {
			WebSpherePlugin.getDefault_2()
					.logError("Unable to add VM.", e); //$NON-NLS-1$
			return null;
		}

		return vmInstall;
	}

	private IVMInstall getVMInstall(String id) {
		IVMInstallType[] vms = JavaRuntime.getVMInstallTypes();
		// Searches every VM type and returns the first install with that id.
		for (int i = 0; i < vms.length; i++) {
			IVMInstall install = vms[i].findVMInstall(id);
			if (install != null) {
				return install;
			}
		}
		return null;
	}

	private void updateVMInstall() {
		VMStandin wc = createVMWorkingCopy(wasJDK.getId());
		// Only a changed install location triggers the update; the fresh working copy supplies
		// location, javadoc, libraries and VM args.
		if (wc != null && !wasJDK.getInstallLocation().equals(wc.getInstallLocation())) {
			if (jdkName != null) {
				wasJDK.setName(jdkName);
			}
			wasJDK.setInstallLocation(wc.getInstallLocation());
			wasJDK.setJavadocLocation(wc.getJavadocLocation());
			wasJDK.setLibraryLocations(wc.getLibraryLocations());
			if (wasJDK instanceof IVMInstall2 && wc instanceof IVMInstall2) {
				IVMInstall2 install2 = (IVMInstall2) wasJDK;
				IVMInstall2 wc2 = (IVMInstall2) wc;
				install2.setVMArgs(wc2.getVMArgs());
			}
			try {
				JavaRuntime.saveVMConfiguration();
			} catch (CoreException ex) {
				WebSpherePlugin.getDefault_2().log(ex);
			}
		}
	}

	public void setDefaultVMName(String jreName) {
		this.jdkName = jreName;
		updateWasJRE();
	}

	public boolean showDuplicateRuntimeWarning() {
		return false;
	}

	/**
	 * return the id of stub runtime to create
	 * 
	 * @return the id
	 */
	protected String getStubId() {
		String id = getRuntime().getRuntimeType().getId();
		StringBuilder b = new StringBuilder();
		b.append("was.base.");
		// Takes the text after the last dot of the runtime type id and drops one trailing '0': a
		// type id ending '.v70' gives 'was.base.v7', while '.v85' gives 'was.base.v85'.
		b.append(id.substring(id.lastIndexOf('.') + 1,
				id.charAt(id.length() - 1) == '0' ? id.length() - 1 : id
						.length()));
		return b.toString();
	}

	/**
	 * return true - if we can create a stub runtime. This is true if we do
	 * not already have a stub installed.
	 */
	public boolean canCreateStubRuntime() {
		if (ServerCore.findRuntime(getStubId()) == null) {
			return true;
		}
		return false;
	}

	/**
	 * Set if we should create a stub later.
	 * 
	 * @param value
	 */
	public void setCreateStubRuntime(boolean value) {
		// Writes and then clears the createStub attribute, so it ends unset; the request itself is
		// kept only in the field.
		setAttribute("createStub", "make-it-dirty"); //$NON-NLS-1$
		setAttribute("createStub", null); //$NON-NLS-1$
		createStubRuntime = value;
	}

	/**
	 * return true if a stub has been requested.
	 * 
	 * @return whether a stub has been requested
	 */
	public boolean createStubRuntime() {
		return createStubRuntime;
	}

	/**
	 * Create stub runtime for client if indicated and possible. Stub can only
	 * be created if it does not already exist.
	 */
	protected void createStubIfRequested() {
		// Clearing the flag before the attempt makes the request one-shot; a failed creation is
		// logged and not retried.
		if (!createStubRuntime || !canCreateStubRuntime()) {
			createStubRuntime = false;
			return;
		}
		createStubRuntime = false;
		try {
			IRuntimeType rt = getRuntime().getRuntimeType();
			// The stub gets the id from getStubId, which canCreateStubRuntime has just found
			// unused.
			IRuntimeWorkingCopy rwc = rt.createRuntime(getStubId(), null);
			rwc.setName(rt.getName() + " Stub"); //$NON-NLS-1$
			internalSetUpStubRuntime(rwc);
			rwc.save(true, null);
		} catch (Exception e) {
			WebSpherePlugin.getDefault_2().log(e);
		}
	}

	/**
	 * allow your class to add more attributes to the stub runtime as needed
	 * 
	 * @param rwc
	 */
	protected void internalSetUpStubRuntime(IRuntimeWorkingCopy rwc)
			throws PrivavikCoreException {
		// The stub's adapter receives this runtime's location and its selected VM install.
		rwc.setLocation(getRuntime().getLocation());
		WebSphereRuntime wsr = (WebSphereRuntime) rwc.loadAdapter(
				WebSphereRuntime.class, null);
		wsr.setVMInstall(getVMInstall());
	}

	/**
	 * Allow framework to find the java relative to the base.
	 * 
	 * @return the name and path of java relative to the base location
	 */
	protected String getJavaLocation() {
		// This path is resolved against the location attribute, so by default the VM home is
		// <location>/java; subclasses can return another relative path.
		return "java";
	}
}
