/*
 * getHtmlText returns the HTML for a dropped resource or null to decline it, and
 * getDropDestination picks one of the three constants as the place for that HTML.
 */
package com.privavik.eclipse.webdesigner3.dnd;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

public interface IResourceDropProcessor {
	public final static int BEGINNING = 2;
	public final static int HEAD = 1;
	public final static int BODY = 0;

	String getHtmlText(IResource resource, IFile webdesignerFile);

	int getDropDestination();
}
