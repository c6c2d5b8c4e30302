package com.privavik.eclipse.editor.model.j2ee13;

import com.privavik.eclipse.editor.model.common.ResAuth;
import com.privavik.eclipse.editor.model.common.ResSharingScope;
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
 * Resource reference. Only the name is required; type, authentication and sharing scope are
 * optional.
 */
@GenerateImpl
@Image( path = "icons/jee/jndi/resource-ref.gif" )
@Label( standard = "resource reference" )

public interface IResourceRef

    extends IResourceGroup,
            IIDDescrPart
    
{

    ModelElementType TYPE = new ModelElementType( IResourceRef.class );

    // *** ResourceRefName ***

    @XmlBinding( path = "res-ref-name" )
    @Required
    @Label( standard = "resource reference name" )

    ValueProperty PROP_RESOURCE_REF_NAME = new ValueProperty( TYPE, "ResourceRefName" );

    /**
     * The property is named ResourceRefName but bound to "res-ref-name"; renaming one does not
     * rename the other.
     */
    Value<String> getResourceRefName();
    void setResourceRefName( String value );

    // *** ResType ***

    @Type( base = JavaTypeName.class )
    @Label( standard = "type" )
    @Reference( target = JavaType.class )
    @JavaTypeConstraint( kind = { JavaTypeKind.CLASS, JavaTypeKind.INTERFACE } )
    @MustExist
    @XmlBinding( path = "res-type" )

    ValueProperty PROP_RES_TYPE = new ValueProperty( TYPE, "ResType" );

    ReferenceValue<JavaTypeName,JavaType> getResType();
    void setResType( String value );
    void setResType( JavaTypeName value );

    // *** ResAuth ***

    @Type( base = ResAuth.class )
    @Label( standard = "resource authentication" )
    @XmlBinding( path = "res-auth" )

    ValueProperty PROP_RES_AUTH = new ValueProperty( TYPE, "ResAuth" );

    /**
     * The String setter takes the raw XML text; the ResAuth setter writes that enum's serialized
     * form.
     */
    Value<ResAuth> getResAuth();
    void setResAuth( String value );
    void setResAuth( ResAuth value );

    // *** ResSharingScope ***

    @Type( base = ResSharingScope.class )
    @Label( standard = "sharing scope" )
    @XmlBinding( path = "res-sharing-scope" )

    ValueProperty PROP_RES_SHARING_SCOPE = new ValueProperty( TYPE, "ResSharingScope" );

    /**
     * Same pattern as ResAuth: String text or the ResSharingScope enum, both stored in
     * res-sharing-scope.
     */
    Value<ResSharingScope> getResSharingScope();
    void setResSharingScope( String value );
    void setResSharingScope( ResSharingScope value );

}
