/*
 * Four boolean spellings, true, false, yes and no. Each is serialized case-sensitively, so only
 * the exact lowercase text maps to a constant.
 */
package com.privavik.eclipse.editor.model.common;

import org.eclipse.sapphire.modeling.annotations.EnumSerialization;
import org.eclipse.sapphire.modeling.annotations.Label;

@Label( standard = "Generic boolean" )

public enum GenericBooleanType

{
    @EnumSerialization( primary = "true", caseSensitive = true )

    @Label( standard = "true" )

    TRUE,

    @EnumSerialization( primary = "false", caseSensitive = true )

    @Label( standard = "false" )

    FALSE,

    @EnumSerialization( primary = "yes", caseSensitive = true )

    @Label( standard = "yes" )

    YES,

    @EnumSerialization( primary = "no", caseSensitive = true )

    @Label( standard = "no" )

    NO
    
}
