/*
 * Models a connection-definition entry of a J2EE 1.4 connector descriptor as a generated Sapphire
 * element with its own icon and label. It holds five required type references and a list of
 * config-property children. Each reference is stored as text in its own child element and resolved
 * to a Java type. Validation checks that each type exists and is a class or an interface as
 * declared. The ConnectionFactory interface additionally carries a no-duplicates rule.
 */
package com.privavik.eclipse.editor.model.j2ee14.connector;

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
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Image;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.MustExist;
import org.eclipse.sapphire.modeling.annotations.NoDuplicates;
import org.eclipse.sapphire.modeling.annotations.Reference;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

/**
 * Connection Definition
 * 
 * 
 */
@GenerateImpl
@Image( path = "icons/jee/connector/connection-definition.gif" )
@Label( standard = "Connection Definition" )
public interface IConnectionDefinition extends IModelElement, IIDPart {
	/**
	 * Element metadata; every property constant in this interface is created against it, so it is
	 * declared first.
	 */
	ModelElementType TYPE = new ModelElementType( IConnectionDefinition.class );

	// *** ManagedConnectionFactoryClass ***

	@Type( base=JavaTypeName.class )
	@Reference( target=JavaType.class )
	@Label( standard = "ManagedConnectionFactory class" )
	@XmlBinding( path = "managedconnectionfactory-class" )
	@MustExist
	@Required
	@JavaTypeConstraint( type = "javax.resource.spi.ManagedConnectionFactory", kind = JavaTypeKind.CLASS )
	ValueProperty PROP_MANAGED_CONNECTION_FACTORY_CLASS = new ValueProperty( TYPE, "ManagedConnectionFactoryClass" );

	/**
	 * Resolves managedconnectionfactory-class. Validation reports the value when it is empty, when
	 * no such class exists, or when it is not a class implementing
	 * javax.resource.spi.ManagedConnectionFactory.
	 */
	ReferenceValue<JavaTypeName,JavaType> getManagedConnectionFactoryClass();

	/**
	 * The String and JavaTypeName overloads both write the same element text; pick whichever form
	 * the caller already holds.
	 */
	void setManagedConnectionFactoryClass( String value );

	void setManagedConnectionFactoryClass( JavaTypeName value );

	// *** ConfigProperties ***

	@Type( base = IConfigProperty.class )
	@XmlListBinding( mappings = @XmlListBinding.Mapping( element = "config-property", type = IConfigProperty.class ) )
	ListProperty PROP_CONFIG_PROPERTIES = new ListProperty( TYPE, "ConfigProperties" );

	/**
	 * One IConfigProperty per config-property element, the same entry type used by admin objects.
	 */
	ModelElementList<IConfigProperty> getConfigProperties();

	// *** ConnectionFactoryInterface ***

	@Type( base=JavaTypeName.class )
	@Reference( target=JavaType.class )
	@Label( standard = "ConnectionFactory interface" )
	@XmlBinding( path = "connectionfactory-interface" )
	@MustExist
	@Required
	@NoDuplicates
	@JavaTypeConstraint( kind = JavaTypeKind.INTERFACE )
	ValueProperty PROP_CONNECTION_FACTORY_INTERFACE = new ValueProperty( TYPE, "ConnectionFactoryInterface" );

	ReferenceValue<JavaTypeName,JavaType> getConnectionFactoryInterface();

	/**
	 * Both overloads store the interface name as connectionfactory-interface text.
	 */
	void setConnectionFactoryInterface( String value );

	void setConnectionFactoryInterface( JavaTypeName value );

	// *** ConnectionFactoryImplClass ***

	@Type( base=JavaTypeName.class )
	@Reference( target=JavaType.class )
	@Label( standard = "ConnectionFactory implementation class" )
	@XmlBinding( path = "connectionfactory-impl-class" )
	@MustExist
	@Required
	@JavaTypeConstraint( kind = JavaTypeKind.CLASS )
	ValueProperty PROP_CONNECTION_FACTORY_IMPL_CLASS = new ValueProperty( TYPE, "ConnectionFactoryImplClass" );

	/**
	 * Resolves connectionfactory-impl-class. It must exist and be a class, but no supertype is
	 * checked, so pairing it with the interface above is not enforced here.
	 */
	ReferenceValue<JavaTypeName,JavaType> getConnectionFactoryImplClass();

	/**
	 * Both overloads write connectionfactory-impl-class.
	 */
	void setConnectionFactoryImplClass( String value );

	void setConnectionFactoryImplClass( JavaTypeName value );

	// *** ConnectionInterface ***

	@Type( base=JavaTypeName.class )
	@Reference( target=JavaType.class )
	@Label( standard = "connection interface" )
	@XmlBinding( path = "connection-interface" )
	@MustExist
	@Required
	@JavaTypeConstraint( kind = JavaTypeKind.INTERFACE )
	ValueProperty PROP_CONNECTION_INTERFACE = new ValueProperty( TYPE, "ConnectionInterface" );

	/**
	 * Must resolve to an existing interface named in connection-interface; an empty value is
	 * reported as required.
	 */
	ReferenceValue<JavaTypeName,JavaType> getConnectionInterface();

	/**
	 * Both overloads write connection-interface.
	 */
	void setConnectionInterface( String value );

	void setConnectionInterface( JavaTypeName value );

	// *** ConnectionImplClass ***

	@Type( base=JavaTypeName.class )
	@Reference( target=JavaType.class )
	@Label( standard = "connection implementation class" )
	@XmlBinding( path = "connection-impl-class" )
	@MustExist
	@Required
	@JavaTypeConstraint( kind = JavaTypeKind.CLASS )
	ValueProperty PROP_CONNECTION_IMPL_CLASS = new ValueProperty( TYPE, "ConnectionImplClass" );

	/**
	 * Must resolve to an existing class. As with the factory implementation, no link to the
	 * connection interface is checked.
	 */
	ReferenceValue<JavaTypeName,JavaType> getConnectionImplClass();

	/**
	 * Both overloads write connection-impl-class.
	 */
	void setConnectionImplClass( String value );

	void setConnectionImplClass( JavaTypeName value );

}
