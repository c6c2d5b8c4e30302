package com.privavik.eclipse.erdesigner.part;

import com.privavik.eclipse.erdesigner.model.ERDiagram;

import java.util.List;

import org.eclipse.gef.editparts.AbstractTreeEditPart;

/** The diagram in the outline: its tables as children. */
public class ERTreeDiagramEditPart extends AbstractTreeEditPart {

	public ERTreeDiagramEditPart(Object model) {
		super(model);
	}

	protected List getModelChildren() {
		return ((ERDiagram) getModel()).getChildren();
	}

	protected String getText() {
		ERDiagram d = (ERDiagram) getModel();
		return d.getSchema() == null ? String.valueOf(d.getDatabase()) : d.getDatabase() + "." + d.getSchema(); //$NON-NLS-1$
	}
}
