package com.privavik.eclipse.erdesigner.model.commands;

import com.privavik.eclipse.erdesigner.model.ERTableNode;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

/**
 * Moves (and, with a new width and height, resizes) a table; its relationships are routed again.
 */
public class SetConstraintCommand extends Command {

	private ERTableNode part;
	private Rectangle newBounds;
	private Point oldLocation;
	private Dimension oldSize;

	public void setPart(ERTableNode part) {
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
		if (newBounds.width > 0 && newBounds.height > 0 && oldSize != null
				&& (oldSize.width != newBounds.width || oldSize.height != newBounds.height))
			part.setSize(new Dimension(newBounds.width, newBounds.height));
		part.getDiagram().selectNode(part);
	}

	public void undo() {
		if (oldSize != null && !oldSize.equals(part.getSize()))
			part.setSize(oldSize);
		if (oldLocation != null)
			part.setLocation(oldLocation);
		part.getDiagram().selectNode(part);
	}
}
