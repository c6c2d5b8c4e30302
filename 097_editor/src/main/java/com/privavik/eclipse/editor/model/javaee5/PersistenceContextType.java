/*
 * Lists the two persistence context types; each constant is written to XML as its primary
 * serialization text and shown with its label.
 */
package com.privavik.eclipse.editor.model.javaee5;

import org.eclipse.sapphire.modeling.annotations.EnumSerialization;
import org.eclipse.sapphire.modeling.annotations.Label;

@Label( standard = "persistence context type" )
public enum PersistenceContextType

{
    @Label( standard = "Transaction" )
    @EnumSerialization( primary = "Transaction" )

    TRANSACTION,

    @Label( standard = "Extended" )
    @EnumSerialization( primary = "Extended" )
    
    EXTENDED

}
