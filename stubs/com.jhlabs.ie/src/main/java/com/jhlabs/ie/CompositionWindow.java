/* Stand-in for the JH Labs image editor engine (com.jhlabs.ie.CompositionWindow): a document window whose content is
 * a scrolling CompositionView and a status line. */
package com.jhlabs.ie;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JScrollPane;

import com.jhlabs.app.DocumentController;
import com.jhlabs.app.StatusBar;

public class CompositionWindow extends com.jhlabs.app.DocumentWindow {
	private final CompositionView view;
	private final JScrollPane scrollPane;

	public CompositionWindow(CompositionDocument document, DocumentController controller, Container container) {
		super(document, controller, container);
		statusBar = new StatusBar();
		view = new CompositionView(document, message -> statusBar.showMessage(message));
		scrollPane = new JScrollPane(view);
		container.add(scrollPane, BorderLayout.CENTER);
		container.add(statusBar, BorderLayout.SOUTH);
	}

	public CompositionView getCompositionView() { return view; }

	public void showMessage(String message) {
		statusBar.showMessage(message);
	}

	/** Lays the view out again at its new size. */
	public void sizeToFit() {
		view.revalidate();
		scrollPane.revalidate();
		view.repaint();
	}
}
