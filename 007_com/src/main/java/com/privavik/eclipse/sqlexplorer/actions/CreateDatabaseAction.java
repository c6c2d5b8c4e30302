/*
 * Opens a CreateDatabaseWizard for a given session. When the wizard ends with OK, the session is
 * reconnected. If the reconnect throws, the session is closed instead.
 */
package com.privavik.eclipse.sqlexplorer.actions;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerImages;
import com.privavik.eclipse.sqlexplorer.model.SQLExplorerUtil;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;
import com.privavik.eclipse.sqlexplorer.wizards.CreateDatabaseWizard;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardDialog;

public class CreateDatabaseAction extends Action  {

	private static final ImageDescriptor CREATE_DATABASE_IMAGE= 
		ImageDescriptor.createFromURL(
			SQLExplorerImages.getDatabaseIcon());
	
	private SessionTreeNode _sessionNode;

	public CreateDatabaseAction(SessionTreeNode sessionNode) {
		_sessionNode = sessionNode;
	}
	


	public void run() {
		vU.AP__111164asdfae2342fa(true);
		
		// With a null session, run does nothing after the leading call.
		if (_sessionNode != null){
			
			WizardDialog dialog = new WizardDialog(null, new CreateDatabaseWizard(_sessionNode));			
			
			// open blocks until the dialog closes and returns 0 (Window.OK) when the wizard
			// finishes, so a cancel skips the refresh.
			int ok = dialog.open();
			
			if (ok == 0){
				refresh();
			}
			
		}
	}
	
	public String getText(){
		return Messages.CreateDatabaseAction_Create_database;
	}
	
	public String getToolTipText(){
	
		return Messages.CreateDatabaseAction_Create_database;
	}
	
	public ImageDescriptor getImageDescriptor() {
		return CREATE_DATABASE_IMAGE;
	}
	
	public ImageDescriptor getHoverImageDescriptor() {
		return CREATE_DATABASE_IMAGE;
	}
	
	/**
	 * Any exception from reconnnect, checked or unchecked, closes the session rather than
	 * propagating to the caller.
	 */
	private void refresh(){
		try{
		SQLExplorerUtil.reconnnect(_sessionNode, true);
		}
		catch(Exception ex){
			this._sessionNode.close();
		}
		
		
	}
	


}
