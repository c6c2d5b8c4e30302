/* Stand-in for the JH Labs image editor engine (com.jhlabs.ie.ui.ColorPatches): the foreground and background colour
 * patches of the tool box; they follow the painting context's colours. */
package com.jhlabs.ie.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

import com.jhlabs.ie.PaintingContext;

public class ColorPatches extends JComponent implements PropertyChangeListener {
	private final PaintingContext context;

	public ColorPatches(PaintingContext context) {
		this.context = context;
		context.addPropertyChangeListener(this);
		setPreferredSize(new Dimension(40, 40));
	}

	public void propertyChange(PropertyChangeEvent e) {
		repaint();
	}

	protected void paintComponent(Graphics g) {
		g.setColor(new Color(context.getBgColor(), true));
		g.fillRect(14, 14, 24, 24);
		g.setColor(new Color(context.getFgColor(), true));
		g.fillRect(2, 2, 24, 24);
	}
}
