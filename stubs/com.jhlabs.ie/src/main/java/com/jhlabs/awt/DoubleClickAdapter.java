/* Stand-in for the JH Labs image editor engine (com.jhlabs.awt.DoubleClickAdapter): tells the listener of a double click
 * on the component (an action event from the component). */
package com.jhlabs.awt;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class DoubleClickAdapter extends MouseAdapter {
	private final ActionListener listener;

	public DoubleClickAdapter(ActionListener listener, Component component) {
		this.listener = listener;
		component.addMouseListener(this);
	}

	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() == 2)
			listener.actionPerformed(new ActionEvent(e.getComponent(), ActionEvent.ACTION_PERFORMED, "doubleClick"));
	}
}
