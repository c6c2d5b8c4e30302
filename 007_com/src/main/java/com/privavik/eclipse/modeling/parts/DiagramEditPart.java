package com.privavik.eclipse.modeling.parts;

import org.eclipse.gef.GraphicalEditPart;

/**
 * The edit part of a whole diagram, whose layout manager places the nodes either on a grid (mode 0)
 * or with the automatic layout (any other mode), which hands back mode 0 when done.
 */
public interface DiagramEditPart extends GraphicalEditPart {

	int getLayoutMode();

	void setLayoutMode(int layoutMode);
}
