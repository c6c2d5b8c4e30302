/*
 * Opens the mapping wizard for database tables selected in a tree. selectionChanged accepts the
 * selection only when every TableNode shares one schema or catalog, and stores those tables in
 * _nodes. run either calls preRunValidate and the inherited run, or shows an error when the tables
 * span more than one schema or catalog.
 */
package com.privavik.eclipse.hibernate.action;

import com.privavik.eclipse.code.ui.action.LicenseValidatingAction;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.wizards.NewHibernateMappingWizard;
import com.privavik.eclipse.sqlexplorer.model.IDatabaseModelElement;
import com.privavik.eclipse.sqlexplorer.model.TableNode;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbenchWindow;

public class NewHibernateMappingAction extends LicenseValidatingAction implements IActionDelegate {

	private TableNode[] _nodes;
	private boolean allowMapping;
	
	/**
	 * Opens the wizard on the tables stored in _nodes, parented to the active workbench window;
	 * create builds the dialog before open shows it.
	 */
	public void basicRun() {		

	   IWorkbenchWindow window = Util.getActiveWorkbenchWindow();
	   INewWizard wizard = new NewHibernateMappingWizard(_nodes);
	   wizard.init(window.getWorkbench(), null);
	   Shell parent = window.getShell();
	   WizardDialog dialog = new WizardDialog(parent, wizard);
	   dialog.create();
	   dialog.open();
	}

   public void run(IAction action) {
       if (allowMapping) {
           preRunValidate();
           // Calls the inherited no-argument run, not this one-argument delegate method.
           run();
       } else {
           MessageDialog.openError(null, Messages.NewHibernateMappingAction_dialog_error_title_unable_create_mappings, Messages.NewHibernateMappingAction_dialog_error_message_select_single_schema);           
       }
   }
   
	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IStructuredSelection) {
   		    List selectedNodes = ((IStructuredSelection)selection).toList();
		    
		    // An empty selection returns early and keeps the previous allowMapping and _nodes.
		    if (selectedNodes.size() == 0) {
		        return;
		    }
		    
	        // Every element is cast to TableNode, so the selection is expected to hold only
	        // tables.
	        IDatabaseModelElement schemaOrCatalog = ((TableNode)selectedNodes.get(0)).getSchemaOrCatalog();
	        allowMapping = true;
	        
	        for (Iterator iter = selectedNodes.iterator(); iter.hasNext();) {
	            TableNode node = (TableNode) iter.next();
	            // Compared by identity, so tables count as one schema or catalog only when they
	            // return the same element object.
	            if (node.getSchemaOrCatalog() != schemaOrCatalog) {
	                allowMapping = false;
	                break;
	            }
	        }
	        
	        // When mapping is refused, _nodes keeps the earlier tables, but run shows the error
	        // instead of using them.
	        if (allowMapping) {
	            _nodes = (TableNode[]) selectedNodes.toArray(new TableNode[selectedNodes.size()]);
	        }
		    
		} 
	}

}
