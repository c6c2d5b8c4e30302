/* Stand-in for the JH Labs image editor engine (com.jhlabs.awt.ParagraphLayout): lays components out in lines, left to
 * right at their preferred sizes; a component added with NEW_PARAGRAPH starts a new line as its label (the labels share
 * one column width), one added with NEW_LINE starts a new line after the label column. */
package com.jhlabs.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashSet;
import java.util.Set;

public class ParagraphLayout implements LayoutManager2 {
	public static final Integer NEW_PARAGRAPH = Integer.valueOf(1);
	public static final Integer NEW_LINE = Integer.valueOf(2);

	private static final int GAP = 5;
	private final Set<Component> starts = new HashSet<Component>();
	private final Set<Component> lines = new HashSet<Component>();

	public void addLayoutComponent(Component comp, Object constraints) {
		if (NEW_PARAGRAPH.equals(constraints))
			starts.add(comp);
		else if (NEW_LINE.equals(constraints))
			lines.add(comp);
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
		starts.remove(comp);
		lines.remove(comp);
	}

	private int labelWidth(Container parent) {
		int w = 0;
		for (Component c : parent.getComponents())
			if (starts.contains(c))
				w = Math.max(w, c.getPreferredSize().width);
		return w;
	}

	/** Lays out (when doLayout) and returns the size the components take. */
	private Dimension layout(Container parent, boolean doLayout) {
		Insets in = parent.getInsets();
		int label = labelWidth(parent);
		int x = in.left, y = in.top, lineHeight = 0, width = 0;
		boolean first = true;
		for (Component c : parent.getComponents()) {
			Dimension d = c.getPreferredSize();
			if (lines.contains(c) && !first) {
				y += lineHeight + GAP;
				lineHeight = 0;
				x = in.left + (label > 0 ? label + GAP : 0);
				if (doLayout)
					c.setBounds(x, y, d.width, d.height);
				x += d.width + GAP;
			} else if (starts.contains(c) || first) {
				if (!first)
					y += lineHeight + GAP;
				x = in.left;
				lineHeight = 0;
				int w = starts.contains(c) ? label : d.width;
				if (doLayout)
					c.setBounds(x, y, w, d.height);
				x += w + GAP;
				first = false;
			} else {
				if (doLayout)
					c.setBounds(x, y, d.width, d.height);
				x += d.width + GAP;
			}
			lineHeight = Math.max(lineHeight, d.height);
			width = Math.max(width, x);
		}
		return new Dimension(width + in.right, y + lineHeight + in.bottom);
	}

	public Dimension preferredLayoutSize(Container parent) { return layout(parent, false); }
	public Dimension minimumLayoutSize(Container parent) { return layout(parent, false); }
	public Dimension maximumLayoutSize(Container target) { return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE); }
	public void layoutContainer(Container parent) { layout(parent, true); }
	public float getLayoutAlignmentX(Container target) { return 0; }
	public float getLayoutAlignmentY(Container target) { return 0; }
	public void invalidateLayout(Container target) { }
}
