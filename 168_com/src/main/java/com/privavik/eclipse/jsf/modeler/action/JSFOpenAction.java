package com.privavik.eclipse.jsf.modeler.action;

import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.jsf.modeler.model.JSFFlowResource;
import com.privavik.eclipse.jsf.modeler.part.JSFFlowResourceEditPart;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Opens the page of the selected resource of the flow diagram (also done by a double-click on it):
 * its path is the view id, relative to the web root of the config's project.
 */
public class JSFOpenAction extends SelectionAction {

	public static final String ID = "com.privavik.eclipse.modeling.action.open"; //$NON-NLS-1$

	public JSFOpenAction(IWorkbenchPart part) {
		super(part);
		setId(ID);
		setText("Open"); //$NON-NLS-1$
	}

	/** Enabled when exactly one resource is selected. */
	protected boolean calculateEnabled() {
		List selected = getSelectedObjects();
		return selected.size() == 1 && selected.get(0) instanceof JSFFlowResourceEditPart;
	}

	public void run() {
		openResourceFile((JSFFlowResource) ((JSFFlowResourceEditPart) getSelectedObjects().get(0)).getModel());
	}

	/** The file of the resource's view id in the project's web root, or null (no web project, no such file). */
	public static IFile findResourceFile(JSFFlowResource resource) {
		IProject project = resource.getDiagram().getConfigEditor().getProject();
		IWebProject webProject = J2EECore.getDefault().getWebProject(project);
		if (webProject == null || resource.getPath() == null)
			return null;
		IFile file = webProject.findJspFile(resource.getPath());
		return file != null && file.exists() ? file : null;
	}

	/** Opens the resource's file in its editor; says so when there is no such file. */
	public static boolean openResourceFile(JSFFlowResource resource) {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IFile file = findResourceFile(resource);
		if (file == null) {
			MessageDialog.openInformation(window == null ? null : window.getShell(), "Open", //$NON-NLS-1$
					"There is no file for " + resource.getPath() + " in the web root."); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		try {
			IDE.openEditor(window.getActivePage(), file);
			return true;
		} catch (PartInitException e) {
			MessageDialog.openError(window.getShell(), "Open", e.getMessage()); //$NON-NLS-1$
			return false;
		}
	}
}
