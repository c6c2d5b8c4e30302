/*
 * An item exposing an image, text, a selected flag and a settable size.
 */
package com.privavik.popup;

import org.eclipse.swt.graphics.Image;

public interface ImageTextItem {

	Image getImage();
	
	String getText();
	
	void setSize(int width, int height);
	
	boolean isSelected();

}
