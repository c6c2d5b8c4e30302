/*
 * Drop listener for a mapping section that accepts either database table nodes or workspace
 * resources. Table nodes open NewHibernateMappingWizard for the dragged tables against the
 * project's Hibernate project, or show a warning when the project has none. Resources go to
 * DnDSupportUtil.addFiles with the stored configuration. drop reads the project and configuration
 * fields, so setProject and setConfiguration need to be called before a drop arrives.
 */
package com.privavik.eclipse.hibernate.dnd;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.IHibernateConfiguration;
import com.privavik.eclipse.hibernate.wizards.NewHibernateMappingWizard;
import com.privavik.eclipse.sqlexplorer.model.TableNode;
import com.privavik.eclipse.sqlexplorer.views.TableNodeTransfer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.part.ResourceTransfer;

public final class MappingSectionDropSupport extends DropTargetAdapter {

    private final Shell shell;
    private IProject project;
    private IHibernateConfiguration configuration;


    public MappingSectionDropSupport(Shell shell) {
    	this.shell = shell;
    }
    
	public void drop(DropTargetEvent event) {
		TransferData currentDataType = event.currentDataType;
		Transfer nodeTransfer = TableNodeTransfer.getInstance();
		Transfer resourceTransfer = ResourceTransfer.getInstance();
		if (nodeTransfer.isSupportedType(currentDataType)) {
			HibernateProject hp = HibernateCore.getHibernateProject(project);
			if (hp != null) {
				Object[] tables = (Object[]) event.data;
				// Copies the untyped array into a TableNode array for the wizard constructor; each
				// element must be a TableNode or the cast fails.
				TableNode[] nodes = new TableNode[tables.length];
				for (int i = 0; i < tables.length; i++) {
					TableNode existingNode = (TableNode) tables[i];
					nodes[i] = existingNode;
				}
				
				IWorkbenchWindow window = Util.getActiveWorkbenchWindow();
				NewHibernateMappingWizard wiz = new NewHibernateMappingWizard(nodes);
				wiz.init(window.getWorkbench(), null);
				wiz.setTargetHibernateProject(hp);
				// This local shell from the active workbench window parents the wizard and hides
				// the field. The field is still used for the warning and for addFiles.
				Shell shell = window.getShell();
				WizardDialog dialog = new WizardDialog(shell, wiz);
				dialog.create();
				dialog.open();
			} else {
				MessageDialog.openWarning(shell, "Hibernate Mapping",
						"The project is not a Hibernate project.");
			}
		} else if (resourceTransfer.isSupportedType(currentDataType)) {
			try {
				DnDSupportUtil.addFiles((IResource[]) event.data,
						configuration, shell, project);
			} catch (CoreException e) {
				// A CoreException is only logged; no dialog is shown for it.
				HibernateCore.getDefault().log(e);
			}
		}
	}

    public void dropAccept(DropTargetEvent event) {
    	int eventDataType = event.operations;
    	// When the source allows copying, the drop is switched to a copy operation; otherwise the
    	// detail is left as SWT set it.
    	if ((eventDataType & DND.DROP_COPY) == DND.DROP_COPY) {
    		event.detail = DND.DROP_COPY;
    	}
    }

	public void setConfiguration(IHibernateConfiguration configuration) {
		this.configuration = configuration;
	}

	public void setProject(IProject project) {
		this.project = project;
	}
}
