package com.privavik.eclipse.struts.editor.modeler.parts;

import com.privavik.eclipse.struts.editor.modeler.model.StrutsConfigDiagram;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsDetails;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsLabel;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsTransition;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

/**
 * The edit parts of the flow diagram's models: the diagram, its nodes, a node's title and details,
 * and the transitions.
 */
public class StrutsEditPartFactory implements EditPartFactory {

	public EditPart createEditPart(EditPart context, Object model) {
		EditPart part;
		if (model instanceof StrutsConfigDiagram)
			part = new StrutsConfigDiagramEditPart();
		else if (model instanceof StrutsTransition)
			part = new StrutsTransitionEditPart();
		else if (model instanceof StrutsLabel)
			part = new StrutsLabelEditPart();
		else if (model instanceof StrutsDetails)
			part = new StrutsDetailsEditPart();
		else
			part = new StrutsResizableNodeEditPart();
		part.setModel(model);
		return part;
	}
}
