/*
 * Lists the two multiplicity choices, shown and serialized as "One" or "Many"; unlike CMPVersion,
 * no case-sensitivity setting is given.
 */
package com.privavik.eclipse.editor.model.common.ejb;

import org.eclipse.sapphire.modeling.annotations.EnumSerialization;
import org.eclipse.sapphire.modeling.annotations.Label;

@Label(standard="multiplicity type")
public enum MultiplicityType {

	@Label( standard="One" )
	@EnumSerialization(primary="One")
	ONE,

	@Label( standard="Many" )
	@EnumSerialization(primary="Many")
    MANY;

}
