/* Stand-in for the JH Labs image editor engine (com.jhlabs.ie.ui.StrokePreview): a preview of the current brush stroke. */
package com.jhlabs.ie.ui;

import java.awt.Graphics;

import javax.swing.JComponent;

public class StrokePreview extends JComponent {
	protected void paintComponent(Graphics g) {
		g.drawLine(4, getHeight() / 2, getWidth() - 4, getHeight() / 2);
	}
}
