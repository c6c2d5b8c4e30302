package com.privavik.eclipse.rest.jaxrs.model.internal;

/**
 * Interface that contains the methods to access to annotations for jax-rs purposes
 */
public interface IJaxRsAnnotable {

	/**
	 * Test to see if the annotable element has an annotation on it
	 * @param pkg The package to look in
	 * @param name The name of the annotation
	 * @return true if the annotation is present
	 */
	public boolean hasAnnotation(String pkg, String name);
	
	/**
	 * Returns the annotation with the given name from the given package, or null if it is not present
	 * @param pkg The package to look in
	 * @param name The name of the annotation
	 * @return the annotation, or null
	 */
	public IJaxRsAnnotation getAnnotation(String pkg, String name);

	/**
	 * Returns the value of the annotation with the given name from the given package, or null if it is not present
	 * @param pkg The package to look in
	 * @param name The name of the annotation
	 * @return the annotation's value, or null
	 */
	public String getAnnotationValue(String pkg, String name);
	
	/**
	 * Returns all values of the annotation with the given name from the given package, or null if it is not present
	 * @param pkg The package to look in
	 * @param name The name of the annotation
	 * @return the annotation's values, or null
	 */
	public String[] getAnnotationValues(String pkg, String name);
	
	/**
	 * Get all of the Jax-Rs annotations for this annotatable element
	 * @return Get all the Jax-Rs annotations
	 */
	public IJaxRsAnnotation[] getAnnotations();
	
}
