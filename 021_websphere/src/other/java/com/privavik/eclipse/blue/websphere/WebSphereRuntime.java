/*
 * Ties a WebSphere runtime to a JDT VM install built from the java folder inside the runtime's
 * location. updateWasJRE runs when the runtime initializes with a location, when its location
 * property changes to a non-empty value, or when a JRE name is set. It looks up the VM by an id
 * derived from the runtime id, then creates and saves the VM if it is absent or refreshes it if it
 * is present. The created flag records that this delegate made the VM, so dispose removes it again
 * unless the runtime uses it as its selected VM.
 */
package com.privavik.eclipse.blue.websphere;

import com.privavik.eclipse.runtime.wtp.PrivavikRuntimeDelegate;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.launching.AbstractVMInstallType;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMInstall2;
import org.eclipse.jdt.launching.IVMInstallType;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.launching.LibraryLocation;
import org.eclipse.jdt.launching.VMStandin;

public class WebSphereRuntime extends PrivavikRuntimeDelegate {

    private static final String PROP_LOCATION = "location"; //$NON-NLS-1$

    private String jdkName;
    private IVMInstall wasJDK;

    /**
     * True only when this delegate registered wasJDK itself; dispose reads it to decide whether to
     * remove the VM.
     */
    private boolean created;

    @Override
    protected void initialize() {
	super.initialize();
	String location = getAttribute(PROP_LOCATION);
	if (location != null && !location.isEmpty()) {
	    updateWasJRE();
	}
    }

    protected void propertyChange(String name, Object oldValue, Object newValue) {
	if (name.equals(PROP_LOCATION)) {
	    if (newValue == null || ((String) newValue).isEmpty()) {
		return;
	    }
	    updateWasJRE();
	}
    }

    private void updateWasJRE() {
	// For a runtime id such as was9 the VM id is was9-runtime-JDK, so each runtime maps to one VM
	// that later calls find again by the same id.
	String jdkId = getRuntime().getId() + "-runtime-JDK";

	if (wasJDK == null) {
	    wasJDK = getVMInstall(jdkId);
	}
	IStatus status = internalVerifyLocation();
	// Proceeds when the location check returns null or a severity below ERROR (OK, INFO or
	// WARNING); on an error the VM is left as it is.
	if (status == null || status.getSeverity() < IStatus.ERROR) {
	    // there is no problem with the server or we should not check
	    if (wasJDK == null) {
		// there is no associated VM, create it
		wasJDK = createNewVMInstall(jdkId);
		if (wasJDK != null) {
		    created = true;
		}
	    } else {
		// there is already an associated VM, update it
		updateVMInstall();
	    }
	}
    }

    public IVMInstall getDefaultRuntimeJRE() {
	return wasJDK;
    }

    @Override
    public void dispose() {
	// Disposes the VM only if this delegate created it and the runtime has not selected it as its
	// VM.
	if (created
		&& (getVMInstall() == null || !getVMInstall().equals(wasJDK))) {
	    wasJDK.getVMInstallType().disposeVMInstall(wasJDK.getId());
	}

	super.dispose();
    }

    private VMStandin createVMWorkingCopy(String jdkId) {
	String name;
	if (jdkName == null) {
	    name = getRuntime().getName() + " JRE";
	} else {
	    name = jdkName;
	}

	String location = getAttribute(PROP_LOCATION);
	if (location == null || location.isEmpty()) {
	    return null;
	}

	IVMInstallType vmType = JavaRuntime
		.getVMInstallType("org.eclipse.jdt.internal.debug.ui.launcher.StandardVMType");
	// For a location /opt/was the candidate JDK is /opt/was/java; a missing folder, a failed
	// validation or no default libraries each yields null, and callers then create or update
	// nothing.
	File file = new File(location, "java");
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
	// Null library locations make JDT use the VM type's default libraries instead of a fixed list.
	vmStandin.setLibraryLocations(null);
	if (vmType instanceof AbstractVMInstallType) {
	    AbstractVMInstallType type = (AbstractVMInstallType) vmType;
	    vmStandin.setJavadocLocation(type.getDefaultJavadocLocation(vmStandin
		    .getInstallLocation()));
	}
	return vmStandin;
    }

    private IVMInstall createNewVMInstall(String jdkId) {
	VMStandin wc = createVMWorkingCopy(jdkId);
	if (wc == null) {
	    return null;
	}
	IVMInstall vmInstall = wc.convertToRealVM();
	try {
	    JavaRuntime.saveVMConfiguration();
	} catch (CoreException e) {
	    WebSpherePlugin.getDefault().logError("Unable to add VM.", e);
	    return null;
	}
	return vmInstall;
    }

    private IVMInstall getVMInstall(String id) {
	IVMInstallType[] vms = JavaRuntime.getVMInstallTypes();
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
	if (wc != null) {
	    // Every change, including a name from setDefaultVMName, is applied and saved only when the
	    // install location differs from the current one.
	    if (!wasJDK.getInstallLocation().equals(wc.getInstallLocation())) {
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
		    WebSpherePlugin.getDefault().log(ex);
		}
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

}
