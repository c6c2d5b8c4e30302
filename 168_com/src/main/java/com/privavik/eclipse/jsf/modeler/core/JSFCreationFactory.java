/*
 * Creates flow resources for GEF creation tools: each object built by the parent factory from the
 * given class gets the resource type fixed at construction.
 */
package com.privavik.eclipse.jsf.modeler.core;

import com.privavik.eclipse.jsf.modeler.model.JSFFlowResource;

import org.eclipse.gef.requests.SimpleFactory;

public class JSFCreationFactory extends SimpleFactory 
{
	private int resourceType;
	
	public JSFCreationFactory(Class aClass, int nodeType) {
		super(aClass);
		resourceType = nodeType;
	}
	
	public Object getNewObject() {
		// The class passed to the constructor must be a JSFFlowResource subtype, or this cast
		// throws ClassCastException.
		JSFFlowResource flowResource = (JSFFlowResource)super.getNewObject();
		flowResource.setResourceType(resourceType);
		return flowResource;
	}	
}
