/*
 * Models one connection definition of a resource adapter, with five required Java type references
 * naming the factory and connection classes and interfaces, plus a list of config properties.
 * Every reference must resolve to an existing type of the stated kind, and only the managed
 * connection factory class is tied to a specific supertype. Getters return the stored name
 * together with its resolution. The String setters accept unresolvable names, which validation
 * then reports.
 */
package com.privavik.eclipse.editor.model.javaee6.connector;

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
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding.Mapping;

@GenerateImpl
@Image(path = "icons/jee/connector/connection-definition.gif")
@Label(standard = "Connection Definition")
public interface IConnectionDefinition extends IModelElement, IIDPart {

	/**
	 * Type metadata every constant below is created against; it must come first because interface
	 * fields initialise in textual order.
	 */
	ModelElementType TYPE = new ModelElementType(IConnectionDefinition.class);

	// *** ManagedConnectionFactoryClass ***

	@Type(base = JavaTypeName.class)
	@Reference(target = JavaType.class)
	@Label(standard = "ManagedConnectionFactory class")
	@XmlBinding(path = "managedconnectionfactory-class")
	@MustExist
	@Required
	@JavaTypeConstraint(type = "javax.resource.spi.ManagedConnectionFactory", kind = JavaTypeKind.CLASS)
	ValueProperty PROP_MANAGED_CONNECTION_FACTORY_CLASS = new ValueProperty(
			TYPE, "ManagedConnectionFactoryClass");

	/**
	 * Must resolve to a class that implements javax.resource.spi.ManagedConnectionFactory. An
	 * interface, or a class that does not implement it, fails the constraint.
	 */
	ReferenceValue<JavaTypeName, JavaType> getManagedConnectionFactoryClass();
	void setManagedConnectionFactoryClass(String value);
	void setManagedConnectionFactoryClass(JavaTypeName value);

	// *** ConfigProperties ***

	@Type(base = IConfigProperty.class)
	@XmlListBinding(mappings = @Mapping(element = "config-property", type = IConfigProperty.class))
	ListProperty PROP_CONFIG_PROPERTIES = new ListProperty(TYPE,
			"ConfigProperties");

	/**
	 * Mapped to repeated config-property children, using the same element type as the other
	 * connector parts.
	 */
	ModelElementList<IConfigProperty> getConfigProperties();

	// *** ConnectionFactoryInterface ***

	@Type(base = JavaTypeName.class)
	@Reference(target = JavaType.class)
	@Label(standard = "ConnectionFactory interface")
	@XmlBinding(path = "connectionfactory-interface")
	@MustExist
	@Required
	@NoDuplicates
	@JavaTypeConstraint(kind = JavaTypeKind.INTERFACE)
	ValueProperty PROP_CONNECTION_FACTORY_INTERFACE = new ValueProperty(TYPE,
			"ConnectionFactoryInterface");

	ReferenceValue<JavaTypeName, JavaType> getConnectionFactoryInterface();
	void setConnectionFactoryInterface(String value);
	void setConnectionFactoryInterface(JavaTypeName value);

	// *** ConnectionFactoryImplClass ***

	@Type(base = JavaTypeName.class)
	@Reference(target = JavaType.class)
	@Label(standard = "ConnectionFactory implementation class")
	@XmlBinding(path = "connectionfactory-impl-class")
	@MustExist
	@Required
	@JavaTypeConstraint(kind = JavaTypeKind.CLASS)
	ValueProperty PROP_CONNECTION_FACTORY_IMPL_CLASS = new ValueProperty(TYPE,
			"ConnectionFactoryImplClass");

	/**
	 * Must resolve to a class, but no supertype is enforced. A class that does not implement the
	 * factory interface above still passes these annotations.
	 */
	ReferenceValue<JavaTypeName, JavaType> getConnectionFactoryImplClass();
	void setConnectionFactoryImplClass(String value);
	void setConnectionFactoryImplClass(JavaTypeName value);

	// *** ConnectionInterface ***

	@Type(base = JavaTypeName.class)
	@Reference(target = JavaType.class)
	@Label(standard = "connection interface")
	@XmlBinding(path = "connection-interface")
	@MustExist
	@Required
	@JavaTypeConstraint(kind = JavaTypeKind.INTERFACE)
	ValueProperty PROP_CONNECTION_INTERFACE = new ValueProperty(TYPE,
			"ConnectionInterface");

	/**
	 * Must resolve to an interface. There is no required supertype and no duplicate check.
	 */
	ReferenceValue<JavaTypeName, JavaType> getConnectionInterface();
	void setConnectionInterface(String value);
	void setConnectionInterface(JavaTypeName value);

	// *** ConnectionImplClass ***

	@Type(base = JavaTypeName.class)
	@Reference(target = JavaType.class)
	@Label(standard = "connection implementation class")
	@XmlBinding(path = "connection-impl-class")
	@MustExist
	@Required
	@JavaTypeConstraint(kind = JavaTypeKind.CLASS)
	ValueProperty PROP_CONNECTION_IMPL_CLASS = new ValueProperty(TYPE,
			"ConnectionImplClass");

	/**
	 * Resolved as a class, and nothing here ties it to the connection interface above.
	 */
	ReferenceValue<JavaTypeName, JavaType> getConnectionImplClass();
	void setConnectionImplClass(String value);
	void setConnectionImplClass(JavaTypeName value);

}
