package com.privavik.eclipse.struts.editor.modeler.model.commands;

import com.privavik.eclipse.struts.editor.modeler.model.StrutsActivity;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

/**
 * Sets a new location and size to a given Struts Activity.
 */
public class SetConstraintCommand extends Command {

	/**
	 * Layout location
	 */
	private Point newLoc;

	/**
	 * Old location (reason to undo or redo operation)
	 */
	private Point oldLoc;

	/**
	 * Dimensions to be set/redone
	 */
	private Dimension newDim;

	/**
	 * Old dimension (reason to undo or redo operation)
	 */
	private Dimension oldDim;

	/**
	 * GEF node holder
	 */
	private StrutsActivity activity;

	/**
	 * Sets the node to be modified
	 * 
	 * @param activity
	 *            activity node
	 */
	public void setPart(StrutsActivity activity) {
		this.activity = activity;
	}

	/**
	 * Sets the bounds for the activity
	 * @param r new bounds
	 */
	public void setLocation(Rectangle r) {
		// The location is set first, then the size. Both read the old values from the activity, so
		// setPart must come first.
		setLocation(r.getLocation());
		setSize(r.getSize());
	}

	/**
	 * Sets the new location to be redone and archives the old one to be undone
	 * 
	 * @param loc
	 *            new location
	 */
	public void setLocation(Point loc) {
		// The old value is captured when it is set, not in execute. Undo restores what the
		// activity had when the command was configured.
		oldLoc = activity.getLocation();
		newLoc = loc;
	}

	/**
	 * Sets the new size for the activity
	 * 
	 * @param dim
	 *            dimension for the activity
	 */
	public void setSize(Dimension dim) {
		oldDim = activity.getSize();
		newDim = dim;
	}

	public void execute() {
		// Execute needs both location and size. setLocation(Rectangle) sets both. The node is
		// selected on execute and on undo alike.
		activity.getConfigDiagram().selectNode(activity);
		activity.setBounds(new Rectangle(newLoc, newDim));
	}

	public void undo() {
		activity.getConfigDiagram().selectNode(activity);
		activity.setBounds(new Rectangle(oldLoc, oldDim));
	}

}
