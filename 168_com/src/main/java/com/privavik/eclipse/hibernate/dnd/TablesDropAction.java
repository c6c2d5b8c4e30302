/*
 * Handles a drop of database table nodes onto the editor of a Hibernate project's config file by
 * opening NewHibernateMappingWizard for those tables. run resolves the editor's resource and
 * requires it to be the project's configured config file. It then shows the wizard in the active
 * workbench window.
 */
package com.privavik.eclipse.hibernate.dnd;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.wizards.NewHibernateMappingWizard;
import com.privavik.eclipse.sqlexplorer.model.TableNode;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.wst.sse.ui.internal.AbstractDropAction;

public final class TablesDropAction extends AbstractDropAction {

	/**
	 * The IResource Class is looked up by name on first use and cached for all instances.
	 */
	static Class iResourceClass;

    public boolean run(DropTargetEvent event, IEditorPart targetEditor) {
        IEditorInput editorInput= targetEditor.getEditorInput();
        Class tempClass= null;
        if(iResourceClass == null) {
            try {
                iResourceClass= Class.forName("org.eclipse.core.resources.IResource"); //$NON-NLS-1$
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        tempClass= iResourceClass;
        IResource configFile= (IResource)editorInput.getAdapter(tempClass);
        if (configFile == null) {
            return false;
        }
        HibernateProject hp = HibernateCore.getHibernateProject(configFile.getProject());
		// The configured path string is compared with the portable form of the file's full path,
		// so any other file in a Hibernate project is refused.
		if (hp == null || !hp.getConfigFile().equals(configFile.getFullPath().toPortableString())) {
			return false;
		}
        // Each dropped object is cast to TableNode, so a drop of any other type fails the cast.
        Object[] tables = (Object[]) event.data;
        TableNode[] nodes = new TableNode[tables.length];
        for (int i = 0; i < tables.length; i++) {
            TableNode existingNode = (TableNode) tables[i];
            nodes[i] = existingNode;
        }
        IWorkbenchWindow window = Util.getActiveWorkbenchWindow();
        NewHibernateMappingWizard wiz = new NewHibernateMappingWizard(nodes);
        wiz.init(window.getWorkbench(), null);
		wiz.setTargetHibernateProject(hp);
        Shell shell = window.getShell();
        WizardDialog dialog = new WizardDialog(shell, wiz);
        dialog.create();
        dialog.open();
        return true;
    }
}
