/*
 * Lists the three usages a message destination reference may declare. @EnumSerialization sets the
 * XML text for each constant, and @Label sets the text shown in the editor.
 */
package com.privavik.eclipse.editor.model.javaee5;

import org.eclipse.sapphire.modeling.annotations.EnumSerialization;
import org.eclipse.sapphire.modeling.annotations.Label;

@Label( standard = "message destination usage" )
public enum MessageDestinationUsage

{
    @Label( standard = "Consumes" )
    @EnumSerialization( primary = "Consumes" )

    CONSUMES,

    @Label( standard = "Produces" )
    @EnumSerialization( primary = "Produces" )
    
    PRODUCES,

    /**
     * Serialized without spaces as ConsumesProduces, although its label has them.
     */
    @Label( standard = "Consumes and produces" )
    @EnumSerialization( primary = "ConsumesProduces" )
    
    CONSUMES_PRODUCES

}
