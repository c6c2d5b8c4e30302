/*
 * Names the two collection types a CMR field may declare; each constant is shown and serialized as
 * the fully qualified class name.
 */
package com.privavik.eclipse.editor.model.common.ejb;

import org.eclipse.sapphire.modeling.annotations.EnumSerialization;
import org.eclipse.sapphire.modeling.annotations.Label;

/**
 * 
 * The enum used to represent cmr field types
 *
 */
@Label(standard="CMR field type")
public enum CMRFieldType {
	
	/**
	 * Matching is case-sensitive, so only this exact text maps back to the constant.
	 */
	@Label(standard="java.util.Collection")
	@EnumSerialization(primary="java.util.Collection", caseSensitive=true)
	JAVA_UTIL_COLLECTION,
	
	@Label(standard="java.util.Set")
	@EnumSerialization(primary="java.util.Set", caseSensitive=true)
	JAVA_UTIL_SET

}
