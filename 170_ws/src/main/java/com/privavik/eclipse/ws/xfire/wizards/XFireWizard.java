/*
 * Base class for XFire wizards, in which subclasses supply their pages through setPages. init runs
 * the parent initialisation, then makes one of two vU calls chosen by XFireCore.isBlue.
 * addMissingLibraries installs the libraries checked on a missing-library page into the Java
 * project of a top-down page.
 */
package com.privavik.eclipse.ws.xfire.wizards;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizard;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.ws.xfire.XFireCore;
import com.privavik.eclipse.ws.xfire.XFireProjectUtil;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;

/**
 * A base class for the XFire wizards.
 */
public abstract class XFireWizard extends NewCoreWizard {
	public XFireWizard() {
	}

	public void addPages() {
		// Page creation is left entirely to the subclass's setPages.
		setPages();
	}

	abstract public void setPages();

	public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
		// Parent initialisation runs before the vU call.
		super.init(workbench, currentSelection);
		if (XFireCore.isBlue() == false) {
			vU.B__111164asdlkfjw2asl_23(true, true);
		} else {
			vU.BB__111164asdlkfjw2asl_23(true, true);
		}
	}

	/**
	 * Empty by default; subclasses override it to do their finishing work.
	 */
	protected void finishPage(IProgressMonitor monitor)
			throws InterruptedException, CoreException {
	}

	protected void addMissingLibraries(MissingLibraryWizardPage missingLibPage,
			NewWebServiceTopDownWizardPage clientPage) {
		List libList = missingLibPage.getCheckedLibraries();

		// No install is attempted when nothing is checked; the null progress monitor means no
		// progress is reported.
		if (!libList.isEmpty()) {
			XFireProjectUtil.installLibraryContainers(clientPage
					.getJavaProject(), libList, new NullProgressMonitor());
		}
	}
}
