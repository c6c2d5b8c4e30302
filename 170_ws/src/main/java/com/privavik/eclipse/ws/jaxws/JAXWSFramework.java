/*
 * Plugs JAX-WS into the web-service framework contract by supplying its id, label, priority and
 * wizard pages, checking that the chosen project fits, and running generation as background jobs.
 * Each generation job gets a listener that, once the job ends, deletes the folder the job returns
 * from getAdapter(IFolder.class). Service mode needs a Java EE 5 or later web project, and client
 * mode needs a Java 5 or later compiler level.
 */
package com.privavik.eclipse.ws.jaxws;

import com.privavik.eclipse.j2eedt.core.JEEProjectManager;
import com.privavik.eclipse.core.util.StatusInfo;
import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.ws.jaxws.wizard.NewJAXWSBottomUpWizardPage;
import com.privavik.eclipse.ws.jaxws.wizard.NewJAXWSTopDownWizardPage;
import com.privavik.eclipse.ws.xfire.IWebServiceFramework;
import com.privavik.eclipse.ws.xfire.Messages;
import com.privavik.eclipse.ws.xfire.WebServiceFramework;
import com.privavik.eclipse.ws.xfire.wizards.MissingLibraryWizardPage;
import com.privavik.eclipse.ws.xfire.wizards.NewBlueWSScenarioWizardPage;
import com.privavik.eclipse.ws.xfire.wizards.NewWebServiceBottomUpWizardPage;
import com.privavik.eclipse.ws.xfire.wizards.NewWebServiceTopDownWizardPage;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Composite;

public class JAXWSFramework extends WebServiceFramework implements IWebServiceFramework {

	/** Constant for JAX-WS framework id */
	public static final String JAXWS_ID = "com.privavik.eclipse.ws.jaxws";

	/**
	 * Returns true as soon as the job is scheduled, so whether generation succeeds is not reported
	 * here.
	 */
	public boolean generateBUWS(NewWebServiceBottomUpWizardPage clientPage) {
		Job wsImplementationJob = new JaxWSBUJob(clientPage);
		// The listener is attached before schedule() so that a job which finishes quickly cannot
		// end before its cleanup is registered.
		wsImplementationJob.addJobChangeListener(new DeleteTempFolderAdapter(wsImplementationJob));
		wsImplementationJob.schedule();
		return true;
	}

	public void generateWS(NewWebServiceTopDownWizardPage clientPage) {
		Job wsImplementationJob = new JAXWSJob(clientPage);
		wsImplementationJob.addJobChangeListener(new DeleteTempFolderAdapter(wsImplementationJob));
		wsImplementationJob.schedule();
	}

	public static class DeleteTempFolderAdapter extends JobChangeAdapter {

		private Job job;
		
		public DeleteTempFolderAdapter(Job job) {
			this.job = job;
		}

		@Override
		public void done(IJobChangeEvent event) {
			try {
				// When the job returns no folder, there is nothing to delete. A delete is forced
				// (true), and a CoreException it throws is dropped.
				IFolder folder = job.getAdapter(IFolder.class);
				if (folder != null)
					folder.delete(true, null);
			} catch (CoreException e) {
			}

		}
	}

	public String getId() {
		return JAXWS_ID;
	}

	public String getName() {
		return Messages.JAXWSFramework_label_jaxws;
	}

	public int getPriority() {
		return 0;
	}

	public NewWebServiceBottomUpWizardPage getNewBottomUpWizardPage() {
		return new NewJAXWSBottomUpWizardPage();
	}

	public NewWebServiceTopDownWizardPage getNewTopDownWizardPage(MissingLibraryWizardPage missingLibraryPage, int mode) {
		return new NewJAXWSTopDownWizardPage(missingLibraryPage, mode);
	}

	public ProjectCapsHelper getProjectCapsHelper(Composite frameworkComposite) {
		return null;
	}

	/**
	 * Returns null when the project is acceptable and an error status otherwise. The message for a
	 * missing project depends on whether the page is in client mode.
	 */
	public IStatus validate(NewBlueWSScenarioWizardPage page) {
		IProject project = page.getProject();
		if (project == null)
			return new StatusInfo(IStatus.ERROR, page.isClientMode() ? Messages.JAXWSFramework_error_create_java_project
					: Messages.JAXWSFramework_error_create_jee5_project);
		if (!page.isClientMode()) {
			IWebProject wp = JEEProjectManager.createWebProject(project);
			if (wp == null || !wp.isJEE5PlusSpec())
				return new StatusInfo(IStatus.ERROR, Messages.JAXWSFramework_error_jee5_project_required);
		} else if (!isJava5(project))
			return new StatusInfo(IStatus.ERROR, Messages.JAXWSFramework_error_java5_required);
		return null;
	}
	
	protected boolean isJava5(IProject project) {
		String compilerLevel = JavaMetaUtils.getCompilerLevel(project);
		// With no compiler level the project is treated as 1.4, so it fails the Java 5 check.
		if (compilerLevel == null)
			compilerLevel = "1.4";
		String[] levelParts = compilerLevel.split("\\.");
		// Levels without a "1." prefix (e.g. "9", "11") carry the version directly
		if (levelParts.length < 2)
			return Integer.parseInt(levelParts[0]) >= 5;
		// For example, "1.6" splits into ["1","6"] and 6 >= 5 gives true, while "1.4" gives false.
		int minor = Integer.parseInt(levelParts[1]);
		if (minor >= 5)
			return true;
		return false;
	}
}
