package com.privavik.eclipse.code.ui.editor.actions;

import org.eclipse.swt.SWT;

/**
 * Layout data of a DraggableElement in a WeightedGridLayout column: how it sits in its row
 * (SWT.BEGINNING, SWT.CENTER, SWT.END or SWT.FILL) and whether it takes the column's width.
 */
public class WeightedGridData {
	public int horizontalAlignment = SWT.BEGINNING;
	public int verticalAlignment = SWT.CENTER;
	public boolean grabExcessHorizontalSpace = false;
}
