package com.privavik.eclipse.struts.editor.modeler.model.commands;

import com.privavik.eclipse.struts.editor.modeler.model.StrutsBendpoint;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsTransition;

/**
 * Removes a bendpoint from the list inside a StrutsTransition graph.
 */
public class StrutsDeleteBendpointCommand extends StrutsBendpointCommand {

	/**
	 * Holds the bendpoint which has been removed
	 */
	private StrutsBendpoint bendpoint;

	/**
	 * Removes a bendpoint inside the transition's list
	 */
	public void execute() {

		StrutsTransition trans = getTransition();
		int index = getIndex();
		// The removed bendpoint is kept so that undo reinserts the same object at the same index.
		// The index must lie within the list.
		bendpoint = (StrutsBendpoint) trans.getBendpoints().get(index);
		trans.removeBendpoint(index);

		super.execute();
	}

	/**
	 * Inserts a bendpoint inside the transition's list
	 */
	public void undo() {
		super.undo();

		// Reinserting at the original index puts the bendpoint back between its old neighbours.
		getTransition().insertBendpoint(getIndex(), bendpoint);
	}

}
