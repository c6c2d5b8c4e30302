// Stand-in for GEF's org.eclipse.draw2d (served by no registry): a figure that keeps its bounds, children and layout; painting is left to the engine.
package org.eclipse.draw2d;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.geometry.Translatable;
import org.eclipse.swt.graphics.Font;

public class Figure implements IFigure {

	protected Rectangle bounds = new Rectangle();
	private final List<IFigure> children = new ArrayList<>();
	private IFigure parent;
	private LayoutManager layoutManager;
	private boolean enabled = true;
	private Font font;

	public Rectangle getBounds() {
		return bounds;
	}

	public void setBounds(Rectangle r) {
		bounds = r.getCopy();
	}

	public void add(IFigure child) {
		children.add(child);
		if (child instanceof Figure) {
			((Figure) child).parent = this;
		}
	}

	public void removeAll() {
		children.clear();
	}

	public List<IFigure> getChildren() {
		return children;
	}

	public IFigure getParent() {
		return parent;
	}

	public void setLayoutManager(LayoutManager manager) {
		layoutManager = manager;
	}

	public LayoutManager getLayoutManager() {
		return layoutManager;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean value) {
		enabled = value;
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font f) {
		font = f;
	}

	public void repaint() {
	}

	/** Bounds here are kept in the drawing's coordinates, so there is nothing to move. */
	public void translateToAbsolute(Translatable t) {
	}

	protected void paintFigure(Graphics graphics) {
	}
}
