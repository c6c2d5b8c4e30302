/*
 * Lists the three allowed tracking modes, each serialized as its exact uppercase name. Matching is
 * case-sensitive, so text such as cookie does not match COOKIE.
 */
package com.privavik.eclipse.editor.model.javaee6.web;

import org.eclipse.sapphire.modeling.annotations.EnumSerialization;
import org.eclipse.sapphire.modeling.annotations.Label;

@Label(standard = "Tracking mode type")
public enum TrackingModeType {
            
    @Label(standard = "COOKIE")
    @EnumSerialization(primary = "COOKIE", caseSensitive = true)
    COOKIE,
    
    @Label(standard = "URL")
    @EnumSerialization(primary = "URL", caseSensitive = true)
    URL,
    
    @Label(standard = "SSL")
    @EnumSerialization(primary = "SSL", caseSensitive = true)
    SSL,
}
