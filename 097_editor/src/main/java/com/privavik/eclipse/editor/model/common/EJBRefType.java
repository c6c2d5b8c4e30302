/*
 * Two EJB reference kinds, serialized and labelled as "Entity" and "Session".
 */
package com.privavik.eclipse.editor.model.common;

import org.eclipse.sapphire.modeling.annotations.EnumSerialization;
import org.eclipse.sapphire.modeling.annotations.Label;

@Label( standard = "EJB reference" )

public enum EJBRefType

{
    @EnumSerialization( primary = "Entity" )

    @Label( standard = "Entity" )

    ENTITY,
    
    @EnumSerialization( primary = "Session" )

    @Label( standard = "Session" )

    SESSION
}
