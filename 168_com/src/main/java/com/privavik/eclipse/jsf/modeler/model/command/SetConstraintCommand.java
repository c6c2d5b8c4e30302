package com.privavik.eclipse.jsf.modeler.model.command;

import com.privavik.eclipse.jsf.modeler.model.JSFFlowResource;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

/**
 * Moves (and, with a new width and height, resizes) a resource of the flow diagram; undo puts it
 * back. Only the diagram's layout changes, not the config.
 */
public class SetConstraintCommand extends Command {

	private JSFFlowResource part;
	private Rectangle newBounds;
	private Point oldLocation;
	private Dimension oldSize;

	public void setPart(JSFFlowResource part) {
		this.part = part;
	}

	public void setLocation(Rectangle bounds) {
		newBounds = bounds;
	}

	public boolean canExecute() {
		return part != null && newBounds != null;
	}

	public void execute() {
		oldLocation = part.getLocation();
		oldSize = part.getSize();
		redo();
	}

	public void redo() {
		part.setLocation(new Point(newBounds.x, newBounds.y));
		if (newBounds.width > 0 && newBounds.height > 0)
			part.setSize(new Dimension(newBounds.width, newBounds.height));
	}

	public void undo() {
		if (oldSize != null)
			part.setSize(oldSize);
		if (oldLocation != null)
			part.setLocation(oldLocation);
	}
}
