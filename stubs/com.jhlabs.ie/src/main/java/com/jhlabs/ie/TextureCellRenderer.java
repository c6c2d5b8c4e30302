/* Stand-in for the JH Labs image editor engine (com.jhlabs.ie.TextureCellRenderer): shows a texture icon as a list cell. */
package com.jhlabs.ie;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

public class TextureCellRenderer extends DefaultListCellRenderer {
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		super.getListCellRendererComponent(list, "", index, isSelected, cellHasFocus);
		setIcon(value instanceof Icon ? (Icon) value : null);
		return this;
	}
}
