/*
 * Image properties form variant with its own title that drops the border row by returning false
 * from hasBorder.
 */
package com.privavik.eclipse.webdesigner3.properties;

import com.privavik.eclipse.webdesigner3.Messages;

public class ImageButtonPropertiesFormPart extends ImagePropertiesFormPart {

	public String getTitle() {
		return Messages.ImageButtonPropertiesFormPart_title;
	}

	protected boolean hasBorder() {
		return false;
	}

}
