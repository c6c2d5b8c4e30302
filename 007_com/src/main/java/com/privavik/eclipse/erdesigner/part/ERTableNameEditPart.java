package com.privavik.eclipse.erdesigner.part;

import com.privavik.eclipse.erdesigner.ERDConstants;
import com.privavik.eclipse.erdesigner.model.ERTableName;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

/** The title row of a table: its name in bold on the title colour. */
public class ERTableNameEditPart extends ERBasicEditPart {

	private static Font boldFont;

	protected IFigure createFigure() {
		Label label = new Label(((ERTableName) getModel()).getName());
		label.setOpaque(true);
		label.setBackgroundColor(ERDConstants.TITLE_COLOR);
		label.setBorder(new MarginBorder(3, 4, 3, 4));
		label.setFont(ERDConstants.TITLE_FONT != null ? ERDConstants.TITLE_FONT : bold());
		return label;
	}

	private static Font bold() {
		if (boldFont == null)
			boldFont = new Font(Display.getDefault(), "Tahoma", 8, SWT.BOLD); //$NON-NLS-1$
		return boldFont;
	}

	public boolean isSelectable() {
		return false;
	}
}
