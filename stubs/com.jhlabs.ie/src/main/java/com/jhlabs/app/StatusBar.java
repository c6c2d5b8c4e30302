/* Stand-in for the JH Labs image editor engine (com.jhlabs.app.StatusBar): a one-line message label. */
package com.jhlabs.app;

import javax.swing.JLabel;

public class StatusBar extends JLabel implements StatusDisplay {
	public void showMessage(String message) {
		setText(message);
	}

	public void showProgress(int percentage) {
		setText(percentage + "%");
	}
}
