/*
 * Lists the transaction type choices, Bean and Container, serialized as that text; it has the same
 * values as PersistenceType but is a separate enum.
 */
package com.privavik.eclipse.editor.model.common.ejb;

import org.eclipse.sapphire.modeling.annotations.EnumSerialization;
import org.eclipse.sapphire.modeling.annotations.Label;

@Label(standard="transaction type")
public enum TransactionType {
	
	@Label( standard="Bean" )
	@EnumSerialization( primary="Bean" )
    BEAN,

	@Label( standard="Container" )
	@EnumSerialization( primary="Container" )
    CONTAINER;

}
