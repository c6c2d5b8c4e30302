package com.privavik.eclipse.erdesigner.part;

import com.privavik.eclipse.erdesigner.model.ERTableNode;

import java.util.List;

import org.eclipse.gef.editparts.AbstractTreeEditPart;

/** A table in the outline: its columns as children. */
public class ERTreeTableNodeEditPart extends AbstractTreeEditPart {

	public ERTreeTableNodeEditPart(Object model) {
		super(model);
	}

	protected List getModelChildren() {
		return ((ERTableNode) getModel()).getDetail().getChildren();
	}

	protected String getText() {
		return ((ERTableNode) getModel()).getName();
	}
}
