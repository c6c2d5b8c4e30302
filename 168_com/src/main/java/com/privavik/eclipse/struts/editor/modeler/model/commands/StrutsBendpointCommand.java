package com.privavik.eclipse.struts.editor.modeler.model.commands;

import com.privavik.eclipse.struts.editor.modeler.model.StrutsTransition;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;

/**
 * This is the superclass for all of the commands relating to bendpoint
 * management.
 */
public class StrutsBendpointCommand extends Command {

	/**
	 * Relative dimension 1 (first index) to be set
	 */
	private Dimension d1;

	/**
	 * Relative dimension 2 (second index) to be set
	 */
	private Dimension d2;

	/**
	 * Bendpoint location
	 */
	protected Point location;

	/**
	 * Position index for the current instance
	 */
	protected int index;

	/**
	 * Transition to hold bendpoints
	 */
	private StrutsTransition trans;

	/**
	 * Returns the relative dimension for the first index point
	 * @return dimension or <code>null</code>
	 */
	protected Dimension getFirstRelDim() {
		return d1;
	}

	/**
	 * Returns the relative dimension for the second index point
	 * @return dimension or <code>null</code>
	 */
	protected Dimension getSecondRelDim() {
		return d2;
	}

	/**
	 * Get the location of the current bendpoint
	 * @return bendpoint location
	 */
	protected Point getLocation() {
		return location;
	}

	/**
	 * Sets the location of the current bendpoint
	 * @param location bendpoint location
	 */
	public void setLocation(Point location) {
		this.location = location;
	}

	/**
	 * Sets the relative dimensions for the two indexes of this bendpoint
	 * @param d1 first dimension
	 * @param d2 second dimension
	 */
	public void setRelDims(Dimension d1, Dimension d2) {
		// Both dimensions are passed unchanged to the bendpoint that the create command builds.
		this.d1 = d1;
		this.d2 = d2;
	}

	/**
	 * @return bendpoint index
	 */
	protected int getIndex() {
		return index;
	}

	/**
	 * Sets the bendpoint index
	 * @param index index to set
	 */
	public void setIndex(int index) {
		// The index is a position in the transition's bendpoint list. Create inserts at it, delete
		// removes at it, and each undo uses the same index.
		this.index = index;
	}

	/**
	 * Sets the transition holding the bendpoints
	 * @param trans transition
	 */
	public void setTransition(StrutsTransition trans) {
		this.trans = trans;
	}

	/**
	 * Returns the transition holding the bendpoints
	 * @return transition
	 */
	protected StrutsTransition getTransition() {
		return trans;
	}

	/**
	 * The base execute only marks the transition as touched. Subclasses make their list change and
	 * then call this. GEF's default redo re-runs execute.
	 */
	public void execute() {
		getTransition().setTouched(true);
	}

}
