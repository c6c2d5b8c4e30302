package com.privavik.eclipse.editor.model.common.connector;

import org.eclipse.sapphire.modeling.annotations.EnumSerialization;
import org.eclipse.sapphire.modeling.annotations.Label;

/**
 * Transaction support level of a resource adapter.
 */
@Label( standard = "TransactionSupportType" )
public enum TransactionSupportType
{
    @EnumSerialization( primary = "NoTransaction" )
    @Label( standard = "NoTransaction" )
    NO_TRANSACTION,

    @EnumSerialization( primary = "LocalTransaction" )
    @Label( standard = "LocalTransaction" )
    LOCAL_TRANSACTION,

    @EnumSerialization( primary = "XATransaction" )
    @Label( standard = "XATransaction" )
    XA_TRANSACTION
}
