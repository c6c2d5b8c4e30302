/*
 * Adds a Struts2 action element, either through a diagram command or through a wizard. When
 * Struts2EditorUtils.isModifyDIModel() is true, it switches the diagram to incremental layout and
 * runs a Struts2ActionCreationCommand. The command's parent depends on where the selection came
 * from: the outline or a graphical edit part. Otherwise it opens NewStruts2ActionWizard on the DOM
 * model of the selected node.
 */
package com.privavik.eclipse.struts2.action;

import com.privavik.eclipse.struts2.editor.Struts2EditorUtils;
import com.privavik.eclipse.struts2.model.commands.Struts2ActionCreationCommand;
import com.privavik.eclipse.struts2.model.commands.Struts2CommandHelper;
import com.privavik.eclipse.struts2.model.di.Struts2ActionNode;
import com.privavik.eclipse.struts2.model.di.Struts2GraphNode;
import com.privavik.eclipse.struts2.model.di.Struts2PackageNode;
import com.privavik.eclipse.struts2.wizard.NewStruts2ActionWizard;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.Element;

public class AddStruts2ActionHandler extends EditStruts2ElementHandler {

  public AddStruts2ActionHandler() {
    super();
  }

  @Override
  public boolean isEnabled() {
    // correctContext may first replace activeSelection with the editor's first selected element.
    // Unlike the base isEnabled, the selection is not narrowed to an editable element, so any node
    // in a Struts2 config file enables the command.
    correctContext();
    return isStruts2Config();
  }
  
  //just for outline selection
  private boolean actionCreatedFromOutline() {
	  // Anything that is not a GraphicalEditPart counts as an outline selection, null included.
	  return !(activeSelection instanceof GraphicalEditPart);
  }

  //just for flow selection
  private boolean packageNodeSelected(Object activeSelection) {
	  return activeSelection instanceof Struts2PackageNode;
  }
  
  private boolean elementSelected(Object activeSelection) { 
	  return activeSelection instanceof Element;
  }
  
  //add an action from outline view
  private void invokeActionCreationCommandFromOutline() {
	  // The parent node is always null here, and a parent element is set only when the selection
	  // is a DOM Element; for any other selection the command gets neither.
	  Struts2ActionCreationCommand command = new Struts2ActionCreationCommand(null, new Struts2ActionNode());
	  if (elementSelected(activeSelection))
		  command.setParentElement((Element)activeSelection);
	  Struts2CommandHelper.executeCommand(command);
  }
  
  //add an action from flow view
  private void invokeActionCreationCommandFromFlow() {
	  // Stays null unless the selected edit part's model is a package node.
	  Struts2GraphNode parentNode = null;
	  // The cast is valid because this path is taken only when the selection is a
	  // GraphicalEditPart, which is an EditPart.
	  if (packageNodeSelected(((EditPart)activeSelection).getModel()))
	      parentNode = (Struts2GraphNode)((EditPart)activeSelection).getModel();
	  Struts2CommandHelper.executeCommand(new Struts2ActionCreationCommand(parentNode, new Struts2ActionNode()));
  }

  /**
   * Despite the name, this method only routes action creation to the outline path or the flow
   * path.
   */
  private void invokeNewPackageCreationCommand() {
	  if (actionCreatedFromOutline()) {
		  invokeActionCreationCommandFromOutline();		 
	  } else
		  invokeActionCreationCommandFromFlow();
  }
  
  @Override
  public Object execute(ExecutionEvent event) {
	//command: for graphic diagram models. 
	  if (Struts2EditorUtils.isModifyDIModel()) { 
		  initIncrementalLayout();
		  invokeNewPackageCreationCommand();
	      return null;
	  }
	  
	// In text mode the selection must be an IDOMNode, or this cast throws ClassCastException.
	IDOMNode node = (IDOMNode) activeSelection;
	IDOMModel model = node.getModel();

	Element packageElement = (activeSelection instanceof Element ? (Element)activeSelection :  null);
	// The third argument is false here, while the base handler's edit path passes true for an
	// existing action.
	NewStruts2ActionWizard wizard = new NewStruts2ActionWizard(model, 
			                                                   packageElement, 
			                                                   false);
	
	WizardDialog dialog = new WizardDialog( null, wizard);
	dialog.open();

	return null;
  }  

}
