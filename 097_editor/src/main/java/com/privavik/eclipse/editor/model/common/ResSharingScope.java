package com.privavik.eclipse.editor.model.common;

import org.eclipse.sapphire.modeling.annotations.EnumSerialization;
import org.eclipse.sapphire.modeling.annotations.Label;

/**
 * Whether connections to a resource may be shared.
 */
@Label( standard = "ResSharingScope" )
public enum ResSharingScope
{
    @EnumSerialization( primary = "Shareable" )
    @Label( standard = "Shareable" )
    SHAREABLE,

    @EnumSerialization( primary = "Unshareable" )
    @Label( standard = "Unshareable" )
    UNSHAREABLE
}
