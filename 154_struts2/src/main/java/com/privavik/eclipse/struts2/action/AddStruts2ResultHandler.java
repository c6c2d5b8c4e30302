/*
 * Adds a result to a Struts2 action. isEnabled accepts three selections: text inside an action
 * element, the action element itself, or a Struts2ActionEditPart in a Struts2Editor. For text, it
 * moves the selection to the enclosing action element so execute sees the element. execute then
 * either runs a Struts2ResultCreationCommand in diagram mode or opens NewStruts2ResultWizard with
 * the action element as parent.
 */
package com.privavik.eclipse.struts2.action;

import com.privavik.eclipse.struts2.editor.Struts2Editor;
import com.privavik.eclipse.struts2.editor.Struts2EditorUtils;
import com.privavik.eclipse.struts2.model.commands.Struts2CommandHelper;
import com.privavik.eclipse.struts2.model.commands.Struts2ResultCreationCommand;
import com.privavik.eclipse.struts2.model.di.Struts2GraphNode;
import com.privavik.eclipse.struts2.model.di.Struts2ResultNode;
import com.privavik.eclipse.struts2.model.parts.Struts2ActionEditPart;
import com.privavik.eclipse.struts2.wizard.NewStruts2ResultWizard;
import com.privavik.eclipse.struts2.wizard.Struts2Tags;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.gef.EditPart;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IEditorPart;
import org.eclipse.wst.xml.core.internal.document.ElementImpl;
import org.eclipse.wst.xml.core.internal.document.TextImpl;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AddStruts2ResultHandler extends EditStruts2ElementHandler {

  public AddStruts2ResultHandler() {
    super();
  }
  
 //just for outline selection
  private boolean resultCreatedFromOutline() {
	  // The outline test differs from the action handler: here only a DOM Element counts, and
	  // everything else is treated as an edit part.
	  return activeSelection instanceof Element;
  }
  
  //add a result from outline view
  private void invokeResultCreationCommandFromOutline() {
	  Struts2ResultCreationCommand command = new Struts2ResultCreationCommand(null, new Struts2ResultNode());
	  // The selected element becomes the parent of the new result.
	  command.setParentElement((Element)activeSelection);
	  Struts2CommandHelper.executeCommand(command);
  }

  //add a result from flow view
  private void invokeResultCreationCommandFromFlow() {
	  // The edit part's model is cast to Struts2GraphNode without a check, so a non-graph model
	  // fails here.
	  Struts2GraphNode parentNode = (Struts2GraphNode)((EditPart)activeSelection).getModel();
	  Struts2CommandHelper.executeCommand(new Struts2ResultCreationCommand(parentNode, new Struts2ResultNode()));
  }

  private void invokeNewResultCreationCommand() {
	  if (resultCreatedFromOutline()) {
		  invokeResultCreationCommandFromOutline();		 
	  } else
		  invokeResultCreationCommandFromFlow();
  }

  @Override
  public Object execute(ExecutionEvent event) {
	//command: for graphic diagram models. 
	  if (Struts2EditorUtils.isModifyDIModel())
		  invokeNewResultCreationCommand();
	  else { //wizard: for text editor model.
	      IDOMNode node = (IDOMNode) activeSelection;
	      IDOMModel model = node.getModel();

	      // The selection is passed as the parent element. isEnabled has already redirected a text
	      // selection to its action element, so this cast holds for the text cases it enables.
	      NewStruts2ResultWizard wizard = new NewStruts2ResultWizard(
			    model,
			    (Element) activeSelection);
        
          WizardDialog dialog = new WizardDialog(null, wizard);
          dialog.open();
	  }
	  
    return null;
  }

  @Override
  public Node getEditableElement(Node currentNode) {
    // An attribute is mapped to its owner element, and only action elements qualify; for example,
    // a name attribute on an action element yields that action element. Unlike the base version,
    // wizardType is left untouched, because this class overrides execute.
    if (currentNode instanceof Attr)
      currentNode = ((Attr) currentNode).getOwnerElement();
    if (currentNode instanceof ElementImpl
        && Struts2Tags.isNodeName(currentNode,"action"))
      return currentNode;
    return null;
  }

  @Override
  public boolean isEnabled() {
    correctContext();
    // Text inside an action element is replaced by that element, so the wizard receives the action
    // rather than the text node.
    if (activeSelection instanceof TextImpl) {
      TextImpl textImpl = (TextImpl) activeSelection;
      Node parentNode = textImpl.getParentNode();
      if (parentNode instanceof Element) {
        if (isStruts2Config() && Struts2Tags.isNodeName(parentNode, "action")) {
          activeSelection = parentNode;
          return true;
        }
      }
    } else if (activeSelection instanceof Element) {
      Element element = (Element) activeSelection;
      if (isStruts2Config() && Struts2Tags.isNodeName(element, "action"))
        return true;
    } else if (activeSelection instanceof EditPart) {
    	IEditorPart editorPart = Struts2EditorUtils.getActiveEditor();
        if (editorPart instanceof Struts2Editor && 
		    activeSelection instanceof Struts2ActionEditPart) 
        	return true;
    }
    return false;
  }

}
