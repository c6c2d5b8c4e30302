/* Stand-in for the JH Labs image editor engine (com.jhlabs.ie.CustomizerDialog): shows a customizer panel with OK and
 * Cancel. */
package com.jhlabs.ie;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JOptionPane;

public class CustomizerDialog {
	private final Frame frame;
	private final String title;
	private final Component customizer;

	public CustomizerDialog(Frame frame, String title, Component customizer) {
		this.frame = frame;
		this.title = title;
		this.customizer = customizer;
	}

	/** Returns whether the user pressed OK. */
	public boolean showDialog() {
		return JOptionPane.showConfirmDialog(frame, customizer, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION;
	}
}
