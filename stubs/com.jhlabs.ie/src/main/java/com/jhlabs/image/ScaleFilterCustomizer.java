/* Stand-in for the JH Labs image editor engine (com.jhlabs.image.ScaleFilterCustomizer): asks for a new image size and
 * gives the com.jhlabs:filters ScaleFilter for it. */
package com.jhlabs.image;

import java.awt.GridLayout;
import java.awt.image.BufferedImageOp;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class ScaleFilterCustomizer extends JPanel {
	private final JSpinner width, height;

	public ScaleFilterCustomizer(int width, int height) {
		super(new GridLayout(2, 2));
		this.width = new JSpinner(new SpinnerNumberModel(width, 1, 10000, 1));
		this.height = new JSpinner(new SpinnerNumberModel(height, 1, 10000, 1));
		add(new JLabel("Width:"));
		add(this.width);
		add(new JLabel("Height:"));
		add(this.height);
	}

	public int getNewWidth() { return (Integer) width.getValue(); }
	public int getNewHeight() { return (Integer) height.getValue(); }

	public BufferedImageOp getFilter() {
		return new ScaleFilter(getNewWidth(), getNewHeight());
	}
}
