/*
 * Lists the two CMP version choices; each constant is shown and serialized as the exact,
 * case-sensitive text "1.x" or "2.x".
 */
package com.privavik.eclipse.editor.model.common.ejb;

import org.eclipse.sapphire.modeling.annotations.EnumSerialization;
import org.eclipse.sapphire.modeling.annotations.Label;

/**
 * 
 * The enum used to choose a CMP version
 *
 */
@Label(standard="CMP Version")
public enum CMPVersion {
	
	@Label(standard="1.x")
	@EnumSerialization(primary="1.x", caseSensitive=true)
	V_1_X,
	
	@Label(standard="2.x")
	@EnumSerialization(primary="2.x", caseSensitive=true)
	V_2_X

}
