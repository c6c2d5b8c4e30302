/*
 * Lists the three transport guarantee levels used by IUserDataConstraint, each serialized to XML
 * under its own upper-case name.
 */
package com.privavik.eclipse.editor.model.common.web;

import org.eclipse.sapphire.modeling.annotations.EnumSerialization;
import org.eclipse.sapphire.modeling.annotations.Label;

@Label( standard = "Transport Guarantee type" )
public enum TransportGuaranteeType
{
    /**
     * Because caseSensitive is true, only the exact text "NONE" maps to this constant; "none" does
     * not.
     */
    @Label( standard = "NONE" )
    @EnumSerialization( primary = "NONE", caseSensitive = true )    
    NONE, 
    @Label( standard = "INTEGRAL" )
    @EnumSerialization( primary = "INTEGRAL", caseSensitive = true )    
    INTEGRAL,
    @Label( standard = "CONFIDENTIAL" )
    @EnumSerialization( primary = "CONFIDENTIAL", caseSensitive = true )
    CONFIDENTIAL;
}
