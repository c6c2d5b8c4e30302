/*
 * Models an admin object entry of a J2EE 1.4 connector descriptor as a generated Sapphire element,
 * shown in the editor with its own icon and label. It holds two type references, stored as text in
 * adminobject-interface and adminobject-class, plus a list of config-property children. Each
 * reference resolves to a Java type that validation checks for existence and kind.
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
import org.eclipse.sapphire.modeling.annotations.Reference;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

/**
 * Admin Object
 * 
 * 
 */
@GenerateImpl
@Image( path = "icons/jee/connector/adminobject.gif" )
@Label( standard = "AdminObject" )
public interface IAdminObject extends IModelElement, IIDPart {
    /**
     * Metadata for this element. The property constants are created against it, so it has to be
     * declared before them.
     */
    ModelElementType TYPE = new ModelElementType( IAdminObject.class );

    // *** AdminObjectInterface ***

    @Type( base = JavaTypeName.class )
    @Reference( target = JavaType.class )
    @Label( standard = "admin object interface" )
    @XmlBinding( path = "adminobject-interface" )
    @MustExist
    @Required
    @JavaTypeConstraint( kind = JavaTypeKind.INTERFACE )
    ValueProperty PROP_ADMIN_OBJECT_INTERFACE = new ValueProperty( TYPE, "AdminObjectInterface" );

    /**
     * Resolves the adminobject-interface text to a Java type. Validation flags an empty value, a
     * missing type, or a type that is not an interface. No supertype is demanded, so any existing
     * interface passes.
     */
    ReferenceValue<JavaTypeName,JavaType> getAdminObjectInterface();

    /**
     * Both setters write the same element text, one from a raw string and one from a parsed type
     * name.
     */
    void setAdminObjectInterface( String value );

    void setAdminObjectInterface( JavaTypeName value );

    // *** AdminObjectClass ***

    @Type( base = JavaTypeName.class )
    @Reference( target = JavaType.class )
    @Label( standard = "admin object class" )
    @XmlBinding( path = "adminobject-class" )
    @MustExist
    @Required
    @JavaTypeConstraint( kind = JavaTypeKind.CLASS )
    ValueProperty PROP_ADMIN_OBJECT_CLASS = new ValueProperty( TYPE, "AdminObjectClass" );

    /**
     * Must resolve to an existing class. Unlike the activation spec class, no required supertype
     * is named here, so any concrete or abstract class kind satisfies the constraint.
     */
    ReferenceValue<JavaTypeName,JavaType> getAdminObjectClass();

    /**
     * Same dual-setter pattern as the interface property; either form stores the name as XML text.
     */
    void setAdminObjectClass( String value );

    void setAdminObjectClass( JavaTypeName value );

    // *** ConfigProperties ***

    @Type( base = IConfigProperty.class )
    @XmlListBinding( mappings = @XmlListBinding.Mapping( element = "config-property", type = IConfigProperty.class ) )
    ListProperty PROP_CONFIG_PROPERTIES = new ListProperty( TYPE, "ConfigProperties" );

    /**
     * One entry per config-property element, using the same config property model that connection
     * definitions use.
     */
    ModelElementList<IConfigProperty> getConfigProperties();
}
