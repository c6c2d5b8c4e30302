/*
 * Runs an edit command for a single selected navigation case in the JSF flow diagram.
 * calculateEnabled allows the action only when exactly one graphical edit part is selected and it
 * is a navigation-case part, and it remembers that part. run then wraps the part's model in a
 * JSFNavigationCaseEditingCommand and executes it on the command stack of the flow editor that
 * owns the case's diagram.
 */
package com.privavik.eclipse.jsf.modeler.action;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.jsf.Messages;
import com.privavik.eclipse.jsf.modeler.core.JSFFlowEditor;
import com.privavik.eclipse.jsf.modeler.model.JSFFlowNavigationCase;
import com.privavik.eclipse.jsf.modeler.model.command.JSFNavigationCaseEditingCommand;
import com.privavik.eclipse.jsf.modeler.part.JSFFlowNavigationCaseEditPart;

import java.util.List;

import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

public class JSFPropertiesAction extends SelectionAction {

	public static final String ID = "com.privavik.eclipse.modeling.action.properties";
	public static final String TEXT = Messages.JSFPropertiesAction_text;  
	private GraphicalEditPart selectedPart;
	
	public JSFPropertiesAction(IWorkbenchPart workbenchPart) {
		super(workbenchPart);
		setId(ID);
		setText(TEXT);
	}

	protected boolean calculateEnabled() {
		List selectedObjects = getSelectedObjects();
		if (selectedObjects.size() != 1) 
			return false;
		if (!(selectedObjects.get(0) instanceof GraphicalEditPart))
			return false;

		GraphicalEditPart part = (GraphicalEditPart)selectedObjects.get(0);
		if (part instanceof JSFFlowNavigationCaseEditPart) {
			// selectedPart is set only here and never cleared, so run depends on calculateEnabled
			// having accepted the current selection first.
			selectedPart = part;
			return true;
		}
		
		return false;
	}

	public void run() {

		vU.A__111164asdfae2342fa(true);
				
		JSFFlowNavigationCase navCase = (JSFFlowNavigationCase) selectedPart.getModel();
		JSFNavigationCaseEditingCommand cmd = new JSFNavigationCaseEditingCommand(navCase);

		// The command stack comes from the flow editor that owns the source node's diagram, not
		// from the workbench part this action was created with.
		JSFFlowEditor modelingGraphicalViewerEditor = navCase.getSource().getDiagram().getFlowEditor();
		Class commandStackClass;
		// The Class for CommandStack is looked up by name once and kept in the static field below,
		// which all instances share.
		if ((commandStackClass = commandStackClassCache) == null) {
			try {
				commandStackClass = Class.forName("org.eclipse.gef.commands.CommandStack");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			commandStackClassCache = commandStackClass;
		}
		CommandStack commandStack = (CommandStack) modelingGraphicalViewerEditor.getAdapter(commandStackClass);
		commandStack.execute(cmd);
	}

	static Class commandStackClassCache;
}
