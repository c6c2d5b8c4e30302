/*
 * Lists the four isolation levels a model property can take, each with a display label and the
 * exact text @EnumSerialization writes to and reads from XML, which here matches the constant
 * name.
 */
package com.privavik.eclipse.editor.model.javaee6;

import org.eclipse.sapphire.modeling.annotations.EnumSerialization;
import org.eclipse.sapphire.modeling.annotations.Label;

@Label(standard = "Isolation Level")
public enum IsolationLevel {

	@Label(standard = "Transaction read uncommitted")
	@EnumSerialization( primary = "TRANSACTION_READ_UNCOMMITTED" )
	TRANSACTION_READ_UNCOMMITTED,
	
	@Label(standard = "Transaction read committed")
	@EnumSerialization( primary = "TRANSACTION_READ_COMMITTED" )
	TRANSACTION_READ_COMMITTED,
	
	@Label(standard = "Transaction repeatable read")
	@EnumSerialization( primary = "TRANSACTION_REPEATABLE_READ" )
	TRANSACTION_REPEATABLE_READ,
	
	@Label(standard = "Transaction serializable")
	@EnumSerialization( primary = "TRANSACTION_SERIALIZABLE" )
	TRANSACTION_SERIALIZABLE;
	
}
