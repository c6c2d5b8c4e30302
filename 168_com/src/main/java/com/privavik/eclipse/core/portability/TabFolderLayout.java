package com.privavik.eclipse.core.portability;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * Layout of a tab folder: every page fills the folder's client area, and the folder asks for the
 * size of its largest page.
 */
public class TabFolderLayout extends Layout {

	@Override
	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
		if (wHint != SWT.DEFAULT && hHint != SWT.DEFAULT) {
			return new Point(wHint, hHint);
		}
		int x = 0;
		int y = 0;
		for (Control child : composite.getChildren()) {
			Point size = child.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
			x = Math.max(x, size.x);
			y = Math.max(y, size.y);
		}
		return new Point(wHint != SWT.DEFAULT ? wHint : x, hHint != SWT.DEFAULT ? hHint : y);
	}

	@Override
	protected void layout(Composite composite, boolean flushCache) {
		Rectangle area = composite.getClientArea();
		for (Control child : composite.getChildren()) {
			child.setBounds(area);
		}
	}
}
