/* Stand-in for the JH Labs image editor engine (com.jhlabs.ie.PaintingContext): the foreground and background colours
 * the tools paint with; listeners hear "fgColor" and "bgColor". */
package com.jhlabs.ie;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class PaintingContext {
	private int fgColor = 0xff000000;
	private int bgColor = 0xffffffff;
	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	public int getFgColor() { return fgColor; }
	public int getBgColor() { return bgColor; }

	public void setFgColor(int color) {
		int old = fgColor;
		fgColor = color;
		changeSupport.firePropertyChange("fgColor", old, color);
	}

	public void setBgColor(int color) {
		int old = bgColor;
		bgColor = color;
		changeSupport.firePropertyChange("bgColor", old, color);
	}

	public void addPropertyChangeListener(PropertyChangeListener l) { changeSupport.addPropertyChangeListener(l); }
	public void removePropertyChangeListener(PropertyChangeListener l) { changeSupport.removePropertyChangeListener(l); }
}
