package com.privavik.eclipse.editor.model.javaee6.ejb;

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
    STATEFUL,

    @EnumSerialization( primary = "Singleton" )
    @Label( standard = "Singleton" )
    SINGLETON
}
