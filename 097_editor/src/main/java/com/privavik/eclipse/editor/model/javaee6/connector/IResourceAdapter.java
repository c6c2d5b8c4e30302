package com.privavik.eclipse.editor.model.javaee6.connector;

import com.privavik.eclipse.editor.model.common.TrueFalse;
import com.privavik.eclipse.editor.model.common.connector.ISecurityPermission;
import com.privavik.eclipse.editor.model.common.connector.TransactionSupportType;
import com.privavik.eclipse.editor.model.common.part.IIDPart;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeConstraint;
import org.eclipse.sapphire.java.JavaTypeKind;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Image;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.MustExist;
import org.eclipse.sapphire.modeling.annotations.Reference;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

/**
 * Model element for the resourceadapter child. The label and image are used when displaying it.
 */
@GenerateImpl
@Label(standard="ResourceAdapter")
@Image(path = "icons/jee/connector/resourceadapter.gif")
public interface IResourceAdapter extends IModelElement, IIDPart{
	/**
	 * Must precede the property constants, which read TYPE while the interface initializes.
	 */
	public static final ModelElementType TYPE = new ModelElementType(IResourceAdapter.class);

    // *** ManagedConnectionFactoryClass ***

    @Type( base = JavaTypeName.class )
    @Reference( target = JavaType.class )
    @Label ( standard = "ManagedConnectionFactory class" )
    @XmlBinding(path = "managedconnectionfactory-class")
    @MustExist
    @Required
    @JavaTypeConstraint( type = "javax.resource.spi.ManagedConnectionFactory" , kind = JavaTypeKind.CLASS)
    ValueProperty PROP_MANAGED_CONNECTION_FACTORY_CLASS = new ValueProperty( TYPE, "ManagedConnectionFactoryClass" );

    /**
     * Stored as a type name and resolved to a JavaType. MustExist flags names that do not resolve,
     * and the constraint requires a class compatible with
     * javax.resource.spi.ManagedConnectionFactory.
     */
    ReferenceValue<JavaTypeName,JavaType> getManagedConnectionFactoryClass();

    /**
     * The String and JavaTypeName setters write the same property. The String form takes the name
     * as raw text.
     */
    void setManagedConnectionFactoryClass( String value );

    void setManagedConnectionFactoryClass( JavaTypeName value );

    // *** ConnectionFactoryInterface ***

    @Type( base = JavaTypeName.class )
    @Reference ( target = JavaType.class )
    @Label ( standard = "ConnectionFactory interface" )
    @XmlBinding(path = "connectionfactory-interface")
    @MustExist
    @Required
    @JavaTypeConstraint(kind=JavaTypeKind.INTERFACE)
    ValueProperty PROP_CONNECTION_FACTORY_INTERFACE = new ValueProperty( TYPE, "ConnectionFactoryInterface" );

    /**
     * Only the kind is constrained here. Any existing interface passes, with no required
     * supertype.
     */
    ReferenceValue<JavaTypeName,JavaType> getConnectionFactoryInterface();

    void setConnectionFactoryInterface( String value );

    void setConnectionFactoryInterface( JavaTypeName value );

    // *** ConnectionFactoryImplClass ***

    @Type( base = JavaTypeName.class )
    @Reference ( target = JavaType.class )
    @Label ( standard = "ConnectionFactory implementation class" )
    @XmlBinding(path = "connectionfactory-impl-class")
    @MustExist
    @Required
    @JavaTypeConstraint(kind=JavaTypeKind.CLASS)
    ValueProperty PROP_CONNECTION_FACTORY_IMPL_CLASS = new ValueProperty( TYPE, "ConnectionFactoryImplClass" );

    /**
     * Any existing class passes. Unlike the managed connection factory class, no supertype is
     * enforced.
     */
    ReferenceValue<JavaTypeName,JavaType> getConnectionFactoryImplClass();

    void setConnectionFactoryImplClass( String value );

    void setConnectionFactoryImplClass( JavaTypeName value );

    // *** ConnectionInterface ***

    @Type( base = JavaTypeName.class )
    @Reference ( target = JavaType.class )
    @Label ( standard = "connection interface" )
    @XmlBinding(path = "connection-interface")
    @MustExist
    @Required
    @JavaTypeConstraint(kind=JavaTypeKind.INTERFACE)
    ValueProperty PROP_CONNECTION_INTERFACE = new ValueProperty( TYPE, "ConnectionInterface" );

    /**
     * Must resolve to an interface, and no supertype is enforced.
     */
    ReferenceValue<JavaTypeName,JavaType> getConnectionInterface();

    void setConnectionInterface( String value );

    void setConnectionInterface( JavaTypeName value );

    // *** ConnectionImplClass ***

    @Type( base = JavaTypeName.class )
    @Reference ( target = JavaType.class )
    @Label ( standard = "connection implementation class" )
    @XmlBinding(path = "connection-impl-class")
    @MustExist
    @Required
    @JavaTypeConstraint(kind=JavaTypeKind.CLASS)
    ValueProperty PROP_CONNECTION_IMPL_CLASS = new ValueProperty( TYPE, "ConnectionImplClass" );

    /**
     * Must resolve to a class, and no supertype is enforced.
     */
    ReferenceValue<JavaTypeName,JavaType> getConnectionImplClass();

    void setConnectionImplClass( String value );

    void setConnectionImplClass( JavaTypeName value );

    // *** TransactionSupport ***

    @Type( base = TransactionSupportType.class )
    @XmlBinding(path = "transaction-support")
    @Label ( standard = "transaction support" )
    @Required
    ValueProperty PROP_TRANSACTION_SUPPORT = new ValueProperty( TYPE, "TransactionSupport" );

    /**
     * Text in the transaction-support element is read as a TransactionSupportType. The String
     * setter accepts the raw text.
     */
    Value<TransactionSupportType> getTransactionSupport();

    void setTransactionSupport( String value );

    void setTransactionSupport( TransactionSupportType value );

    // *** ConfigProperties ***

    @Type( base = IConfigProperty.class )
    @XmlListBinding( mappings = @XmlListBinding.Mapping( element = "config-property", type = IConfigProperty.class ) )
    ListProperty PROP_CONFIG_PROPERTIES = new ListProperty( TYPE, "ConfigProperties" );

    /**
     * Optional list mapped from repeated config-property elements. It may be empty.
     */
    ModelElementList<IConfigProperty> getConfigProperties();

    // *** AuthenticationMechanisms ***

    @Type( base = IAuthenticationMechanism.class )
    @XmlListBinding( mappings = @XmlListBinding.Mapping( element = "authentication-mechanism", type = IAuthenticationMechanism.class ) )
    ListProperty PROP_AUTHENTICATION_MECHANISMS = new ListProperty( TYPE, "AuthenticationMechanisms" );

    /**
     * Optional list of authentication-mechanism elements. Each entry enforces its own required
     * fields.
     */
    ModelElementList<IAuthenticationMechanism> getAuthenticationMechanisms();

    // *** ReauthenticationSupport ***

    @Type( base = TrueFalse.class )
    @XmlBinding(path = "reauthentication-support")
    @Label ( standard = "reauthentication support" )
    @Required
    ValueProperty PROP_REAUTHENTICATION_SUPPORT = new ValueProperty( TYPE, "ReauthenticationSupport" );

    /**
     * Required, and the element text is read through the TrueFalse type.
     */
    Value<TrueFalse> getReauthenticationSupport();

    void setReauthenticationSupport( String value );

    void setReauthenticationSupport( TrueFalse value );

    // *** SecurityPermissions ***

    @Type( base = ISecurityPermission.class )
    @XmlListBinding( mappings = @XmlListBinding.Mapping( element = "security-permission", type = ISecurityPermission.class ) )
    ListProperty PROP_SECURITY_PERMISSIONS = new ListProperty( TYPE, "SecurityPermissions" );

    /**
     * Optional list of security-permission elements. It may be empty.
     */
    ModelElementList<ISecurityPermission> getSecurityPermissions();

}
