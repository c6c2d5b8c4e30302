package com.privavik.eclipse.rest.jaxrs.model.internal;

/**
 * Interface which allows varying implementations of JAX-RS annotations. They can either be derived from reflection or
 * JDT models
 */
public interface IJaxRsAnnotation {

	/**
	 * Returns the name of the annotation
	 */
	public String getName();
	
	/**
	 * Returns the only argument value that the annotation contains. 
	 * 
	 * ie
	 * <code>@Path("/path/stuff")</code> -> "/path/stuff"
	 * @return the argument value
	 */
	public String getValue();
	
	/**
	 * Returns the given argument's value. Arguments are basically attributes or arguments to annotations
	 */
	public String getValue(String key);
	
	/**
	 * Returns the given argument's values. Arguments are basically attributes or arguments to annotations
	 */
	public String[] getValues(String key);

	/**
	 * Returns all of the sub-annotations of the given annotation. These are used for alternate forms such as:
	 * 
	 * @Form( 
	 *   prefix="p",
	 *   value = { @Param("field1", "value1"), @Param(param="field2","value2"); 
	 *     @Param(param="field3","value3") } )
	 *     
	 * These get resolved based on the name given. 
	 * ie annotation.getSubAnnotations("Param")[0].getValue("field1") would equal "value1"
	 */
	public IJaxRsAnnotation[] getSubAnnotations(String name);
}
