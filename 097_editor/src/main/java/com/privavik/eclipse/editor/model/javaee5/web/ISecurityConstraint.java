/*
 * Models one security constraint: one or more web resource collections, an authorization
 * constraint and an optional user-data constraint, plus display-name and id parts. The three
 * properties use three binding styles: a counted list, an implied child that is always present,
 * and an element property reached through a handle that may hold nothing.
 */
package com.privavik.eclipse.editor.model.javaee5.web;

import com.privavik.eclipse.editor.model.common.part.IDisplayNamePart;
import com.privavik.eclipse.editor.model.common.part.IIDPart;
import com.privavik.eclipse.editor.model.common.web.IAuthConstraint;
import com.privavik.eclipse.editor.model.common.web.IUserDataConstraint;

import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ImpliedElementProperty;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.annotations.CountConstraint;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Image;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlElementBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

@GenerateImpl
@Image( path = "icons/jee/web/security-constraint.gif" )

public interface ISecurityConstraint

    extends IDisplayNamePart, IIDPart, IModelElement
    
{
    ModelElementType TYPE = new ModelElementType( ISecurityConstraint.class );
    
    // *** WebResourceCollections ***
    
    @Type( base = IWebResourceCollection.class )
    @CountConstraint( min = 1 )
    @XmlListBinding( mappings = @XmlListBinding.Mapping( element = "web-resource-collection", type = IWebResourceCollection.class ) )
    
    ListProperty PROP_WEB_RESOURCE_COLLECTIONS = new ListProperty( TYPE, "WebResourceCollections" );
    
    /**
     * At least one entry is required, so a constraint with zero web-resource-collection children
     * is flagged.
     */
    ModelElementList<IWebResourceCollection> getWebResourceCollections();
    
    // *** AuthConstraint ***
    
    @Type( base = IAuthConstraint.class )
    @XmlBinding( path = "auth-constraint" )
    
    ImpliedElementProperty PROP_AUTH_CONSTRAINT = new ImpliedElementProperty( TYPE, "AuthConstraint" );
    
    /**
     * As an implied element it is returned directly rather than through a handle, so there is no
     * absent state to test for; it maps to the auth-constraint child.
     */
    IAuthConstraint getAuthConstraint();
    
    // *** UserDataConstraint ***
    
    @Type( base = IUserDataConstraint.class )
    @XmlElementBinding( mappings = @XmlElementBinding.Mapping( element = "user-data-constraint", type = IUserDataConstraint.class ) )
    @Label( standard = "user data constraint" )
    
    ElementProperty PROP_USER_DATA_CONSTRAINT = new ElementProperty( TYPE, "UserDataConstraint" );
    
    /**
     * The handle lets callers see whether a user-data-constraint child exists and create or remove
     * it, unlike the implied auth constraint above.
     */
    ModelElementHandle<IUserDataConstraint> getUserDataConstraint();
    
}
