/* Stand-in for the JH Labs image editor engine (com.jhlabs.app.DialogController): the base of the engine's dialogs,
 * a Swing dialog over a frame. */
package com.jhlabs.app;

import java.awt.Container;
import java.awt.Frame;

import javax.swing.JDialog;

public class DialogController {
	protected JDialog dialog;

	/** A dialog with the title over the frame; resizable and modal as given. */
	public DialogController(Frame frame, String title, boolean resizable, boolean modal) {
		dialog = new JDialog(frame, title, modal);
		dialog.setResizable(resizable);
	}

	public Container getContentPane() {
		return dialog.getContentPane();
	}

	public void pack() {
		dialog.pack();
		dialog.setLocationRelativeTo(dialog.getOwner());
	}

	public void setVisible(boolean visible) {
		dialog.setVisible(visible);
	}
}
