/* Stand-in for the JH Labs image editor engine (com.jhlabs.image.ColorWell): a colour patch; a click picks its colour
 * and tells the change listeners. */
package com.jhlabs.image;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JColorChooser;
import javax.swing.JComponent;

public class ColorWell extends JComponent {
	private Color color = Color.white;

	public ColorWell() {
		setPreferredSize(new Dimension(24, 24));
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				Color c = JColorChooser.showDialog(ColorWell.this, null, color);
				if (c != null)
					setColor(c);
			}
		});
	}

	public void addChangeListener(javax.swing.event.ChangeListener l) { listenerList.add(javax.swing.event.ChangeListener.class, l); }
	public void removeChangeListener(javax.swing.event.ChangeListener l) { listenerList.remove(javax.swing.event.ChangeListener.class, l); }

	public Color getColor() { return color; }
	public int getRGB() { return color.getRGB(); }

	public void setColor(Color color) {
		Color old = this.color;
		this.color = color;
		repaint();
		firePropertyChange("color", old, color);
		javax.swing.event.ChangeEvent e = new javax.swing.event.ChangeEvent(this);
		for (javax.swing.event.ChangeListener l : listenerList.getListeners(javax.swing.event.ChangeListener.class))
			l.stateChanged(e);
	}

	protected void paintComponent(Graphics g) {
		g.setColor(color);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(Color.black);
		g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
	}
}
