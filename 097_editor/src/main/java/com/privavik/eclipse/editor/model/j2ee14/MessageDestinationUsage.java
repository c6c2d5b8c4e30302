package com.privavik.eclipse.editor.model.j2ee14;

import org.eclipse.sapphire.modeling.annotations.EnumSerialization;
import org.eclipse.sapphire.modeling.annotations.Label;

/**
 * How a message destination reference is used.
 */
@Label( standard = "MessageDestinationUsage" )
public enum MessageDestinationUsage
{
    @EnumSerialization( primary = "Produces" )
    @Label( standard = "Produces" )
    PRODUCES,

    @EnumSerialization( primary = "Consumes" )
    @Label( standard = "Consumes" )
    CONSUMES,

    @EnumSerialization( primary = "ConsumesProduces" )
    @Label( standard = "ConsumesProduces" )
    CONSUMES_PRODUCES
}
