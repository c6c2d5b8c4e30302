/*
 * Read-only UI view of one REST model element, paired with its model root and one base URI, which
 * can be walked to its parent and children.
 */
package com.privavik.eclipse.rest.ui.model;

import com.privavik.eclipse.rest.model.IRestModelElement;
import com.privavik.eclipse.rest.model.IRestModelRoot;

import java.util.Collection;
import java.util.List;

public interface IRestUIModelElement {

	String getModelProviderType();

	/**
	 * Can be null when the model root declares no base URIs.
	 */
	String getBaseURI();

	String getPath();
	
	IRestModelRoot getModelRoot();
	
	IRestModelElement getModelElement();
	
	List<? extends IRestModelElement> getModelElements();
	
	IRestUIModelElement getParent();

	Collection<? extends IRestUIModelElement> getChildren();
}
