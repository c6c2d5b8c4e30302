/*
 * Opens an editor on a temporary criteria file in the plugin's state directory, using the
 * inherited project field, and does nothing when no project is set.
 */
package com.privavik.eclipse.hibernate.action;

import com.privavik.eclipse.core.util.EditorUtil;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.editors.HQLTempFileEditorInput;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorInput;

public class OpenCriteriaEditorActionDelegate extends
		OpenHQLEditorActionDelegate {

	@Override
	public void run(IAction action) {
		if (project != null) {
			IPath stateLocation = HibernateCore.getDefault().getStateLocation();
			// The file name joins an underscore, the hash code of a fresh Object and the .crit
			// suffix; a hash of 12345 gives _12345.crit.
			IPath path = stateLocation.append("/_" //$NON-NLS-1$
					+ new Object().hashCode() + ".crit"); //$NON-NLS-1$
			IFileStore fileStore = EFS.getLocalFileSystem().getStore(path);
			IEditorInput editorInput = new HQLTempFileEditorInput(fileStore,
					Messages.OpenCriteriaEditorActionDelegate_editor_tab_name,
					project.getProject());
			// The editor is chosen by this id string.
			EditorUtil.openEditor(editorInput,
					"com.privavik.eclipse.hibernate.editors.mecriteriaeditor"); //$NON-NLS-1$
		}
	}

}
