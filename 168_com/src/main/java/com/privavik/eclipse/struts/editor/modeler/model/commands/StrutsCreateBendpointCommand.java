package com.privavik.eclipse.struts.editor.modeler.model.commands;

import com.privavik.eclipse.struts.editor.modeler.model.StrutsBendpoint;

/**
 * Creates a bendpoint inside a StrutsTransition graph.
 */
public class StrutsCreateBendpointCommand extends StrutsBendpointCommand {

	public void execute() {
		StrutsBendpoint sbp = new StrutsBendpoint();
		sbp.setRelDims(getFirstRelDim(), getSecondRelDim());
		// Undo removes at this same index. That assumes the list has not shifted in between.
		getTransition().insertBendpoint(getIndex(), sbp);
		super.execute();
	}

	/**
	 * Undoes the creation of a bendpoint.
	 */
	public void undo() {
		super.undo();
		getTransition().removeBendpoint(getIndex());
	}
}
