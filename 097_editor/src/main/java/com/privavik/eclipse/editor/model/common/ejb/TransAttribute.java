/*
 * Lists the six transaction attribute choices; each constant is shown and serialized as its
 * CamelCase text, such as "RequiresNew" for REQUIRES_NEW.
 */
package com.privavik.eclipse.editor.model.common.ejb;

import org.eclipse.sapphire.modeling.annotations.EnumSerialization;
import org.eclipse.sapphire.modeling.annotations.Label;

@Label( standard="transaction attribute" )
public enum TransAttribute {
	
	/**
	 * The serialized text has no spaces or underscores, so NOT_SUPPORTED is written as
	 * "NotSupported".
	 */
	@Label( standard="NotSupported" )
	@EnumSerialization( primary="NotSupported" )
	NOT_SUPPORTED,

	@Label( standard="Supports" )
	@EnumSerialization( primary="Supports" )
    SUPPORTS,

	@Label( standard="Required" )
	@EnumSerialization( primary="Required" )
    REQUIRED,

	@Label( standard="RequiresNew" )
	@EnumSerialization( primary="RequiresNew" )
    REQUIRES_NEW,

	@Label( standard="Mandatory" )
	@EnumSerialization( primary="Mandatory" )
    MANDATORY,

	@Label( standard="Never" )
	@EnumSerialization( primary="Never" )
    NEVER;

}
