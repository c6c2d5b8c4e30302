package com.privavik.eclipse.editor.model.common;

import org.eclipse.sapphire.modeling.annotations.EnumSerialization;
import org.eclipse.sapphire.modeling.annotations.Label;

/**
 * Who signs on to a resource manager: the application or the container.
 */
@Label( standard = "ResAuth" )
public enum ResAuth
{
    @EnumSerialization( primary = "Application" )
    @Label( standard = "Application" )
    APPLICATION,

    @EnumSerialization( primary = "Container" )
    @Label( standard = "Container" )
    CONTAINER
}
