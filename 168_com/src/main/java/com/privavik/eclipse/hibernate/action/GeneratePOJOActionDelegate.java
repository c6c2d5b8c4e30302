/*
 * Opens the POJO generation wizard for the mapping files currently selected. selectionChanged
 * stores the selected elements and enables the action only when each is in the same project as the
 * first; run builds the wizard from that project's HibernateProject and the stored list.
 */
package com.privavik.eclipse.hibernate.action;

import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.wizards.GeneratePOJOWizard;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IActionDelegate;

public class GeneratePOJOActionDelegate implements IActionDelegate {
	private List mappingFiles; // of IFile selected

	public void run(IAction action) {
		GeneratePOJOWizard wizard = new GeneratePOJOWizard(getHibernateProject(), mappingFiles);
		WizardDialog dialog = new WizardDialog(null, wizard);
		dialog.open();
	}
	
	private HibernateProject getHibernateProject() {
		HibernateProject hibernateProject = null;
		// Returns null when no files are stored, so the wizard may receive a null project.
		if(mappingFiles != null && mappingFiles.size() != 0){
			IFile file = (IFile) this.mappingFiles.get(0);
			IProject project = file.getProject();
			hibernateProject = HibernateCore.getHibernateProject(project);
		}
		
		return hibernateProject;
	}

	public void selectionChanged(IAction action, ISelection selection) {
		boolean enable = false;
		if(selection instanceof StructuredSelection){
			// Every element is cast to IFile here and in getHibernateProject, so the selection is
			// expected to hold only files; an empty list leaves the action disabled.
			mappingFiles = ((StructuredSelection) selection).toList();
			if(mappingFiles.size() > 0){
				IFile mFile = (IFile) mappingFiles.get(0);
				IProject project = mFile.getProject();
				int i = 1;
				// Stops at the first file from another project, so i equals the size only when all
				// match; e.g. three files with the second one elsewhere break at i == 1 and keep
				// the action disabled.
				for(; i<mappingFiles.size(); i++){
					mFile = (IFile) mappingFiles.get(i);
					if(!project.equals(mFile.getProject())) break;
				}
				if(i == mappingFiles.size()) enable = true;
			}
		}else{
			this.mappingFiles = null;
		}
		action.setEnabled(enable);
	}

}
