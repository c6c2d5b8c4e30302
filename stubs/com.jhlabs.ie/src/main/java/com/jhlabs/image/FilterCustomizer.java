/* Stand-in for the JH Labs image editor engine (com.jhlabs.image.FilterCustomizer): the panel that edits an object (a
 * filter or a tool) handed to it by setObject. */
package com.jhlabs.image;

import javax.swing.JPanel;

public class FilterCustomizer extends JPanel {
	protected Object object;

	public void setObject(Object object) {
		this.object = object;
	}

	public Object getObject() {
		return object;
	}
}
