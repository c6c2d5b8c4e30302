package com.privavik.eclipse.theming.ui.rendering;

import org.eclipse.e4.ui.workbench.renderers.swt.CTabRendering;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Tab renderer with square corners whose selected tab carries a highlight bar along its top edge.
 */
@SuppressWarnings("restriction")
public class SquareTabRenderer extends CTabRendering {

	private static final int HIGHLIGHT_HEIGHT = 2;

	/** Whether the colors come from the configuration scope (the preview) or the workspace. */
	private final boolean useConfigurationScope;
	private Color selectedTabHighlightColor;

	public SquareTabRenderer(CTabFolder parent, boolean useConfigurationScope) {
		super(parent);
		this.useConfigurationScope = useConfigurationScope;
		setCornerRadius(0);
	}

	public boolean isUseConfigurationScope() {
		return useConfigurationScope;
	}

	public void setSelectedTabHighlightColor(Color color) {
		this.selectedTabHighlightColor = color;
		parent.redraw();
	}

	@Override
	protected void draw(int part, int state, Rectangle bounds, GC gc) {
		super.draw(part, state, bounds, gc);
		if (part >= 0 && (state & SWT.SELECTED) != 0 && selectedTabHighlightColor != null
				&& !selectedTabHighlightColor.isDisposed()) {
			Color old = gc.getBackground();
			gc.setBackground(selectedTabHighlightColor);
			gc.fillRectangle(bounds.x, bounds.y, bounds.width, HIGHLIGHT_HEIGHT);
			gc.setBackground(old);
		}
	}
}
