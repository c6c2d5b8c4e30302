package com.privavik.eclipse.code.ui.editor.actions;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * Layout of a DraggableTarget column: its children stacked top to bottom in the order of the
 * manager's panel weights (lowest first, see DraggableElementComparator), so a panel dropped
 * between two others lands between them. A child whose WeightedGridData asks for SWT.FILL or grabs
 * the horizontal space takes the column's width.
 */
public class WeightedGridLayout extends Layout {

	public int marginWidth = 5;
	public int marginHeight = 5;
	public int horizontalSpacing = 5;
	public int verticalSpacing = 5;

	private final PanelsManager manager;

	public WeightedGridLayout(PanelsManager manager) {
		this.manager = manager;
	}

	Control[] sortedChildren(Composite composite) {
		return Arrays.stream(composite.getChildren()).filter(Control::getVisible)
				.sorted(new DraggableElementComparator(manager)).toArray(Control[]::new);
	}

	@Override
	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
		int width = 0;
		int height = 0;
		Control[] children = sortedChildren(composite);
		for (Control child : children) {
			Point size = child.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
			width = Math.max(width, size.x);
			height += size.y;
		}
		height += Math.max(0, children.length - 1) * verticalSpacing;
		return new Point(wHint != SWT.DEFAULT ? wHint : width + 2 * marginWidth,
				hHint != SWT.DEFAULT ? hHint : height + 2 * marginHeight);
	}

	@Override
	protected void layout(Composite composite, boolean flushCache) {
		Rectangle area = composite.getClientArea();
		int columnWidth = Math.max(0, area.width - 2 * marginWidth);
		int y = area.y + marginHeight;
		for (Control child : sortedChildren(composite)) {
			Point size = child.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
			int width = Math.min(size.x, columnWidth);
			int x = area.x + marginWidth;
			Object data = child.getLayoutData();
			if (data instanceof WeightedGridData) {
				WeightedGridData wgd = (WeightedGridData) data;
				if (wgd.horizontalAlignment == SWT.FILL || wgd.grabExcessHorizontalSpace) {
					width = columnWidth;
				} else if (wgd.horizontalAlignment == SWT.CENTER) {
					x += (columnWidth - width) / 2;
				} else if (wgd.horizontalAlignment == SWT.END || wgd.horizontalAlignment == SWT.RIGHT) {
					x += columnWidth - width;
				}
			}
			child.setBounds(x, y, width, size.y);
			y += size.y + verticalSpacing;
		}
	}
}
