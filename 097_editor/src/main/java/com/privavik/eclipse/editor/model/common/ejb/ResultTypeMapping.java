/*
 * Lists the result type mapping choices that IQuery stores in result-type-mapping, serialized as
 * "Local" or "Remote".
 */
package com.privavik.eclipse.editor.model.common.ejb;

import org.eclipse.sapphire.modeling.annotations.EnumSerialization;
import org.eclipse.sapphire.modeling.annotations.Label;

@Label(standard="result type mapping")
public enum ResultTypeMapping {
	
	@Label( standard="Local" )
	@EnumSerialization( primary="Local" )
	LOCAL,
	
	@Label( standard="Remote" )
	@EnumSerialization( primary="Remote" )
	REMOTE

}
