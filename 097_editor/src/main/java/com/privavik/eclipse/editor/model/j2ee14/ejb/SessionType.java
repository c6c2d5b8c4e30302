package com.privavik.eclipse.editor.model.j2ee14.ejb;

import org.eclipse.sapphire.modeling.annotations.EnumSerialization;
import org.eclipse.sapphire.modeling.annotations.Label;

/**
 * Kind of session bean.
 */
@Label( standard = "SessionType" )
public enum SessionType
{
    @EnumSerialization( primary = "Stateless" )
    @Label( standard = "Stateless" )
    STATELESS,

    @EnumSerialization( primary = "Stateful" )
    @Label( standard = "Stateful" )
    STATEFUL
}
