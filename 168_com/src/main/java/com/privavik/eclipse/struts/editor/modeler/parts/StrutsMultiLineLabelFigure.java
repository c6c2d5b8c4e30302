package com.privavik.eclipse.struts.editor.modeler.parts;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.ToolbarLayout;

/**
 * Shows a text of several lines: one label a line, stacked top to bottom.
 */
public class StrutsMultiLineLabelFigure extends Figure {

	private String text = ""; //$NON-NLS-1$

	public StrutsMultiLineLabelFigure() {
		setLayoutManager(new ToolbarLayout(false));
	}

	public String getText() {
		return text;
	}

	public void setText(String newText) {
		text = newText == null ? "" : newText; //$NON-NLS-1$
		removeAll();
		for (String line : text.split("\n")) { //$NON-NLS-1$
			add(new Label(line));
		}
		revalidate();
	}
}
