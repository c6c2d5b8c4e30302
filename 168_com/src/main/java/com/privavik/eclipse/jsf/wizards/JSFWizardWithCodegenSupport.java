/*
 * Drives a wizard made of a main page and an optional page for choosing where generated code goes.
 * setPages adds both pages and then calls setClassesToGenerate, whose map sets pageCount to 1 when
 * empty and 2 otherwise; canFinish and getNextPage read that count to decide whether the second
 * page must be visited. On finish, perform runs finishPage inside the wizard container: it
 * generates code from the main page into the chosen source folder, can open the changed classes,
 * and records the main page's element.
 */
package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.jsf.modeler.model.JSFConfig;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.ui.actions.WorkbenchRunnableAdapter;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

/**
 * Manages a main wizard page for config item and the file generation wizard
 * page.
 */
public abstract class JSFWizardWithCodegenSupport extends JSFConfigObjectWizard {

	/**
	 * Flag that indicates whether the wizard pages are configured.
	 */
	private boolean complete = false;

	/**
	 * Wizard page used to pick the path for the generated code files.
	 */
	private GeneratedFilesWizardPage filesWizardPage;

	/**
	 * Main wizard page.
	 */
	private WizardPageWithCodegenSupport mainPage;

	/**
	 * Total number of pages managed by this wizard.
	 */
	private int pageCount = 0;

	/**
	 * With pageCount 2 and the main page showing this is false, so the user must press Next to
	 * reach the files page before finishing.
	 */
	public boolean canFinish() {
		if (mainPage.isPageComplete()) {
			return pageCount == 1
					|| getContainer().getCurrentPage() == filesWizardPage;
		} else {
			return false;
		}
	}

	protected abstract WizardPageWithCodegenSupport createMainPage();

	/**
	 * complete is set only after the page controls exist, so setClassesToGenerate calls
	 * updateButtons only from this point on.
	 */
	public void createPageControls(Composite pageContainer) {
		super.createPageControls(pageContainer);

		complete = true;
	}

	/**
	 * InterruptedException is not caught here; perform's runnable turns it into a cancellation.
	 */
	protected void finishPage(IProgressMonitor monitor)
			throws InterruptedException, CoreException {
		Collection modifiedTypes = mainPage.performCodeGeneration(monitor,
				filesWizardPage.getSourceFolder());
		if (filesWizardPage.isOpenModifiedClasses()) {
			Iterator i = modifiedTypes.iterator();
			while (i.hasNext()) {
				IType type = (IType) i.next();
				JavaUI.openInEditor(type.getCompilationUnit());
			}
		}
		setElement(mainPage.getElement());
	}

	public final IJavaProject getJavaProject() {
		return mainPage.getJavaProject();
	}

	public JSFConfig getConfig() {
		return mainPage.getJSFConfig();
	}

	public IWizardPage getMainPage() {
		return mainPage;
	}

	/**
	 * The files page is reached only from the main page and only when there are classes to
	 * generate; its source folders are refreshed each time it is shown. null for any other page
	 * makes it the last page.
	 */
	public IWizardPage getNextPage(IWizardPage page) {	
		if (page == mainPage && pageCount == 2) {
			filesWizardPage.refreshSourceFolders();
			return filesWizardPage;
		} else {
			return null;
		}		
	}

	/**
	 * Runs finishPage as a workspace operation through the container, cancelable, forked when
	 * canRunForked allows, under the wizard's scheduling rule. Returns false when the operation
	 * throws (reported through handleFinishException) or is interrupted.
	 */
	public boolean perform() {
		boolean result = true;
		super.perform();

		IWorkspaceRunnable op = new IWorkspaceRunnable() {
			public void run(IProgressMonitor monitor) throws CoreException,
					OperationCanceledException {
				try {
					finishPage(monitor);
				} catch (InterruptedException e) {
					throw new OperationCanceledException(e.getMessage());
				}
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

	public void setClassesToGenerate(Map map) {
		filesWizardPage.setFilesToGenerate(map);

		if (map.size() == 0) {
			pageCount = 1;
		} else {
			pageCount = 2;
		}

		if (complete) {
			getContainer().updateButtons();
		}
	}

	public void setPages() {
		setForcePreviousAndNextButtons(true);
		mainPage = createMainPage();
		// Needs an active editor whose input adapts to an IFile; that file's project becomes the
		// main page's Java project.
		if (getJsfConfig() != null) {
			IEditorPart activeEditor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
 			IEditorInput editorInput = activeEditor
					.getEditorInput();
			IFile adapter = (IFile) editorInput.getAdapter(IResource.class);
			mainPage.initJSFConfig (getJsfConfig(), JavaCore.create(adapter.getProject()));
		}
		addPage(mainPage);

		filesWizardPage = new GeneratedFilesWizardPage();
		addPage(filesWizardPage);

		// Must come after both pages are added, since it hands the map to filesWizardPage.
		setClassesToGenerate (mainPage.getClassesToGenerate());
	}

	protected final boolean shouldGenerateXML() {
		return true;
	}

	/**
	 * When the main page asks for an editor, openInEditor's returned config replaces the page's
	 * config before it is stored.
	 */
	protected final void updateConfig() {
		mainPage.updateEditData();
		getConfigHolder().setConfig(mainPage.getElement());
		JSFConfig config = mainPage.getJSFConfig();
		if (mainPage.isOpenEditor()) {
			config = config.openInEditor(getWorkbench().getActiveWorkbenchWindow().getActivePage());
		}
		setJsfConfig(config);
	}

}
