package com.privavik.eclipse.jsf.modeler.part;

import com.privavik.eclipse.jsf.modeler.model.JSFFlowDiagram;
import com.privavik.eclipse.jsf.modeler.model.JSFFlowNavigationCase;
import com.privavik.eclipse.jsf.modeler.model.JSFFlowResource;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

/**
 * The edit parts of the JSF flow diagram: the diagram, its resources (pages) and the navigation
 * cases between them.
 */
public class JSFFlowEditPartFactory implements EditPartFactory {

	public EditPart createEditPart(EditPart context, Object model) {
		EditPart part;
		if (model instanceof JSFFlowDiagram)
			part = new JSFFlowDiagramEditPart();
		else if (model instanceof JSFFlowResource)
			part = new JSFFlowResourceEditPart();
		else if (model instanceof JSFFlowNavigationCase)
			part = new JSFFlowNavigationCaseEditPart();
		else
			return null;
		part.setModel(model);
		return part;
	}
}
