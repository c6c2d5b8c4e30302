package com.privavik.eclipse.editor.model.javaee6.connector;

import com.privavik.eclipse.editor.model.common.TrueFalse;
import com.privavik.eclipse.editor.model.common.connector.TransactionSupportType;
import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

/**
 * Model of the <outbound-resource-adapter> descriptor element; its properties are the ones its generated
 * implementation OutboundResourceAdapter reads and writes.
 */
@GenerateImpl
@Label( standard = "outbound resource adapter" )
public interface IOutboundResourceAdapter extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( IOutboundResourceAdapter.class );

    @Type( base = IAuthenticationMechanism.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "authentication-mechanism", type = IAuthenticationMechanism.class ) } )
    ListProperty PROP_AUTHENTICATION_MECHANISMS = new ListProperty( TYPE, "AuthenticationMechanisms" );

    @Type( base = IConnectionDefinition.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "connection-definition", type = IConnectionDefinition.class ) } )
    ListProperty PROP_CONNECTION_DEFINITIONS = new ListProperty( TYPE, "ConnectionDefinitions" );

    @XmlBinding( path = "@id" )
    ValueProperty PROP_ID = new ValueProperty( TYPE, "Id" );

    @Type( base = TrueFalse.class )
    @XmlBinding( path = "reauthentication-support" )
    ValueProperty PROP_REAUTHENTICATION_SUPPORT = new ValueProperty( TYPE, "ReauthenticationSupport" );

    @Type( base = TransactionSupportType.class )
    @XmlBinding( path = "transaction-support" )
    ValueProperty PROP_TRANSACTION_SUPPORT = new ValueProperty( TYPE, "TransactionSupport" );

    ModelElementList<IAuthenticationMechanism> getAuthenticationMechanisms();
    ModelElementList<IConnectionDefinition> getConnectionDefinitions();
    Value<String> getId();
    void setId( String value );
    Value<TrueFalse> getReauthenticationSupport();
    void setReauthenticationSupport( String value );
    void setReauthenticationSupport( TrueFalse value );
    Value<TransactionSupportType> getTransactionSupport();
    void setTransactionSupport( String value );
    void setTransactionSupport( TransactionSupportType value );

}
