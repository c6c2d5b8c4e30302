/*
 * Image and indent settings for branded trans widgets, including radio button and checkbox images
 * for each state.
 */
package com.privavik.pulse.client.trans.ui;

import org.eclipse.swt.graphics.Image;

public interface ITransBrandingProvider {
	public Image getBackgroundImage();

	public int getCommonIndent();

	public Image getRadioButtonImage(boolean selected, boolean focused);

	public Image getCheckboxImage(boolean checked, boolean focused);

}
