package com.privavik.pulse.client.trans.ui;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

/**
 * Dialog-level look and button labels. getParentBranding supplies the widget-level branding, which
 * may be this same object.
 */
public interface ITransDialogBrandingProvider {

	ITransBrandingProvider getParentBranding();
	
	Image getButtonBarBackgroundImage();

	int getButtonBarPlacementHeight();

	int getButtonBarTopMargin();

	RGB getContentsBackground();

	RGB getButtonBarBackground();

	int getMinimumButtonWidth();

	/**
	 * Get the label for the OK button.
	 * 
	 * @return the label of the OK button
	 */
	String getOKButtonLabel();

	/**
	 * Get the label for the Cancel button.
	 * 
	 * @return the label of the Cancel button
	 */
	String getCancelButtonLabel();

	/**
	 * Get the label for the Yes button.
	 * 
	 * @return the label of the Yes button
	 */
	String getYesButtonLabel();

	/**
	 * Get the label for the No button.
	 * 
	 * @return the label of the No button
	 */
	String getNoButtonLabel();

	/**
	 * Get the image of the message dialog
	 * 
	 * @return the image of the message dialog
	 */
	Image getMessageDialogImage(int imageType);

}
