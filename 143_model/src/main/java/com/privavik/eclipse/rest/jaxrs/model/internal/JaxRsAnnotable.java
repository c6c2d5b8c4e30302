/*
 * Wraps a JDT annotatable element and answers annotation queries by name over its annotations,
 * which are converted to JaxRsAnnotation objects once and then cached. Each lookup accepts an
 * annotation written by simple name or fully qualified as pkg + "." + name, and returns the first
 * match in the order JDT reports them. Equality and hash come from the wrapped JDT element alone,
 * so two wrappers of the same element are equal.
 */
package com.privavik.eclipse.rest.jaxrs.model.internal;


import org.eclipse.jdt.core.IAnnotatable;
import org.eclipse.jdt.core.IAnnotation;
import org.eclipse.jdt.core.JavaModelException;

public class JaxRsAnnotable implements IJaxRsAnnotable {

	/**
	 * Package prefix that callers pass as pkg for standard JAX-RS annotations.
	 */
	public static final String JAX_RS_PACKAGE = "javax.ws.rs";

	/**
	 * Attribute read by getAnnotationValue and getAnnotationValues, so both return the
	 * annotation's value element.
	 */
	private static final String VALUE = "value";

	protected IAnnotatable jdtModel;
	private IJaxRsAnnotation[] restAnnotations;

	public JaxRsAnnotable(IAnnotatable model) {
		this.jdtModel = model;
	}
	
	@Override
	public boolean hasAnnotation(String pkg, String name) {
		// Example: with pkg "javax.ws.rs" and name "Path", an annotation named "Path" or
		// "javax.ws.rs.Path" matches; comparison is exact, so a name qualified with another
		// package does not.
		for (IJaxRsAnnotation annotation : getAnnotations() ) {
			if (annotation.getName().equals(name)
			 || annotation.getName().equals(pkg + "." + name) ) {
				return true;
			}
		}
		return false;
	}

	@Override
	public IJaxRsAnnotation getAnnotation(String pkg, String name) {
		for (IJaxRsAnnotation annotation : getAnnotations() ) {
			if (annotation.getName().equals(name)
			 || annotation.getName().equals(pkg + "." + name) ) {
				return annotation;
			}
		}
		return null;
	}
	
	@Override
	public String getAnnotationValue(String pkg, String name) {
		for (IJaxRsAnnotation annotation : getAnnotations() ) {
			if (annotation.getName().equals(name)
			 || annotation.getName().equals(pkg + "." + name) ) {
				// Only the first matching annotation is read, even if another with the same name
				// follows.
				return annotation.getValue(VALUE);
			}
		}
		return null;
	}
	
	@Override
	public String[] getAnnotationValues(String pkg, String name) {
		for (IJaxRsAnnotation annotation : getAnnotations() ) {
			if (annotation.getName().equals(name)
			 || annotation.getName().equals(pkg + "." + name) ) {
				return annotation.getValues(VALUE);
			}
		}
		return null;
	}
	
	/**
	 * Builds the cache on the first call, keeping JDT's order and count; later changes to the JDT
	 * element are not seen by this instance. A JavaModelException becomes an unchecked
	 * IllegalStateException.
	 */
	public IJaxRsAnnotation[] getAnnotations() {
		try {
			if (restAnnotations != null) {
				return restAnnotations;
			}
			IAnnotation[] annotations = jdtModel.getAnnotations();
			restAnnotations = new IJaxRsAnnotation[annotations.length];
			int index = 0;
			for (IAnnotation jdtAnnotation : annotations) {
				restAnnotations[index++] = new JaxRsAnnotation(jdtAnnotation);
			}
			return restAnnotations;
		} catch (JavaModelException e) {
			throw new IllegalStateException();
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((jdtModel == null) ? 0 : jdtModel.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		JaxRsAnnotable other = (JaxRsAnnotable) obj;
		if (jdtModel == null) {
			if (other.jdtModel != null)
				return false;
		} else if (!jdtModel.equals(other.jdtModel)) {
			return false;
		}
		return true;
	}

	public IAnnotatable getJdtAnnotable() {
		return jdtModel;
	}
	
	/**
	 * Uses the JDT element's toString; subclasses override this with plain element names.
	 */
	public String getName() {
		return jdtModel.toString();
	}
	
	@Override
	public String toString() {
		return getName();
	}
}
