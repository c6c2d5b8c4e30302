package com.privavik.eclipse.editor.model.javaee5;

import com.privavik.eclipse.editor.model.common.EJBRefType;
import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Reference;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

/**
 * Model of the <ejblocal-ref> descriptor element; its properties are the ones its generated
 * implementation EJBLocalRef reads and writes.
 */
@GenerateImpl
@Label( standard = "ejblocal ref" )
public interface IEJBLocalRef extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( IEJBLocalRef.class );

    @XmlBinding( path = "description" )
    ValueProperty PROP_DESCRIPTION = new ValueProperty( TYPE, "Description" );

    @XmlBinding( path = "ejb-link" )
    ValueProperty PROP_EJB_LINK = new ValueProperty( TYPE, "EjbLink" );

    @XmlBinding( path = "ejb-ref-name" )
    ValueProperty PROP_EJB_REF_NAME = new ValueProperty( TYPE, "EjbRefName" );

    @Type( base = EJBRefType.class )
    @XmlBinding( path = "ejb-ref-type" )
    ValueProperty PROP_EJB_REF_TYPE = new ValueProperty( TYPE, "EjbRefType" );

    @XmlBinding( path = "@id" )
    ValueProperty PROP_ID = new ValueProperty( TYPE, "Id" );

    @Type( base = JavaTypeName.class )
    @Reference( target = JavaType.class )
    @XmlBinding( path = "local" )
    ValueProperty PROP_LOCAL = new ValueProperty( TYPE, "Local" );

    @Type( base = JavaTypeName.class )
    @Reference( target = JavaType.class )
    @XmlBinding( path = "local-home" )
    ValueProperty PROP_LOCAL_HOME = new ValueProperty( TYPE, "LocalHome" );

    Value<String> getDescription();
    void setDescription( String value );
    Value<String> getEjbLink();
    void setEjbLink( String value );
    Value<String> getEjbRefName();
    void setEjbRefName( String value );
    Value<EJBRefType> getEjbRefType();
    void setEjbRefType( String value );
    void setEjbRefType( EJBRefType value );
    Value<String> getId();
    void setId( String value );
    ReferenceValue<JavaTypeName,JavaType> getLocal();
    void setLocal( String value );
    void setLocal( JavaTypeName value );
    ReferenceValue<JavaTypeName,JavaType> getLocalHome();
    void setLocalHome( String value );
    void setLocalHome( JavaTypeName value );

}
