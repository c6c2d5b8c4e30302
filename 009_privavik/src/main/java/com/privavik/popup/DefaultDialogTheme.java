/*
 * Supplies fixed layout numbers, colors, strings and images loaded by resource path for popup
 * dialogs. It is both the LabelStyle and its own ImageSource, so a PopupMessageDialog built with
 * it takes icons, margins and checkbox images from this one object.
 */
package com.privavik.popup;

import com.privavik.eclipse.code.ViperCore;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

public class DefaultDialogTheme implements LabelStyle, ImageSource {
	
	public ImageSource getImageSource() {
		return this;
	}

	public Image getIcon()
	{
		return ViperCore.getDefault().getImage("resources/dialog-buttonbar-background.png");
	}
	public int getIndent()
	{
		return 54;
	}
	
	public int getSpacing()
	{
		return 10;
	}
	
	/**
	 * PopupMessageDialog uses this value as the fill color of the popup background.
	 */
	public org.eclipse.swt.graphics.RGB getForegroundRgb() {
		return new RGB(0xE6, 0xF5, 0xFF);
	}
	
	public org.eclipse.swt.graphics.RGB getBackgroundRgb() {
		return new RGB(0xE6, 0xF5, 0xFF);
	}

	public int getPadding()
	{
		return 90;
	}

	public String getTitle()
	{
		return "Cancel"; 
	}

	public String getFontName()
	{
		return "Ok";
	}
	public String getDescription()
	{
		return "No";
	}
	public String getKey()
	{
		return "Yes";
	}
	
	/**
	 * Maps PopupMessageDialog type constants to icons; the three question-style types share one
	 * image, while NONE and any unknown index return null, which leaves the dialog without an
	 * image column.
	 */
	public Image getIconAt(int index)
	{
		switch(index)
		{
			case PopupMessageDialog.NONE:
				return null;
			case PopupMessageDialog.ERROR:
				return ViperCore.getDefault().getImage("resources/error48.png");
			case PopupMessageDialog.INFORMATION:
				return ViperCore.getDefault().getImage("resources/info48.png");
			case PopupMessageDialog.QUESTION:
			case PopupMessageDialog.CONFIRM:
			case PopupMessageDialog.QUESTION_WITH_CANCEL:
				return ViperCore.getDefault().getImage("resources/question48.png");
			case PopupMessageDialog.WARNING:
				return ViperCore.getDefault().getImage("resources/warning48.png");
		}
		return null;
	}
	
	public Image getBackgroundImage() {
		return null;
	}
	
	/**
	 * PopupMessageDialog uses this as all four outer margins of its grid layout.
	 */
	public int getCommonIndent() {
		return 10;
	}
	
	public Image getRadioButtonImage(boolean checked, boolean focused) {
		return null;
	}
	
	/**
	 * Checked boxes use a different image when focused, while unchecked boxes use the same image
	 * whether focused or not.
	 */
	public Image getCheckboxImage(boolean checked, boolean focused) {
		Image image;
		if (checked && focused) {
			image = ViperCore.getDefault().getImage("resources/checkbox-checked-focus.png");
		} else if (checked && !focused) {
			image = ViperCore.getDefault().getImage("resources/checkbox-checked-inactive.png");
		} else if (!checked && focused) {
			image = ViperCore.getDefault().getImage("resources/checkbox-unchecked.png");
		} else {
			image = ViperCore.getDefault().getImage("resources/checkbox-unchecked.png");
		}
		return image;
	}
}
