package com.privavik.eclipse.editor.core.content;

/**
 * One descriptor version: tells whether the root element of a file belongs to it.
 */
public interface IContentVersionDescriber {

	/**
	 * @param descr the root element, its attributes and its DTD system id
	 * @return true when the file is of this version
	 */
	boolean isValidContent(ContentVersionDescriber descr);

}
