package com.privavik.eclipse.editor.model.common.connector;

import com.privavik.eclipse.editor.model.common.part.IIDPart;

import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

/**
 * Model of the <security-permission> element of a resource adapter: a permission in security policy file syntax.
 */
@GenerateImpl
@Label( standard = "security permission" )
public interface ISecurityPermission extends IIDPart
{
    ModelElementType TYPE = new ModelElementType( ISecurityPermission.class );

    // *** Description ***

    @XmlBinding( path = "description" )
    @Label( standard = "description" )

    ValueProperty PROP_DESCRIPTION = new ValueProperty( TYPE, "Description" );

    Value<String> getDescription();
    void setDescription( String value );

    // *** SecurityPermissionSpec ***

    @XmlBinding( path = "security-permission-spec" )
    @Required
    @Label( standard = "security permission spec" )

    ValueProperty PROP_SECURITY_PERMISSION_SPEC = new ValueProperty( TYPE, "SecurityPermissionSpec" );

    Value<String> getSecurityPermissionSpec();
    void setSecurityPermissionSpec( String value );

}
