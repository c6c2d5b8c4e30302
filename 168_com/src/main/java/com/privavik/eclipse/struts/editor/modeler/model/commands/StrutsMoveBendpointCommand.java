/*
 * Swaps one bendpoint of a transition for a new one built from the command's relative dimensions,
 * and puts the old one back on undo.
 */
package com.privavik.eclipse.struts.editor.modeler.model.commands;

import com.privavik.eclipse.struts.editor.modeler.model.StrutsBendpoint;

	public class StrutsMoveBendpointCommand extends StrutsBendpointCommand
	{
		private StrutsBendpoint oldBendpoint;
		
		public void execute()
		{
			StrutsBendpoint sbp = new StrutsBendpoint();
			sbp.setRelDims(getFirstRelDim(), getSecondRelDim());
			// The replaced bendpoint is saved before the swap so that undo can restore the same
			// object at the same index.
			oldBendpoint = (StrutsBendpoint) getTransition().getBendpoints().get(getIndex());
			getTransition().setBendpoint(getIndex(), sbp);
			super.execute();
		}

		public void undo()
		{
			super.undo();
			getTransition().setBendpoint(getIndex(), oldBendpoint);
		}		
	}
