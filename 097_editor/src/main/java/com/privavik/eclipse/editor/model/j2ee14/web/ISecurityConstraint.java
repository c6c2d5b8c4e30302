/*
 * Models one security-constraint entry: one or more web resource collections, an authorization
 * constraint and an optional user-data constraint, plus the display name and id from the inherited
 * parts. The three child properties are of different kinds: a list, an implied element that exists
 * whenever this element does, and an element reached through a handle.
 */
package com.privavik.eclipse.editor.model.j2ee14.web;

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

/**
 * Model for &lt;security-constraint&gt; type
 */
@GenerateImpl
@Image ( path = "icons/jee/web/security-constraint.gif" )
public interface ISecurityConstraint extends IDisplayNamePart, IIDPart, IModelElement
{
    ModelElementType TYPE = new ModelElementType( ISecurityConstraint.class );

    // *** WebResourceCollections ***

    @Type ( base = IWebResourceCollection.class )
    @XmlListBinding 
    (
        mappings =
        {
            @XmlListBinding.Mapping( element = "web-resource-collection", type = IWebResourceCollection.class )
        }
    )
    @CountConstraint ( min = 1 )
    ListProperty PROP_WEB_RESOURCE_COLLECTIONS = new ListProperty( TYPE, "WebResourceCollections" );
    
    // @CountConstraint(min = 1) makes an empty list a validation problem, so a constraint with
    // zero collections is reported while one with a single collection is valid.
    ModelElementList<IWebResourceCollection> getWebResourceCollections();

    // *** AuthConstraint ***

    @Type ( base = IAuthConstraint.class )
    @XmlBinding ( path = "auth-constraint" )
    ImpliedElementProperty PROP_AUTH_CONSTRAINT = new ImpliedElementProperty( TYPE, "AuthConstraint" );
    
    // As an implied element property, the getter returns the IAuthConstraint itself rather than a
    // handle, so it exists whenever this element does; it is bound to the auth-constraint child by
    // path.
    IAuthConstraint getAuthConstraint();
    
    // *** UserDataConstraint ***

    @Type ( base = IUserDataConstraint.class )
    @XmlElementBinding 
    ( 
        mappings = 
        {
            @XmlElementBinding.Mapping( element = "user-data-constraint", type = IUserDataConstraint.class )
        } 
    )
    @Label ( standard = "user data constraint" )
    ElementProperty PROP_USER_DATA_CONSTRAINT = new ElementProperty( TYPE, "UserDataConstraint" );
    
    // The handle may hold no element while the user-data-constraint child is absent, so callers
    // read through it and check before use; unlike AuthConstraint, it is bound through an element
    // mapping.
    ModelElementHandle<IUserDataConstraint> getUserDataConstraint();
    
}
