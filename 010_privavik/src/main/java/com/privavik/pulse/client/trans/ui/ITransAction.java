/*
 * An action with an image and text, run with the mouse position.
 */
package com.privavik.pulse.client.trans.ui;

import org.eclipse.swt.graphics.Image;

public interface ITransAction {
	public Image getImage();
	
	public String getText();

	public void run(int mouseX, int mouseY);
	
	public boolean isEnabled();
}
