// Stand-in for Spring IDE's model element: an element of the Spring model tree, with its name.
package org.springframework.ide.eclipse.core.model;

public interface IModelElement {

	String getElementName();

	/** The element this one belongs to; the stand-in's elements name none unless they override this. */
	default IModelElement getElementParent() {
		return null;
	}
}
