/*
 * Turns moves, resizes and palette creations on the flow diagram into commands. A changed
 * constraint becomes a SetConstraintCommand for the moved resource. A create request becomes a
 * resource-creation command tied to the diagram's editors and XML document.
 */
package com.privavik.eclipse.jsf.modeler.policy;

import com.privavik.eclipse.jsf.modeler.model.JSFFlowDiagram;
import com.privavik.eclipse.jsf.modeler.model.JSFFlowResource;
import com.privavik.eclipse.jsf.modeler.model.command.JSFFlowResourceCreationCommand;
import com.privavik.eclipse.jsf.modeler.model.command.SetConstraintCommand;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.XYLayoutEditPolicy;
import org.eclipse.gef.requests.CreateRequest;

/**
 * FlowDiagram layout - can add new components and also move the existing children to new positions.
 */
public class JSFFlowDiagramLayoutEditPolicy extends XYLayoutEditPolicy
{
	/* (non-Javadoc)
	 * @see org.eclipse.gef.editpolicies.LayoutEditPolicy#createAddCommand(org.eclipse.gef.EditPart, java.lang.Object)
	 */
	protected Command createAddCommand( EditPart child, Object constraint )
	{
		// Returning null gives no command for reparenting a part into this diagram, so such drops
		// are refused.
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.gef.editpolicies.LayoutEditPolicy#createChangeConstraintCommand(org.eclipse.gef.EditPart, java.lang.Object)
	 */
	protected Command createChangeConstraintCommand( EditPart child, Object constraint )
	{
		/*
		 * Move it
		 */
		SetConstraintCommand locationCommand = new SetConstraintCommand();
		// Every child moved or resized here must have a JSFFlowResource model. The rectangle
		// carries both the new location and the new size.
		locationCommand.setPart((JSFFlowResource)child.getModel());
		locationCommand.setLocation((Rectangle)constraint);		
		return locationCommand;
	}

	protected Command getCreateCommand(CreateRequest request)
	{
		JSFFlowDiagram flowDiagram = (JSFFlowDiagram)getHost().getModel();
		JSFFlowResourceCreationCommand createCommand = new JSFFlowResourceCreationCommand(flowDiagram.getFlowEditor(), flowDiagram.getConfigEditor().getXMLDocument());

		createCommand.setRequest(request);		
		createCommand.setConfigDiagram(flowDiagram);
		// The new resource's rectangle comes from the request's drop point and size, as computed
		// by getConstraintFor.
		createCommand.setConstraint((Rectangle)getConstraintFor(request));
		
		return createCommand;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.gef.editpolicies.LayoutEditPolicy#getDeleteDependantCommand(org.eclipse.gef.Request)
	 */
	protected Command getDeleteDependantCommand(Request request)
	{
		return null; //no dependants (inputs or outputs) are deleted
	}
}
