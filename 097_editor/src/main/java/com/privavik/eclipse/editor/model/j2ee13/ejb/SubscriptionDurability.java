package com.privavik.eclipse.editor.model.j2ee13.ejb;

import org.eclipse.sapphire.modeling.annotations.EnumSerialization;
import org.eclipse.sapphire.modeling.annotations.Label;

/**
 * Whether a topic subscription of a message-driven bean survives the bean.
 */
@Label( standard = "subscription durability" )
public enum SubscriptionDurability
{
    @EnumSerialization( primary = "Durable" )
    @Label( standard = "Durable" )
    DURABLE,

    @EnumSerialization( primary = "NonDurable" )
    @Label( standard = "NonDurable" )
    NON_DURABLE
}
