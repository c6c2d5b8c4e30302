/*
 * Shows text as stacked rows, one StrutsLineDetailFigure per "property:value" line.
 */
package com.privavik.eclipse.struts.editor.modeler.parts;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FlowLayout;

public class StrutsDetailFigure extends Figure {
	
	private String text;

	
	public StrutsDetailFigure() {
		// A vertical flow layout with a stretched minor axis puts each row below the last at full
		// width.
		FlowLayout tLayout = new FlowLayout(false);
		tLayout.setStretchMinorAxis(true);
		this.setLayoutManager( tLayout );
	}
	
	public String getText() {
		return text;
	}
	
	public void setText(String newText) {
		this.text = newText;
		
		this.removeAll();
		
		// Every line needs a colon; "Path:/login" becomes property "Path" and value "/login", and
		// a line with no colon throws.
		String[] newLines = newText.split("\n");
		
		for (int i = 0; i < newLines.length; i++){
			String[] pValues = newLines[i].split(":");
			StrutsLineDetailFigure sLDFigure = new StrutsLineDetailFigure(pValues[0], pValues[1]);
			this.add(sLDFigure);
		}
	}

	
}
