/*
 * Opens the HQL editor on a new temporary .hql file for the selected Java project.
 * selectionChanged keeps the first selected element when it is a JDT JavaProject and clears the
 * field otherwise. When a project is stored, run builds a file path in the plugin's state location
 * and opens MEHQLEditor on it with that project.
 */
package com.privavik.eclipse.hibernate.action;

import com.privavik.eclipse.code.ui.action.LicenseValidatingActionDelegate;
import com.privavik.eclipse.core.util.EditorUtil;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.editors.HQLTempFileEditorInput;
import com.privavik.eclipse.hibernate.editors.MEHQLEditor;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.internal.core.JavaProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class OpenHQLEditorActionDelegate extends LicenseValidatingActionDelegate implements IObjectActionDelegate {

	private IWorkbenchPart part; 
	protected JavaProject project;
	
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.part = targetPart;
	}

	/**
	 * Only the first element counts, so a mixed selection qualifies when a Java project comes
	 * first.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		if(selection instanceof IStructuredSelection){
			Object obj = ((IStructuredSelection) selection).getFirstElement();
			if(obj instanceof JavaProject){
				this.project = (JavaProject)obj;
				return;
			}
		}
		this.project = null;
	}

	public void run(IAction action) {		
		// Does nothing when the current selection has no Java project first.
		if(project != null){
			IPath path = HibernateCore.getDefault().getStateLocation();
			StringBuffer fileName = new StringBuffer("/_"); //$NON-NLS-1$
			// The name is "_" plus the hash code of a fresh object, giving a path such as
			// "/_12345678.hql" under the state location.
			fileName.append(new Object().hashCode());
			fileName.append(".hql"); //$NON-NLS-1$
			path = path.append(fileName.toString());
			
			// getStore only makes a handle for the path on the local file system; no file is
			// created here.
			IFileStore file = EFS.getLocalFileSystem().getStore(path);
			IEditorInput input = new HQLTempFileEditorInput(file, Messages.OpenHQLEditorActionDelegate_editor_tab_name, project.getProject());
			EditorUtil.openEditor(input, MEHQLEditor.ID);			
		}
	}

}
