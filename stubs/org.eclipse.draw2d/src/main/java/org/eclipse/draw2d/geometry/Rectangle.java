// Stand-in for GEF's org.eclipse.draw2d (served by no registry): a rectangle in figure coordinates.
package org.eclipse.draw2d.geometry;

public class Rectangle implements Translatable {

	public int x;
	public int y;
	public int width;
	public int height;

	public Rectangle() {
	}

	public Rectangle(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public Rectangle getCopy() {
		return new Rectangle(x, y, width, height);
	}

	public int right() {
		return x + width;
	}

	public int bottom() {
		return y + height;
	}

	public Point getLocation() {
		return new Point(x, y);
	}

	public Dimension getSize() {
		return new Dimension(width, height);
	}

	public void performTranslate(int dx, int dy) {
		translate(dx, dy);
	}

	public Rectangle translate(int dx, int dy) {
		x += dx;
		y += dy;
		return this;
	}

	/** A shared rectangle for short calculations. */
	public static final Rectangle SINGLETON = new Rectangle();

	public Rectangle(Rectangle r) {
		this(r.x, r.y, r.width, r.height);
	}

	public Rectangle(Point p, Dimension d) {
		this(p.x, p.y, d.width, d.height);
	}

	/** The rectangle spanned by two corner points. */
	public Rectangle(Point p1, Point p2) {
		this(Math.min(p1.x, p2.x), Math.min(p1.y, p2.y), Math.abs(p2.x - p1.x) + 1, Math.abs(p2.y - p1.y) + 1);
	}

	public Rectangle setBounds(Rectangle r) {
		return setBounds(r.x, r.y, r.width, r.height);
	}

	public Rectangle setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		return this;
	}

	public Rectangle setLocation(int x, int y) {
		this.x = x;
		this.y = y;
		return this;
	}

	public Rectangle setLocation(Point p) {
		return setLocation(p.x, p.y);
	}

	public Rectangle setSize(int w, int h) {
		width = w;
		height = h;
		return this;
	}

	public Rectangle setSize(Dimension d) {
		width = d.width;
		height = d.height;
		return this;
	}

	public Rectangle resize(int dw, int dh) {
		width += dw;
		height += dh;
		return this;
	}

	public Rectangle expand(int h, int v) {
		x -= h;
		y -= v;
		width += 2 * h;
		height += 2 * v;
		return this;
	}

	public Rectangle shrink(int h, int v) {
		return expand(-h, -v);
	}

	public Rectangle crop(Insets i) {
		x += i.left;
		y += i.top;
		width -= i.getWidth();
		height -= i.getHeight();
		return this;
	}

	public Rectangle translate(Point p) {
		return translate(p.x, p.y);
	}

	/** This rectangle cut to the part it shares with r; empty (all zero) when they do not meet. */
	public Rectangle intersect(Rectangle r) {
		int x1 = Math.max(x, r.x), y1 = Math.max(y, r.y);
		int x2 = Math.min(right(), r.right()), y2 = Math.min(bottom(), r.bottom());
		if (x2 - x1 < 0 || y2 - y1 < 0) {
			return setBounds(0, 0, 0, 0);
		}
		return setBounds(x1, y1, x2 - x1, y2 - y1);
	}

	/** This rectangle grown to hold r too. */
	public Rectangle union(Rectangle r) {
		if (r == null) {
			return this;
		}
		int x1 = Math.min(x, r.x), y1 = Math.min(y, r.y);
		int x2 = Math.max(right(), r.right()), y2 = Math.max(bottom(), r.bottom());
		return setBounds(x1, y1, x2 - x1, y2 - y1);
	}

	public Rectangle union(int px, int py) {
		int x1 = Math.min(x, px), y1 = Math.min(y, py);
		int x2 = Math.max(right(), px), y2 = Math.max(bottom(), py);
		return setBounds(x1, y1, x2 - x1, y2 - y1);
	}

	public boolean contains(int px, int py) {
		return px >= x && py >= y && px < right() && py < bottom();
	}

	public boolean contains(Point p) {
		return contains(p.x, p.y);
	}

	public boolean intersects(Rectangle r) {
		return r.x < right() && r.right() > x && r.y < bottom() && r.bottom() > y;
	}

	public boolean isEmpty() {
		return width <= 0 || height <= 0;
	}

	public Point getTopLeft() {
		return new Point(x, y);
	}

	public Point getBottomRight() {
		return new Point(right(), bottom());
	}

	public Point getCenter() {
		return new Point(x + width / 2, y + height / 2);
	}

	public boolean equals(Object o) {
		return o instanceof Rectangle && ((Rectangle) o).x == x && ((Rectangle) o).y == y
				&& ((Rectangle) o).width == width && ((Rectangle) o).height == height;
	}

	public int hashCode() {
		return ((x * 31 + y) * 31 + width) * 31 + height;
	}

	public String toString() {
		return "Rectangle(" + x + ", " + y + ", " + width + ", " + height + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}
}
