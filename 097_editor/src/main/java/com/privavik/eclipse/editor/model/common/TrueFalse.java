package com.privavik.eclipse.editor.model.common;

import org.eclipse.sapphire.modeling.annotations.EnumSerialization;
import org.eclipse.sapphire.modeling.annotations.Label;

/**
 * The xsd:boolean literals of the descriptors.
 */
@Label( standard = "TrueFalse" )
public enum TrueFalse
{
    @EnumSerialization( primary = "true" )
    @Label( standard = "true" )
    TRUE,

    @EnumSerialization( primary = "false" )
    @Label( standard = "false" )
    FALSE
}
