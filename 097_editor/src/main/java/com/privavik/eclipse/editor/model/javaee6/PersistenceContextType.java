/*
 * Lists the two persistence context types, mapping each constant to a display label and the
 * capitalized word used in XML.
 */
package com.privavik.eclipse.editor.model.javaee6;

import org.eclipse.sapphire.modeling.annotations.EnumSerialization;
import org.eclipse.sapphire.modeling.annotations.Label;

@Label(standard = "Persistence Context Type")
public enum PersistenceContextType {

	@Label(standard = "Transaction")
	@EnumSerialization( primary = "Transaction" )
	TRANSACTION,
	
	@Label(standard = "Extended")
	@EnumSerialization( primary = "Extended" )
	EXTENDED;
	
}
