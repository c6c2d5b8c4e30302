/*
 * Lists the persistence type choices, Bean and Container, each shown and serialized under that
 * same text.
 */
package com.privavik.eclipse.editor.model.common.ejb;

import org.eclipse.sapphire.modeling.annotations.EnumSerialization;
import org.eclipse.sapphire.modeling.annotations.Label;

@Label(standard="persistance type")
public enum PersistenceType {
	
	@Label( standard="Bean" )
	@EnumSerialization(primary="Bean")
	BEAN,

	@Label( standard="Container" )
	@EnumSerialization(primary="Container")
    CONTAINER;

}
