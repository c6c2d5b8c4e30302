/*
 * Models the four Java interface references of a bean: home, remote, local home and local. Each is
 * stored as a class name in its own XML child element and is typed as a reference resolved to a
 * JavaType. Every property pairs one reference getter with two setters, one taking raw text and
 * one taking a parsed JavaTypeName. Constraints require the named type to exist and to be an
 * interface, checked against EJBHome, EJBObject, EJBLocalHome and EJBLocalObject respectively.
 */
package com.privavik.eclipse.editor.model.j2ee13.ejb.part;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeConstraint;
import org.eclipse.sapphire.java.JavaTypeKind;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.MustExist;
import org.eclipse.sapphire.modeling.annotations.Reference;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

public interface IBeanInterfacesPart extends IModelElement
{
	/**
	 * Metamodel handle; each ValueProperty below is constructed against it, so it must stay
	 * declared first.
	 */
	ModelElementType TYPE
		= new ModelElementType( IBeanInterfacesPart.class );

	// *** Home ***

	@Type( base = JavaTypeName.class )
	@Label( standard = "&home interface" )
	@Reference( target = JavaType.class )
	@JavaTypeConstraint( type = "javax.ejb.EJBHome", kind = JavaTypeKind.INTERFACE )
	@MustExist
	@XmlBinding( path = "home" )

	ValueProperty PROP_HOME
		= new ValueProperty( TYPE, "Home" );

	/**
	 * The reference value carries the stored name and its resolution to a JavaType; the '&' in the
	 * label marks the mnemonic character.
	 */
	ReferenceValue<JavaTypeName,JavaType> getHome();
	/**
	 * The two setter overloads accept either raw text or an already parsed type name for the same
	 * Home property.
	 */
	void setHome( String value );
	void setHome( JavaTypeName value );

	// *** Remote ***

	@Type( base = JavaTypeName.class )
	@Label( standard = "&remote interface" )
	@Reference( target = JavaType.class )
	@JavaTypeConstraint( type = "javax.ejb.EJBObject", kind = JavaTypeKind.INTERFACE )
	@MustExist
	@XmlBinding( path = "remote" )

	ValueProperty PROP_REMOTE
		= new ValueProperty( TYPE, "Remote" );

	/**
	 * Remote interface, checked against javax.ejb.EJBObject and stored in the remote element.
	 */
	ReferenceValue<JavaTypeName,JavaType> getRemote();
	/**
	 * Overloads mirror setHome: text or parsed type name.
	 */
	void setRemote( String value );
	void setRemote( JavaTypeName value );

	// *** LocalHome ***

	@Type( base = JavaTypeName.class )
	@Label( standard = "&local home interface" )
	@Reference( target = JavaType.class )
	@JavaTypeConstraint( type = "javax.ejb.EJBLocalHome", kind = JavaTypeKind.INTERFACE )
	@MustExist
	@XmlBinding( path = "local-home" )

	ValueProperty PROP_LOCAL_HOME
		= new ValueProperty( TYPE, "LocalHome" );

	/**
	 * Local home interface, checked against javax.ejb.EJBLocalHome and stored in the local-home
	 * element.
	 */
	ReferenceValue<JavaTypeName,JavaType> getLocalHome();
	/**
	 * Overloads mirror setHome: text or parsed type name.
	 */
	void setLocalHome( String value );
	void setLocalHome( JavaTypeName value );

	// *** Local ***

	@Type( base = JavaTypeName.class )
	@Label( standard = "&local interface" )
	@Reference( target = JavaType.class )
	@JavaTypeConstraint( type = "javax.ejb.EJBLocalObject", kind = JavaTypeKind.INTERFACE )
	@MustExist
	@XmlBinding( path = "local" )

	ValueProperty PROP_LOCAL
		= new ValueProperty( TYPE, "Local" );

	/**
	 * Local interface, checked against javax.ejb.EJBLocalObject and stored in the local element.
	 */
	ReferenceValue<JavaTypeName,JavaType> getLocal();
	/**
	 * Overloads mirror setHome: text or parsed type name.
	 */
	void setLocal( String value );
	void setLocal( JavaTypeName value );

}
