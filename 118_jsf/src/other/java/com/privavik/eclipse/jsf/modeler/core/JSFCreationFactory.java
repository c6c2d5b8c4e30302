/*
 * Creates objects of the given class through GEF's SimpleFactory and stamps each with the resource
 * type passed to the constructor.
 */
package com.privavik.eclipse.jsf.modeler.core;

import com.privavik.eclipse.jsf.modeler.model.JSFFlowResource;

import org.eclipse.gef.requests.SimpleFactory;

public class JSFCreationFactory extends SimpleFactory {

	private int resourceType;
	
	
	public JSFCreationFactory(Class objectClass, int nodeType) {
		super(objectClass);
		this.resourceType = nodeType;
	}

	public Object getNewObject() {
		// This cast requires objectClass to be JSFFlowResource or a subclass of it; otherwise it
		// throws ClassCastException.
		JSFFlowResource flowResource = ((JSFFlowResource) super.getNewObject());
		flowResource.setResourceType(resourceType);
		return flowResource;
	}

}
