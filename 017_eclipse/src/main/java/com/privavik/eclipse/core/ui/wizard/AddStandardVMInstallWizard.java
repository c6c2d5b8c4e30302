package com.privavik.eclipse.core.ui.wizard;

import org.eclipse.jdt.debug.ui.launchConfigurations.AbstractVMInstallPage;
import org.eclipse.jdt.internal.debug.ui.jres.VMInstallWizard;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMInstallType;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.launching.VMStandin;

/**
 * Wizard that adds a VM of the standard VM type: one page, the standard type's own install page.
 * The result is a stand-in VM that the caller turns into a real VM.
 */
public class AddStandardVMInstallWizard extends VMInstallWizard {

	private static final String STANDARD_VM_TYPE = "org.eclipse.jdt.internal.debug.ui.launcher.StandardVMType"; //$NON-NLS-1$

	private AbstractVMInstallPage page;

	public AddStandardVMInstallWizard(IVMInstall[] existingVMs) {
		super(null, existingVMs);
	}

	public void addPages() {
		IVMInstallType type = JavaRuntime.getVMInstallType(STANDARD_VM_TYPE);
		page = getPage(type);
		page.setSelection(new VMStandin(type, String.valueOf(System.currentTimeMillis())));
		addPage(page);
	}

	public VMStandin getResult() {
		return page.getSelection();
	}
}
