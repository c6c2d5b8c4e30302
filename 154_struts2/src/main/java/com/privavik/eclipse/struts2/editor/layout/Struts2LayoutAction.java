/*
 * Workbench action that starts automatic layout of the Struts2 diagram. It is enabled only when
 * the selection is exactly one object and that object is the diagram edit part. Running it
 * executes a command that sets the diagram edit part to auto-layout mode and revalidates its
 * figure, so draw2d lays the diagram out again. The diagram comes from the editor's viewer
 * contents, not from the selection, and the workbench part must be a Struts2Editor or the cast in
 * execute fails.
 */
package com.privavik.eclipse.struts2.editor.layout;

import com.privavik.eclipse.struts2.core.Messages;
import com.privavik.eclipse.struts2.editor.Struts2Editor;
import com.privavik.eclipse.struts2.model.commands.Struts2CommandHelper;
import com.privavik.eclipse.struts2.model.parts.Struts2DiagramEditPart;

import java.util.List;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.IWorkbenchPart;

public class Struts2LayoutAction extends SelectionAction {
	
	private Object selectedObject;
	public static String LAYOUT_FROM_SCRATCH = "LAYOUT_FROM_SCRATCH";
	public static String LAYOUT_SUBSET = "LAYOUT_SUBSET";

	public Struts2LayoutAction (IWorkbenchPart part) {
		super (part);
	}
	protected void init () {
        // This string is the action's id, the key it is registered and looked up under.
        setId("Auto Layout");
        setText(Messages.Struts2LayoutAction_txt_msg);
	}
    
	public void dispose () {
	}
	
	protected Command createLayoutCommand() {
        return new Command() {
            // Returns false so the command stack offers no undo for a layout run.
            public boolean canUndo() {
                return false;
            }
    
            public void execute() {
                Struts2DiagramEditPart diagramEditPart = (Struts2DiagramEditPart) ((Struts2Editor) getWorkbenchPart()).getViewer().getContents();
                diagramEditPart.setLayoutMode(Struts2YFilesLayoutEditPart.AUTO_LAYOUT);
                // Invalidating the figure makes draw2d run the layout again on its next validation
                // pass, and that pass picks up the new mode.
                diagramEditPart.getFigure().revalidate();
            }
        
        };
	}
    
	public void run() {
        Command layoutCommand = createLayoutCommand();
        
		Struts2CommandHelper.executeCommand(layoutCommand);
	}
	
    protected boolean calculateEnabled() {
        List selObjects = getSelectedObjects();
        // Multiple or empty selections disable the action even if they contain the diagram.
        if(selObjects.size() == 1) {
            selectedObject = selObjects.get(0);
            if(selectedObject instanceof Struts2DiagramEditPart)
                return true;
        }
        return false;
    }
    
    /**
     * Records the first selected element only when it is the diagram edit part, and null
     * otherwise; enablement is not recomputed here.
     */
    public void selectionChanged(SelectionChangedEvent e) {
        ISelection selection = e.getSelection();
        if(selection instanceof IStructuredSelection) {
            Object o = ((IStructuredSelection)selection).getFirstElement();
            if(o instanceof Struts2DiagramEditPart) {
                selectedObject = o;
                return;
            }
        }
        selectedObject = null;
    }
	
}
