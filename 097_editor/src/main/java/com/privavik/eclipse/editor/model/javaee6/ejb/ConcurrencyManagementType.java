package com.privavik.eclipse.editor.model.javaee6.ejb;

import org.eclipse.sapphire.modeling.annotations.EnumSerialization;
import org.eclipse.sapphire.modeling.annotations.Label;

/**
 * Who manages concurrent access to a singleton or stateful bean.
 */
@Label( standard = "ConcurrencyManagementType" )
public enum ConcurrencyManagementType
{
    @EnumSerialization( primary = "Bean" )
    @Label( standard = "Bean" )
    BEAN,

    @EnumSerialization( primary = "Container" )
    @Label( standard = "Container" )
    CONTAINER
}
