package com.privavik.eclipse.webdesigner3.design;

/**
 * Told when the user clicks an element on the design page.
 */
public interface IClickListener {

	void mouseClicked(MozillaEditor theEditor);
}
