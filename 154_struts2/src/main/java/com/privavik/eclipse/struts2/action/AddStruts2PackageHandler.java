/*
 * Adds a Struts2 package. In diagram mode it switches to incremental layout and runs a
 * Struts2PackageCreationCommand whose parent is the active editor's diagram root. In text mode it
 * opens NewPackageWizard on the selected node's DOM model.
 */
package com.privavik.eclipse.struts2.action;

import com.privavik.eclipse.struts2.editor.Struts2Editor;
import com.privavik.eclipse.struts2.editor.Struts2EditorUtils;
import com.privavik.eclipse.struts2.model.commands.Struts2CommandHelper;
import com.privavik.eclipse.struts2.model.commands.Struts2PackageCreationCommand;
import com.privavik.eclipse.struts2.model.di.Struts2DiagramNode;
import com.privavik.eclipse.struts2.model.di.Struts2PackageNode;
import com.privavik.eclipse.struts2.wizard.NewPackageWizard;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;

public class AddStruts2PackageHandler extends EditStruts2ElementHandler {

  public AddStruts2PackageHandler() {
    super();
  }

  @Override 
  public boolean isEnabled() {
    correctContext();
    return isStruts2Config();
  }
  
  @Override
  public Object execute(ExecutionEvent event) {
	//command: for graphic diagram models. 
	  if (Struts2EditorUtils.isModifyDIModel()) {
		  initIncrementalLayout();
		  // The active editor is assumed to be a Struts2Editor; any other editor makes this cast
		  // fail.
		  Struts2Editor editor = (Struts2Editor)Struts2EditorUtils.getActiveEditor();
	      Struts2DiagramNode parentDiagramNode = editor.getDiagram();
	      Struts2CommandHelper.executeCommand(new Struts2PackageCreationCommand(parentDiagramNode, new Struts2PackageNode()));
	  } else { //wizard: for text editor model. 
		IDOMNode node = (IDOMNode) activeSelection;
		IDOMModel model = node.getModel();

		// Both element arguments are null in newStandalone mode, whereas the base handler's edit
		// path passes the selected element in editStandalone mode.
		NewPackageWizard wizard = new NewPackageWizard(model, 
				                                       null, 
				                                       null, 
				                                       NewPackageWizard.PKG_WIZ_MODE.newStandalone);
		
		WizardDialog dialog = new WizardDialog( null, wizard);
		dialog.open();
	  }
    return null;
  }

}
