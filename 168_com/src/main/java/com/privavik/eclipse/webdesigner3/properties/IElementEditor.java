package com.privavik.eclipse.webdesigner3.properties;

import org.w3c.dom.Element;

/**
 * A form part that edits more of the selected element than its attributes (its children, or
 * the element itself), and so is handed the element besides its property source.
 */
public interface IElementEditor {

	void setElement(Element element);
}
