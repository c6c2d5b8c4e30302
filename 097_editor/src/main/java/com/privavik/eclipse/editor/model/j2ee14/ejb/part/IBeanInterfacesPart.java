/*
 * Models four Java interface references of a bean, named home, remote, local home and local, each
 * stored as type-name text in the XML child of the same name and resolved to a JavaType. Every
 * property carries the same annotation set: the named type must exist and must be an interface
 * extending its matching javax.ejb base type (EJBHome, EJBObject, EJBLocalHome, EJBLocalObject).
 * Each has a getter returning a ReferenceValue and two setters. One setter takes raw text and the
 * other takes a parsed JavaTypeName.
 */
package com.privavik.eclipse.editor.model.j2ee14.ejb.part;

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
	ModelElementType TYPE = new ModelElementType( IBeanInterfacesPart.class );
	
	// *** Home ***

	@Type(base = JavaTypeName.class)
	@Label(standard = "&home interface")
	@Reference(target = JavaType.class)
	@JavaTypeConstraint(type = "javax.ejb.EJBHome", kind = JavaTypeKind.INTERFACE)
	@MustExist
	@XmlBinding(path = "home")
	
    ValueProperty PROP_HOME = new ValueProperty(TYPE, "Home");

    ReferenceValue<JavaTypeName,JavaType> getHome();
    /**
     * The String overload takes typed text, and the JavaTypeName overload takes a name that is
     * already parsed. Both write the same home element.
     */
    void setHome(String value);
    void setHome(JavaTypeName value);
    
	// *** Remote ***
	@Type(base = JavaTypeName.class)
	@Label(standard = "&remote interface")
	@Reference(target = JavaType.class)
	@JavaTypeConstraint(type = "javax.ejb.EJBObject", kind = JavaTypeKind.INTERFACE)
	@MustExist
	@XmlBinding(path = "remote")
	
    ValueProperty PROP_REMOTE = new ValueProperty(TYPE, "Remote");

    /**
     * Same pattern as Home, but the type must extend javax.ejb.EJBObject and is bound to the
     * remote element.
     */
    ReferenceValue<JavaTypeName,JavaType> getRemote();
    void setRemote(String value);
    void setRemote(JavaTypeName value);

	// *** LocalHome ***
	@Type(base = JavaTypeName.class)
	@Label(standard = "&local home interface")
	@Reference(target = JavaType.class)
	@JavaTypeConstraint(type = "javax.ejb.EJBLocalHome", kind = JavaTypeKind.INTERFACE)
	@MustExist
	@XmlBinding(path = "local-home")
	
    ValueProperty PROP_LOCAL_HOME = new ValueProperty(TYPE, "LocalHome");

    /**
     * Same pattern again, constrained to javax.ejb.EJBLocalHome and bound to local-home.
     */
    ReferenceValue<JavaTypeName,JavaType> getLocalHome();
    void setLocalHome(String value);
    void setLocalHome(JavaTypeName value);
    
	// *** Local ***
	@Type(base = JavaTypeName.class)
	@Label(standard = "&local interface")
	@Reference(target = JavaType.class)
	@JavaTypeConstraint(type = "javax.ejb.EJBLocalObject", kind = JavaTypeKind.INTERFACE)
	@MustExist
	@XmlBinding(path = "local")
	
    ValueProperty PROP_LOCAL = new ValueProperty(TYPE, "Local");

    /**
     * The last of the four, constrained to javax.ejb.EJBLocalObject and bound to local.
     */
    ReferenceValue<JavaTypeName,JavaType> getLocal();
    void setLocal(String value);
    void setLocal(JavaTypeName value);
}
