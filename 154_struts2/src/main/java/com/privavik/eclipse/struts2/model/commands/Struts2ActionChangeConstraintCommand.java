/*
 * Applies new bounds to an action node on redo; when the plugin's auto-layout setting is on, the
 * stored location is offset from the requested one.
 */
package com.privavik.eclipse.struts2.model.commands;

import com.privavik.eclipse.struts2.core.Struts2Core;
import com.privavik.eclipse.struts2.model.di.Struts2GraphNode;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

public class Struts2ActionChangeConstraintCommand
		extends Struts2ChangeConstraintCommand {
	
	public Struts2ActionChangeConstraintCommand(Struts2GraphNode childNode,
			Rectangle newBounds) {
		super(childNode, newBounds);
		
	}
	
	
	@Override
	public void redo() {
		Point newLoc = newBounds.getLocation();
		
		if (Struts2Core.getDefault().isAutoLayout()){		
		// Shifts the location 15 right and 40 down while the size stays as given. Example:
		// requested (100, 50) becomes (115, 90).
		newLoc = new Point(newBounds.getLocation().x+ 15,
				newBounds.getLocation().y +40);
		}
		childNode.setLocation(newLoc);
	    childNode.setSize(newBounds.getSize());		
	}
}
