package com.privavik.eclipse.editor.model.common.ejb;

import org.eclipse.sapphire.modeling.annotations.EnumSerialization;
import org.eclipse.sapphire.modeling.annotations.Label;

/**
 * The interface a method element belongs to; later descriptor versions add values to the earlier ones.
 */
@Label( standard = "method interface" )
public enum MethodIntfType
{
    @EnumSerialization( primary = "Home" )
    @Label( standard = "Home" )
    HOME,

    @EnumSerialization( primary = "Remote" )
    @Label( standard = "Remote" )
    REMOTE,

    @EnumSerialization( primary = "LocalHome" )
    @Label( standard = "LocalHome" )
    LOCAL_HOME,

    @EnumSerialization( primary = "Local" )
    @Label( standard = "Local" )
    LOCAL,

    @EnumSerialization( primary = "ServiceEndpoint" )
    @Label( standard = "ServiceEndpoint" )
    SERVICE_ENDPOINT,

    @EnumSerialization( primary = "Timer" )
    @Label( standard = "Timer" )
    TIMER,

    @EnumSerialization( primary = "MessageEndpoint" )
    @Label( standard = "MessageEndpoint" )
    MESSAGE_ENDPOINT
}
