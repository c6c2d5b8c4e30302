package com.privavik.eclipse.editor.model.j2ee14;

import com.privavik.eclipse.editor.model.common.part.IIDDescrPart;
import com.privavik.eclipse.editor.model.javaee5.part.IResourceGroup;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeConstraint;
import org.eclipse.sapphire.java.JavaTypeKind;
import org.eclipse.sapphire.java.JavaTypeName;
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

/**
 * Resource environment reference. The name is required; the type may be left empty.
 */
@GenerateImpl
@Image( path = "icons/jee/jndi/resource-env-ref.gif" )
@Label( standard = "resource environment reference" )

public interface IResourceEnvRef

    extends IResourceGroup,
            IIDDescrPart
    
{

    ModelElementType TYPE = new ModelElementType( IResourceEnvRef.class );

    // *** ResourceEnvRefName ***

    @XmlBinding( path = "resource-env-ref-name" )
    @Required
    @Label( standard = "name" )

    ValueProperty PROP_RESOURCE_ENV_REF_NAME = new ValueProperty( TYPE, "ResourceEnvRefName" );

    Value<String> getResourceEnvRefName();
    void setResourceEnvRefName( String value );

    // *** ResourceEnvRefType ***

    @Type( base = JavaTypeName.class )
    @Label( standard = "type" )
    @Reference( target = JavaType.class )
    @JavaTypeConstraint( kind = { JavaTypeKind.CLASS, JavaTypeKind.INTERFACE } )
    @MustExist
    @XmlBinding( path = "resource-env-ref-type" )

    ValueProperty PROP_RESOURCE_ENV_REF_TYPE = new ValueProperty( TYPE, "ResourceEnvRefType" );

    ReferenceValue<JavaTypeName,JavaType> getResourceEnvRefType();
    /**
     * Takes the raw text, so a malformed type name is stored as given and shows up through
     * validation.
     */
    void setResourceEnvRefType( String value );
    void setResourceEnvRefType( JavaTypeName value );

}
