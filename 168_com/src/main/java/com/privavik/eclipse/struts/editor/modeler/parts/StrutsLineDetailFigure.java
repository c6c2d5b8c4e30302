/*
 * Draws one detail row: a bold property name followed by its value in a multi-line label, set side
 * by side.
 */
package com.privavik.eclipse.struts.editor.modeler.parts;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

public class StrutsLineDetailFigure extends Figure {
	
	private String property;
	private String value;
	
	/**
	 * One bold font shared by all rows, created when the class is first loaded.
	 */
	private static Font boldFont = new Font( Display.getDefault(), "Trebuchet MS", 8, SWT.BOLD );
	
	public StrutsLineDetailFigure(String property, String value) {
		
		this.property = property;
		this.value = value;
		
		Label pLabel = new Label(property + ":");
		pLabel.setFont(boldFont);
		StrutsMultiLineLabelFigure vLabel = new StrutsMultiLineLabelFigure();
		vLabel.setText(value);
		
		// The horizontal toolbar layout puts the name before the value, and the stretched minor
		// axis gives both the same height.
		ToolbarLayout tLayout = new ToolbarLayout(true);
		tLayout.setStretchMinorAxis(true);
		this.setLayoutManager( tLayout );
		
		this.add(pLabel);
		this.add(vLabel);
		
	}
	
	/**
	 * True only when both the property and the value equal the given strings.
	 */
	public boolean compare(String property, String value) {
		if (this.property.equals(property) && this.value.equals(value)) {
			return true;
		} else {
			return false;
		}
	}
}
