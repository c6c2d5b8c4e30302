/*
 * Turns the current diagram selection into one undoable delete: each selected node gets a delete
 * command for itself and for all its nested child edit parts, and each selected connection of a
 * supported kind gets an edge delete command. run() collects these into a CompoundCommand. A
 * per-run map of handled edit parts ensures that a node reached both by selection and through a
 * selected parent gets only one command. Node commands are chosen by edit-part type and built from
 * the model node, its parent node and its DOM element. Deleting a result also chains a request to
 * shrink the figure that contained it.
 */
package com.privavik.eclipse.struts2.action;

import com.privavik.eclipse.struts2.model.commands.Struts2ActionDeteteCommand;
import com.privavik.eclipse.struts2.model.commands.Struts2CommandHelper;
import com.privavik.eclipse.struts2.model.commands.Struts2DeleteCommand;
import com.privavik.eclipse.struts2.model.commands.Struts2ExtendsDeleteCommand;
import com.privavik.eclipse.struts2.model.commands.Struts2PackageDeleteCommand;
import com.privavik.eclipse.struts2.model.commands.Struts2ResultDeleteCommand;
import com.privavik.eclipse.struts2.model.commands.Struts2WebResEdgeDeletionCommand;
import com.privavik.eclipse.struts2.model.commands.Struts2WebResourceDeleteCommand;
import com.privavik.eclipse.struts2.model.di.Struts2ActionNode;
import com.privavik.eclipse.struts2.model.di.Struts2GraphEdge;
import com.privavik.eclipse.struts2.model.di.Struts2GraphNode;
import com.privavik.eclipse.struts2.model.di.Struts2IncludeNode;
import com.privavik.eclipse.struts2.model.di.Struts2PackageNode;
import com.privavik.eclipse.struts2.model.di.Struts2ResultNode;
import com.privavik.eclipse.struts2.model.parts.Struts2ActionEditPart;
import com.privavik.eclipse.struts2.model.parts.Struts2ConnectionEditPart;
import com.privavik.eclipse.struts2.model.parts.Struts2ExtendsEditPart;
import com.privavik.eclipse.struts2.model.parts.Struts2GraphNodeEditPart;
import com.privavik.eclipse.struts2.model.parts.Struts2IncludeEditPart;
import com.privavik.eclipse.struts2.model.parts.Struts2PackageEditPart;
import com.privavik.eclipse.struts2.model.parts.Struts2ResultEditPart;
import com.privavik.eclipse.struts2.model.parts.Struts2WebResourceEdgeEditPart;
import com.privavik.eclipse.struts2.model.parts.Struts2WebResourceEditPart;
import com.privavik.eclipse.struts2.wizard.Struts2ActionResult;
import com.privavik.eclipse.struts2.wizard.Struts2Include;
import com.privavik.eclipse.struts2.wizard.Struts2Package;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.ui.actions.DeleteAction;
import org.eclipse.ui.IWorkbenchPart;
import org.w3c.dom.Element;

public class Struts2DeleteAction extends DeleteAction {

    /**
     * Edit parts that already have a delete command in the current run. It is cleared at the start
     * of run() and checked before a command is created, so no edit part is deleted twice within
     * one CompoundCommand.
     */
    private Map<Struts2GraphNodeEditPart, Command> graphNodeCommandMap = new HashMap<Struts2GraphNodeEditPart, Command>();

    public Struts2DeleteAction(IWorkbenchPart workbenchPart) {
        super(workbenchPart);
    }

    /**
     * Reaches the DOM element by unwrapping the node's semantic model for package, action, result
     * and include nodes. Any other node type yields null, so callers must accept a null element.
     */
    private Element getElement(Struts2GraphNode graphNode) {
        if ((graphNode instanceof Struts2PackageNode)) {
            Struts2Package pkg = (Struts2Package) graphNode.getSemanticModel();
            return pkg.getElement();
        } else if ((graphNode instanceof Struts2ActionNode)) {
            com.privavik.eclipse.struts2.wizard.Struts2Action action = (com.privavik.eclipse.struts2.wizard.Struts2Action) graphNode.getSemanticModel();
            return action.getElement();
        } else if ((graphNode instanceof Struts2ResultNode)) {
            Struts2ActionResult result = (Struts2ActionResult) graphNode.getSemanticModel();
            return result.getElement();
        } else if ((graphNode instanceof Struts2IncludeNode)) {
            Struts2Include include = (Struts2Include) graphNode.getSemanticModel();
            return include.getElement();
        }
        return null;
    }

    /**
     * Returns proper delete command for the given graph node edit part or null.
     */
    private Command getGraphNodeDeleteCommand(
            Struts2GraphNodeEditPart graphNodeEditPart) {
        // The model is cast to Struts2GraphNode. Its parent node and DOM element are passed to
        // every command variant except the web resource command, which takes no element.
        Struts2GraphNode childNode = (Struts2GraphNode) graphNodeEditPart
                .getModel();
        Element childElement = getElement(childNode);
        Struts2GraphNode parentNode = childNode.getParentNode();
        // Each branch registers its command in graphNodeCommandMap before returning it. An edit
        // part of any other type gets no command, and the method returns null.
        if (graphNodeEditPart instanceof Struts2PackageEditPart) {
            Command deleteCommand = new Struts2PackageDeleteCommand(parentNode,
                    childNode, childElement);
            graphNodeCommandMap.put(graphNodeEditPart, deleteCommand);
            return deleteCommand;
        } else if (graphNodeEditPart instanceof Struts2ActionEditPart) {
            Command deleteCommand = new Struts2ActionDeteteCommand(parentNode,
                    childNode, childElement);
            graphNodeCommandMap.put(graphNodeEditPart, deleteCommand);
            return deleteCommand;
        } else if (graphNodeEditPart instanceof Struts2IncludeEditPart) {
            Command deleteCommand = new Struts2DeleteCommand(parentNode,
                    childNode, childElement);
            graphNodeCommandMap.put(graphNodeEditPart, deleteCommand);
            return deleteCommand;
        } else if (graphNodeEditPart instanceof Struts2WebResourceEditPart) {
            Command deleteCommand = new Struts2WebResourceDeleteCommand(
                    parentNode, childNode);
            graphNodeCommandMap.put(graphNodeEditPart, deleteCommand);
            return deleteCommand;
        } else if (graphNodeEditPart instanceof Struts2ResultEditPart) {     
        	Command command = new Struts2ResultDeleteCommand(parentNode,
                    childNode, childElement);
        	graphNodeCommandMap.put(graphNodeEditPart, command);        	
        	// The result's parent edit part owns the figure that has to shrink once the result is
        	// gone.
        	AbstractGraphicalEditPart editPart = (AbstractGraphicalEditPart)graphNodeEditPart.getParent();
        	        
            IFigure figure = editPart.getFigure();
            // calculate the current size of the parent
            Dimension oldSize = figure.getBounds().getSize();
            // just remove 21 pixels to get new default size of the
            // package
            Dimension newSize = figure.getPreferredSize();
            // Worked example: a preferred size of 200x83 and current bounds of 200x90 give a
            // newSize of 200x62 and a difference of 0x-28, so the request shrinks the parent by 28
            // pixels. When the preferred height is exactly 41, no resize is requested and only the
            // delete command is returned.
            if (newSize.height != 41) {
            	newSize = new Dimension(newSize.width, newSize.height - 21);
            	Dimension difference = newSize.getDifference(oldSize);

            	// The resize is requested from the grandparent with REQ_RESIZE_CHILDREN and names
            	// the parent as the part to resize, so the container's policy supplies the
            	// command.
            	ChangeBoundsRequest cbRequest = new ChangeBoundsRequest(RequestConstants.REQ_RESIZE_CHILDREN);
            	cbRequest.setEditParts(editPart);
            	cbRequest.setSizeDelta(difference);

            	// Get the command for shrinking parent            
            	Command command2  = editPart.getParent().getCommand(cbRequest);
            	// Chaining makes the deletion and the resize execute and undo as one unit. The map
            	// keeps only the unchained delete command.
            	Command chain = command.chain(command2);            
            	return chain;
            }
        	return command;
        }
        return null;
    }

    /**
     * Returns proper delete command for the given graph edge edit part or null.
     */
    private Command getGraphEdgeDeleteCommand(
            Struts2ConnectionEditPart graphEdgeEditpart) {
        // The DOM element comes from the edge's source node and is passed only to the web resource
        // edge command; the extends command works from the edge alone. Other connection types
        // return null, and run() drops them.
        Struts2GraphEdge graphEdge = (Struts2GraphEdge) graphEdgeEditpart
                .getModel();
        Element graphElement = getElement(graphEdge.getSourceNode());
        if ((graphEdgeEditpart instanceof Struts2ExtendsEditPart)) {
            return new Struts2ExtendsDeleteCommand(graphEdge);
        } else if (graphEdgeEditpart instanceof Struts2WebResourceEdgeEditPart) {
            return new Struts2WebResEdgeDeletionCommand(graphEdge, graphElement);
        }
        return null;
    }

    /* Collects delete commands for all children of the parent edit part */
    private void getNodeChildrenDeleteCommands(
            Struts2GraphNodeEditPart parentEditPart, CompoundCommand deleteCommands) {
        // Walks child edit parts depth first: a child's command is added before those of its own
        // descendants. Children already in graphNodeCommandMap are skipped.
        for (Iterator childrenIt = parentEditPart.getChildren().iterator(); childrenIt
                .hasNext();) {
            Object objectToDelete = childrenIt.next();
            if(graphNodeCommandMap.get((Struts2GraphNodeEditPart) objectToDelete) != null)
            	continue;
            if ((objectToDelete instanceof Struts2GraphNodeEditPart)) {
                Command deleteCommand = getGraphNodeDeleteCommand((Struts2GraphNodeEditPart) objectToDelete);
                if (deleteCommand != null) {
                    graphNodeCommandMap.put((Struts2GraphNodeEditPart) objectToDelete,
                            deleteCommand);
                    deleteCommands.add(deleteCommand);
                    // Recursion descends only into children whose own command was built and that
                    // have children of their own.
                    if (!((Struts2GraphNodeEditPart) objectToDelete).getChildren().isEmpty())
                            getNodeChildrenDeleteCommands(
                            		(Struts2GraphNodeEditPart)objectToDelete, deleteCommands);
                }
            }
        }
    }

    public void run() {
    	// For each selected node, the descendants' commands are added first and its own command
    	// last, so the compound removes children before their parent.
    	CompoundCommand deleteCommands = new CompoundCommand();
    	
    	// Emptying the map here keeps edit parts handled in an earlier run from being skipped now.
    	graphNodeCommandMap.clear();
        for (Iterator iterator = getSelectedObjects().iterator(); iterator
                .hasNext();) {
            Object objectToDelete = iterator.next();
            if ((objectToDelete instanceof Struts2GraphNodeEditPart)) {
        		// Example: selecting an action and then its package yields a single action
        		// command, because the package's descent skips the already mapped action.
        		if(graphNodeCommandMap.get((Struts2GraphNodeEditPart) objectToDelete) != null)
                	continue;
        		getNodeChildrenDeleteCommands((Struts2GraphNodeEditPart) objectToDelete, deleteCommands);
        		Command nodeDeleteCommand = getGraphNodeDeleteCommand((Struts2GraphNodeEditPart) objectToDelete);
            	if(nodeDeleteCommand != null)        		  
            		deleteCommands.add(nodeDeleteCommand);
            } else  if (objectToDelete instanceof Struts2ConnectionEditPart) {
            	Command edgeDeleteCommand = getGraphEdgeDeleteCommand((Struts2ConnectionEditPart) objectToDelete);
            	if(edgeDeleteCommand != null)
            		deleteCommands.add(edgeDeleteCommand);
            }
        }
        // An empty compound, for instance when only unsupported parts are selected, is never
        // executed.
        if(!deleteCommands.isEmpty())        	
        	Struts2CommandHelper.executeCommand(deleteCommands);
    }

}
