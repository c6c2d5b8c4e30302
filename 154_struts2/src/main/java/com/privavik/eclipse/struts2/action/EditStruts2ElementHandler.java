/*
 * Holds the selected node of a Struts2 config file and opens the matching edit wizard for it.
 * setEnabled stores the evaluation context and the first selected element. isEnabled refreshes
 * that selection from the active editor, checks that the file is a Struts2 config, and narrows the
 * selection to an action, result or package element. That last step also records in wizardType
 * which wizard execute should open. execute therefore relies on isEnabled having run first, and
 * subclasses reuse correctContext, isStruts2Config and initIncrementalLayout.
 */
package com.privavik.eclipse.struts2.action;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizard;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.struts2.editor.Struts2Editor;
import com.privavik.eclipse.struts2.editor.Struts2EditorUtils;
import com.privavik.eclipse.struts2.editor.layout.Struts2YFilesLayoutEditPart;
import com.privavik.eclipse.struts2.model.di.Struts2ActionNode;
import com.privavik.eclipse.struts2.model.di.Struts2GraphNode;
import com.privavik.eclipse.struts2.model.parts.Struts2DiagramEditPart;
import com.privavik.eclipse.struts2.model.parts.Struts2GraphNodeEditPart;
import com.privavik.eclipse.struts2.wizard.NewPackageWizard;
import com.privavik.eclipse.struts2.wizard.NewStruts2ActionWizard;
import com.privavik.eclipse.struts2.wizard.NewStruts2ResultWizard;
import com.privavik.eclipse.struts2.wizard.Struts2ActionResult;
import com.privavik.eclipse.struts2.wizard.Struts2Package;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IEditorPart;
import org.eclipse.wst.xml.core.internal.document.ElementImpl;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class EditStruts2ElementHandler extends AbstractHandler {

  /**
   * Kept from setEnabled so that correctContext can later read the active part.
   */
  private IEvaluationContext currentEvalContext;

  /**
   * Shared with subclasses and reassigned by isEnabled, isStruts2Config and correctContext, so its
   * meaning depends on which ran last.
   */
  protected Object activeSelection;

  /**
   * Codes -1 for none, 0 for action, 1 for result and 2 for package; only getEditableElement sets
   * them.
   */
  private int wizardType;

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    if (wizardType == -1)
      return null;
    
    // The cast relies on isEnabled having left an ElementImpl in activeSelection.
    ElementImpl element = (ElementImpl) activeSelection;
    IDOMModel model = element.getModel();
    
    NewCoreWizard wizard = null;
    switch (wizardType) {
    case 0:
        // true opens the action wizard on the existing element rather than creating a new one.
        wizard = new NewStruts2ActionWizard(model, 
                                            element, 
                                            true);
      break;
    case 1:
      wizard = new NewStruts2ResultWizard(model, 
                                          element);
      break;
    case 2:
      wizard = new NewPackageWizard(model, 
                                    null, 
                                    element, 
                                    NewPackageWizard.PKG_WIZ_MODE.editStandalone);
      break;
      
    }
    if (wizard != null) {
		WizardDialog dialog = new WizardDialog( null, wizard);
		dialog.open();
    }
    return null;
  }

  protected void correctContext()
  {
    // The selection is taken only when it is both a TextSelection and an IStructuredSelection;
    // otherwise the one from setEnabled stays.
    if (currentEvalContext != null) {
      Object activePart = currentEvalContext.getVariable("activePart");
      if (activePart instanceof IEditorPart) {
        IEditorPart editor = (IEditorPart) activePart;
        Object selection = editor.getSite().getSelectionProvider().getSelection();
        if (selection instanceof TextSelection && selection instanceof IStructuredSelection) {
          activeSelection = ((IStructuredSelection)selection).getFirstElement();
        }
      }
    }
  }
  
  @Override
  public boolean isEnabled() {
    correctContext();
    if (!isStruts2Config())
      return false;
    // Narrowing here also sets wizardType as a side effect.
    if (activeSelection instanceof Node)
      activeSelection = getEditableElement((Node)activeSelection);
    return activeSelection instanceof ElementImpl;
  }

  protected boolean isStruts2Config() {

    if (activeSelection instanceof IDOMNode) {
      return isStruts2Config(activeSelection);
    } 
    
    // For diagram edit parts the selection is swapped for the DOM element behind the node's
    // semantic model, so the file check below can read its model.
    if (activeSelection instanceof Struts2GraphNodeEditPart) {
    	Struts2GraphNodeEditPart nodeEditPart = (Struts2GraphNodeEditPart)activeSelection;
        Struts2GraphNode graphNode = (Struts2GraphNode)nodeEditPart.getModel();
        Object semanticModel = graphNode.getSemanticModel();

        if (graphNode instanceof Struts2ActionNode)
          activeSelection =  ((com.privavik.eclipse.struts2.wizard.Struts2Action)semanticModel).getElement();
        else if (semanticModel instanceof Struts2Package)
  		  activeSelection =  ((Struts2Package)semanticModel).getElement();
        else if (semanticModel instanceof  Struts2ActionResult)
          activeSelection =  ((Struts2ActionResult)semanticModel).getElement();
        else if (activeSelection instanceof Struts2DiagramEditPart)
        	return true;
        
        return isStruts2Config(activeSelection);
    } 
    
    return false;
  }
  
  /**
   * Only the argument's nullness is checked; the model is always read from activeSelection. The
   * model's base location is resolved to a workspace file, whose content type must be the Struts2
   * config type.
   */
  private boolean isStruts2Config(Object selection) {
	if (selection != null) {
      IDOMModel model = ((IDOMNode) activeSelection).getModel();
      String path = model.getBaseLocation();
      IFile file = PlatformUtil.getWorkspaceRoot().getFile(new Path(path));
      return PlatformUtil.isContentType(file, "com.privavik.eclipse.struts2.config");
	}
	return false;
  }

  public void setEnabled(Object evaluationContext) {
    // The selection is cleared first, so a context without a structured selection leaves it null.
    activeSelection = null;
    
    if (evaluationContext instanceof IEvaluationContext) {
      
      currentEvalContext = (IEvaluationContext)evaluationContext;

      Object selection = ((IEvaluationContext) evaluationContext)
          .getVariable("selection");

      if (selection instanceof IStructuredSelection)
        activeSelection = ((IStructuredSelection) selection).getFirstElement();
    }
  }
  
  /**
   * Resets wizardType to -1 before matching, so a node that is not an action, result or package
   * element returns null and disables execute. Names are compared exactly, so a prefixed element
   * name does not match.
   */
  public Node getEditableElement(Node currentNode) {
    wizardType = -1;
    if (currentNode instanceof Attr) {
      currentNode = ((Attr) currentNode).getOwnerElement();
    }
    if (currentNode instanceof ElementImpl) {
      String name = ((Element)currentNode).getNodeName();

      if ("action".equals(name)) {
        wizardType = 0;
      } else if ("result".equals(name)) {
        wizardType = 1;
      } else if ("package".equals(name)) {
    	wizardType = 2;
      }
    }

    return wizardType != -1 ? currentNode : null;
  }

  protected void initIncrementalLayout() {
	//init incremental layout in layout manager 
	Struts2Editor editor = (Struts2Editor)Struts2EditorUtils.getActiveEditor();
	Struts2YFilesLayoutEditPart layoutEP = (Struts2YFilesLayoutEditPart)editor.getViewer().getContents();
    if (layoutEP != null) 
      layoutEP.setLayoutMode(Struts2YFilesLayoutEditPart.INCREMENTAL_LAYOUT); // incremental layout mode
 	
  }


}
