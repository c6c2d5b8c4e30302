// Stand-in for GEF's org.eclipse.draw2d (served by no registry): a figure that keeps its bounds, children and layout; painting is left to the engine.
package org.eclipse.draw2d;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.geometry.Translatable;
import org.eclipse.swt.graphics.Font;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.graphics.Color;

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

	/** A move takes the children along (they share the drawing's coordinates); a new size asks for a new layout. */
	public void setBounds(Rectangle r) {
		int dx = r.x - bounds.x, dy = r.y - bounds.y;
		boolean resized = r.width != bounds.width || r.height != bounds.height;
		if (dx != 0 || dy != 0) {
			for (IFigure child : children) {
				if (child instanceof Figure) {
					((Figure) child).primTranslate(dx, dy);
				}
			}
		}
		bounds = r.getCopy();
		if (resized) {
			invalidate();
		}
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

	private static final Insets NO_INSETS = new Insets();
	private boolean visible = true;
	private boolean opaque;
	private boolean valid;
	private Color foregroundColor;
	private Color backgroundColor;
	private Border border;
	private Dimension preferredSize;
	private IFigure toolTip;
	/** Set on the top figure of a drawing by the viewer that shows it: asks for a repaint. */
	private Runnable updateHook;

	public void add(IFigure child, Object constraint) {
		add(child, constraint, -1);
	}

	public void add(IFigure child, int index) {
		add(child, null, index);
	}

	public void add(IFigure child, Object constraint, int index) {
		if (child.getParent() != null) {
			child.getParent().remove(child);
		}
		if (index < 0) {
			add(child);
		} else {
			children.add(index, child);
			if (child instanceof Figure) {
				((Figure) child).parent = this;
			}
		}
		if (constraint != null) {
			setConstraint(child, constraint);
		}
		revalidate();
	}

	public void remove(IFigure child) {
		if (children.remove(child)) {
			if (child instanceof Figure) {
				((Figure) child).parent = null;
			}
			if (layoutManager != null) {
				layoutManager.remove(child);
			}
			revalidate();
		}
	}

	public void setConstraint(IFigure child, Object constraint) {
		if (layoutManager != null) {
			layoutManager.setConstraint(child, constraint);
		}
		revalidate();
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		revalidate();
	}

	public boolean isOpaque() {
		return opaque;
	}

	public void setOpaque(boolean opaque) {
		this.opaque = opaque;
	}

	/** The own colour, else the parent's. */
	public Color getForegroundColor() {
		if (foregroundColor == null && parent != null) {
			return parent.getForegroundColor();
		}
		return foregroundColor;
	}

	public void setForegroundColor(Color c) {
		foregroundColor = c;
		repaint();
	}

	public Color getBackgroundColor() {
		if (backgroundColor == null && parent != null) {
			return parent.getBackgroundColor();
		}
		return backgroundColor;
	}

	public void setBackgroundColor(Color c) {
		backgroundColor = c;
		repaint();
	}

	public Border getBorder() {
		return border;
	}

	public void setBorder(Border border) {
		this.border = border;
		revalidate();
	}

	public Insets getInsets() {
		return border == null ? NO_INSETS : border.getInsets(this);
	}

	/** The bounds less the border's insets. */
	public Rectangle getClientArea() {
		return getBounds().getCopy().crop(getInsets());
	}

	public IFigure getToolTip() {
		return toolTip;
	}

	public void setToolTip(IFigure tip) {
		toolTip = tip;
	}

	public Dimension getSize() {
		return getBounds().getSize();
	}

	public void setSize(int w, int h) {
		Rectangle r = getBounds().getCopy();
		r.width = w;
		r.height = h;
		setBounds(r);
	}

	public void setSize(Dimension d) {
		setSize(d.width, d.height);
	}

	public Point getLocation() {
		return getBounds().getLocation();
	}

	public void setLocation(Point p) {
		Rectangle r = getBounds().getCopy();
		r.x = p.x;
		r.y = p.y;
		setBounds(r);
	}

	/** Moves the figure and its children by dx, dy (children share the drawing's coordinates). */
	public void translate(int dx, int dy) {
		primTranslate(dx, dy);
		fireMoved();
	}

	protected void primTranslate(int dx, int dy) {
		bounds.x += dx;
		bounds.y += dy;
		for (IFigure child : children) {
			if (child instanceof Figure) {
				((Figure) child).primTranslate(dx, dy);
			}
		}
	}

	protected void fireMoved() {
		revalidate();
	}

	protected void erase() {
		repaint();
	}

	public Dimension getPreferredSize() {
		return getPreferredSize(-1, -1);
	}

	/** The set size, else what the layout asks for, else the current size. */
	public Dimension getPreferredSize(int wHint, int hHint) {
		if (preferredSize != null) {
			return preferredSize.getCopy();
		}
		if (layoutManager != null) {
			Dimension d = layoutManager.getPreferredSize(this, wHint, hHint);
			if (d != null) {
				return d;
			}
		}
		return getSize();
	}

	public void setPreferredSize(Dimension size) {
		preferredSize = size == null ? null : size.getCopy();
		revalidate();
	}

	public void setPreferredSize(int w, int h) {
		setPreferredSize(new Dimension(w, h));
	}

	public Dimension getMinimumSize() {
		return new Dimension(5, 5);
	}

	public boolean containsPoint(int x, int y) {
		return getBounds().contains(x, y);
	}

	public boolean containsPoint(Point p) {
		return containsPoint(p.x, p.y);
	}

	public IFigure findFigureAt(int x, int y) {
		if (!visible || !containsPoint(x, y)) {
			return null;
		}
		for (int i = children.size() - 1; i >= 0; i--) {
			IFigure found = children.get(i).findFigureAt(x, y);
			if (found != null) {
				return found;
			}
		}
		return this;
	}

	/** Bounds here are kept in the drawing's coordinates, so there is nothing to move. */
	public void translateToRelative(Translatable t) {
	}

	public boolean isValid() {
		return valid;
	}

	public void invalidate() {
		valid = false;
		if (layoutManager != null) {
			layoutManager.invalidate();
		}
	}

	/** Marks this figure and its parents for a new layout and asks the viewer for a repaint. */
	public void revalidate() {
		invalidate();
		if (parent != null) {
			parent.revalidate();
		} else if (updateHook != null) {
			updateHook.run();
		}
	}

	/** Lays out this figure (when marked) and then its children. */
	public void validate() {
		if (!valid) {
			valid = true;
			if (layoutManager != null) {
				layoutManager.layout(this);
			}
		}
		for (IFigure child : new ArrayList<IFigure>(children)) {
			child.validate();
		}
	}

	/** Set by a viewer on the top figure it shows: run when a figure below asks for a new layout. */
	public void setUpdateHook(Runnable hook) {
		updateHook = hook;
	}

	/** Paints the figure (background when opaque), its children, then its border. */
	public void paint(Graphics graphics) {
		if (!visible) {
			return;
		}
		if (getFont() != null) {
			graphics.setFont(getFont());
		}
		if (getForegroundColor() != null) {
			graphics.setForegroundColor(getForegroundColor());
		}
		if (opaque && getBackgroundColor() != null) {
			graphics.setBackgroundColor(getBackgroundColor());
			graphics.fillRectangle(getBounds());
		}
		paintFigure(graphics);
		paintChildren(graphics);
		if (border != null) {
			border.paint(this, graphics, getInsets());
		}
	}

	protected void paintChildren(Graphics graphics) {
		for (IFigure child : new ArrayList<IFigure>(children)) {
			child.paint(graphics);
			if (getForegroundColor() != null) {
				graphics.setForegroundColor(getForegroundColor());
			}
		}
	}
}
