package com.privavik.eclipse.rest.jaxrs.model;

import com.privavik.eclipse.rest.model.IRestModelElement;

import org.eclipse.jdt.core.IMember;

/**
 * Base type for a JAX-RS model object. These can be methods, classes, etc.
 *
 */
public interface IJaxRsModelElement extends IRestModelElement {

	/**
	 * Returns the JDT member this element is built on; subtypes narrow the type, as JaxRsClass
	 * does to IType.
	 */
	IMember getJdtModel();
	
}
