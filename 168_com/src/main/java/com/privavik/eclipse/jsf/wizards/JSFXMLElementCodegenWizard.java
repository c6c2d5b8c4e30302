/*
 * Wizard with one main page, built by subclasses through createMainPage and initialised in
 * setPages with getConfig and getJavaProject. On finish, perform runs finishPage in the wizard
 * container, which only records the main page's element; updateConfig copies the page's edits into
 * the config holder.
 */
package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.jsf.modeler.model.JSFConfig;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.internal.ui.actions.WorkbenchRunnableAdapter;
import org.eclipse.jface.wizard.IWizardPage;

public abstract class JSFXMLElementCodegenWizard extends
		JSFConfigXMLElementWizard {

	private WizardPageWithCodegenSupport mainPage;

	public JSFXMLElementCodegenWizard(IJavaProject javaProject,
			JSFConfig initial) {
		super(javaProject, initial);
	}

	protected abstract WizardPageWithCodegenSupport createMainPage();

	protected void finishPage(IProgressMonitor monitor) {
		setElement(mainPage.getElement());
	}

	public IWizardPage getMainPage() {
		return mainPage;
	}

	/**
	 * Runs after super.perform; returns false if the operation throws (reported through
	 * handleFinishException) or is interrupted, else true.
	 */
	public boolean perform() {
		boolean result = true;
		super.perform();

		IWorkspaceRunnable op = new IWorkspaceRunnable() {
			public void run(IProgressMonitor monitor)
					throws OperationCanceledException {
				finishPage(monitor);
			}
		};
		try {
			getContainer().run(
					canRunForked(),
					true,
					new WorkbenchRunnableAdapter(op,
							getSchedulingRule()));
		} catch (InvocationTargetException e) {
			handleFinishException(getShell(), e);
			return false;
		} catch (InterruptedException e) {
			result = false;
		}
		return result;
	}

	public void setPages() {
		setForcePreviousAndNextButtons(true);

		mainPage = createMainPage();
		mainPage.initJSFConfig(getConfig(), getJavaProject());
		addPage(mainPage);
	}

	protected boolean shouldGenerateXML() {
		return true;
	}

	protected final void updateConfig() {
		mainPage.updateEditData();
		getConfigHolder().setConfig(mainPage.getElement());
	}

}
