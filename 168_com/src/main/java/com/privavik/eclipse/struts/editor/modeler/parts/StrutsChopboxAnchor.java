package com.privavik.eclipse.struts.editor.modeler.parts;

import com.privavik.eclipse.modeling.ui.ModelerChopboxAnchor;

import org.eclipse.draw2d.IFigure;

/**
 * The anchor of a flow diagram node's transitions: the modeler's chopbox anchor, so that a
 * transition between two nodes in line runs straight.
 */
public class StrutsChopboxAnchor extends ModelerChopboxAnchor {

	public StrutsChopboxAnchor(IFigure owner) {
		super(owner);
	}
}
