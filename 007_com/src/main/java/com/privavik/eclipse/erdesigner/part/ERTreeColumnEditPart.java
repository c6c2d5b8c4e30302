package com.privavik.eclipse.erdesigner.part;

import com.privavik.eclipse.erdesigner.model.ERColumn;

import org.eclipse.gef.editparts.AbstractTreeEditPart;
import org.eclipse.swt.graphics.Image;

/** A column in the outline: name and type, with its key icon. */
public class ERTreeColumnEditPart extends AbstractTreeEditPart {

	public ERTreeColumnEditPart(Object model) {
		super(model);
	}

	protected String getText() {
		ERColumn column = (ERColumn) getModel();
		return column.getName() + " : " + column.getTypeName(); //$NON-NLS-1$
	}

	protected Image getImage() {
		return ERColumnEditPart.getColumnIcon((ERColumn) getModel());
	}
}
