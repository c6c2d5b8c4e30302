/* Stand-in for the JH Labs image editor engine (com.jhlabs.app.WindowMenuItem): a Windows menu entry that activates its window. */
package com.jhlabs.app;

import javax.swing.JMenuItem;

public class WindowMenuItem extends JMenuItem {
	private DocumentWindow window;

	public WindowMenuItem(final DocumentWindow window) {
		super(window.getDocument().getTitle());
		this.window = window;
		addActionListener(e -> window.getDocument().getApplication().activateWindow(window));
	}

	public void dispose() {
		window = null;
	}
}
