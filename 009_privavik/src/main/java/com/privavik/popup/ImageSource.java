/*
 * Supplies the shared background image, a common indent, and radio-button and checkbox images
 * chosen by state.
 */
package com.privavik.popup;

import org.eclipse.swt.graphics.Image;

public interface ImageSource {

	public abstract Image getBackgroundImage();
	
	public abstract int getCommonIndent();

	public Image getRadioButtonImage(boolean selected, boolean enabled);

	public Image getCheckboxImage(boolean checked, boolean grayed);

}
